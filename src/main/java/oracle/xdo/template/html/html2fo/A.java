package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * Writes a link as fo:basic-link, to an id in the document for href="#x"; an anchor without href
 * is an fo:inline carrying its name as id.
 */
public class A extends Inline
{
  private String mHref;

  public A(Hashtable attrs, StyleSheetManager ssm)
  {
    super("a", attrs, ssm);
    mHref = (String)attrs.get("href");
    setAttribute("id", (String)attrs.get("name"), false);
  }

  @Override
  public String toString()
  {
    if (mHref == null || mHref.length() == 0)
      return super.toString();

    if (mHref.startsWith("#"))
      setAttribute("internal-destination", mHref.substring(1));
    else
      setAttribute("external-destination", "url('" + mHref + "')");
    return Block.write(this, "fo:basic-link");
  }
}
