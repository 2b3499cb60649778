package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * Writes an element as fo:inline. Also the default for inline elements without a class of their
 * own.
 */
public class Inline extends FormattingObject
{
  public Inline(String name, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
  }

  @Override
  public String toString()
  {
    return Block.write(this, "fo:inline");
  }
}
