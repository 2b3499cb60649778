package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * A paragraph: the p element, or a paragraph opened by the handler for text and inline elements
 * that stand outside any block.
 */
public class P extends Block
{
  private boolean mEnclosed = false;

  /**
   * An opened paragraph without style. When enclosed, only its content is written, so that it
   * joins the block the output is placed in.
   */
  public P(boolean enclosed)
  {
    super("p");
    mEnclosed = enclosed;
  }

  public P(Hashtable attrs, StyleSheetManager ssm)
  {
    super("p", attrs, ssm);
  }

  @Override
  public String toString()
  {
    if (!mEnclosed)
    {
      return super.toString();
    }
    StringBuffer buf = new StringBuffer();
    for (Object child : mContents)
    {
      buf.append(child.toString());
    }
    return buf.toString();
  }
}
