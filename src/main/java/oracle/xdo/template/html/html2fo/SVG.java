/*
 * Emits an svg element inside an fo:instream-foreign-object tagged image/svg+xml, writing out the
 * attribute table given to the constructor and each child's text in order. A display of none, or
 * isSupported returning false, yields an empty string.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

import oracle.xdo.template.html.html2fo.svg.SVGObject;

public class SVG extends Block
{
  /**
   * The constructor's table itself, so changes made later through setAttribute, which go to
   * mAttrs, never reach the svg tag.
   */
  private Hashtable mElemAttrs;

  public SVG(Hashtable attrs, StyleSheetManager ssm)
  {
    super("svg", attrs, ssm);
    mElemAttrs = attrs;
    mSupportedInStrictMode = false;
  }

  public void addContent( Object content )
  {
    if( content instanceof SVGObject )
      ((SVGObject)content).setParent(this);

    mContents.add(content);
  }

  public String toString()
  {
    if( "none".equals(getAttribute("display")) || !isSupported() )
        return new String();

    StringBuffer buf = new StringBuffer();
    buf.append("<fo:instream-foreign-object");
    buf.append(" content-type=\"image/svg+xml\"");
    String widthStr = (String)mElemAttrs.get("width");
    String heightStr = (String)mElemAttrs.get("height");
    // Size attributes are added only when both width and height are present.
    if( widthStr != null && heightStr != null )
      buf.append(" width=\""+widthStr+"\" height=\""+heightStr+"\"");

    buf.append(">");

    buf.append("<svg");

    String attrString = getAttributesString(mElemAttrs);
    if( attrString != null && attrString.length() > 0 )
    {
      buf.append(" ");
      buf.append(attrString);
    }

    buf.append(">");
    for( int i=0; i<mContents.size(); i++ )
    {
      buf.append(mContents.elementAt(i).toString());
    }

    buf.append("</svg>");
    buf.append("</fo:instream-foreign-object>");
    return buf.toString();
 }
}
