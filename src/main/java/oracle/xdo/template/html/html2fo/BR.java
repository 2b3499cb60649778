package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * A line break: an empty block ends the line it stands in.
 */
public class BR extends FormattingObject
{
  public BR(Hashtable attrs, StyleSheetManager ssm)
  {
    super("br", attrs, ssm);
  }

  @Override
  public String toString()
  {
    return "<fo:block/>";
  }
}
