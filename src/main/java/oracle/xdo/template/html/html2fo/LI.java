/*
 * Writes one li as an fo:list-item: a label block holding the marker, and a body block holding the
 * :before content, the children and the :after content. The marker is worked out at write time
 * from list-style-image or list-style-type. Its number comes from this item's position among its
 * parent's children, so it reflects the list as it stands when written.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

import oracle.xdo.template.html.XMLUtil;

/**
 * Writes fo:list-item. The label is the one set, else the list-style-image, else the marker of the
 * list-style-type with the item's number (the list's start, or the value of this or an earlier
 * item, counted on).
 */
public class LI extends FormattingObject
{
  /**
   * Symbols run from largest to smallest, subtractive pairs included, and match ROMAN_VALUES by
   * index.
   */
  private static final String[] ROMAN = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
  private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};

  private String mLabel = null;
  /**
   * The value attribute, or -1 when it is missing or not a number; any negative value counts as
   * none.
   */
  private int mValue = -1;

  /**
   * An item made to hold content that stands in a list outside any item.
   */
  public LI()
  {
    super("li");
  }

  public LI(Hashtable attrs, StyleSheetManager ssm)
  {
    super("li", attrs, ssm);
    try
    {
      mValue = Integer.parseInt(((String)attrs.get("value")).trim());
    }
    catch (Exception e)
    {
      // no value, or not a number
    }
  }

  /**
   * Sets the label markup; &amp;nbsp; is written as a character reference.
   */
  public void setItemLabel(String label)
  {
    mLabel = label.replace("&nbsp;", "&#160;");
  }

  @Override
  public String toString()
  {
    if ("none".equals(getAttribute("display")) || !isSupported())
      return "";

    String label = mLabel != null ? mLabel : getLabel();
    StringBuffer buf = new StringBuffer();
    String before = getBeforeContentString();
    String after = getAfterContentString();
    buf.append("<fo:list-item" + Block.writeAttributes(this) + ">");
    buf.append("<fo:list-item-label end-indent=\"label-end()\"><fo:block>" + label);
    buf.append("</fo:block></fo:list-item-label>");
    buf.append("<fo:list-item-body start-indent=\"body-start()\"><fo:block>" + before);
    for (Object child : mContents)
    {
      buf.append(child.toString());
    }
    buf.append(after + "</fo:block></fo:list-item-body></fo:list-item>");
    return buf.toString();
  }

  private String getLabel()
  {
    String image = getAttribute("list-style-image");
    // Double quotes become single so that the url(...) fits inside the double-quoted src
    // attribute.
    if (image != null && image.startsWith("url"))
      return "<fo:external-graphic src=\"" + XMLUtil.escape(image.replace('"', '\'')) + "\"/>";

    String type = getAttribute("list-style-type");
    // Any type not matched below, disc included, falls back to a bullet.
    if (type == null || type.equals("none"))
      return "";
    if (type.equals("circle"))
      return "\u25E6";
    if (type.equals("square"))
      return "\u25AA";

    int n = getNumber();
    if (type.equals("lower-alpha") || type.equals("lower-latin"))
      return alpha(n) + ".";
    if (type.equals("upper-alpha") || type.equals("upper-latin"))
      return alpha(n).toUpperCase() + ".";
    if (type.equals("lower-roman"))
      return roman(n) + ".";
    if (type.equals("upper-roman"))
      return roman(n).toUpperCase() + ".";
    if (type.startsWith("decimal"))
      return n + ".";
    return "\u2022";
  }

  /**
   * The count starts at the OL's start minus one, or 0 for other lists. Each LI child either jumps
   * to its own value or adds one, and the walk stops at this item. With start 5, an item, then an
   * item with value 10, then this one, the counts are 5, 10, 11. Without a parent, the result is
   * the item's own value or 1.
   */
  private int getNumber()
  {
    FormattingObject list = getParent();
    if (list == null)
      return mValue >= 0 ? mValue : 1;

    int n = (list instanceof OL) ? ((OL)list).mStart - 1 : 0;
    for (Object obj : list.mContents)
    {
      if (obj instanceof LI)
        n = ((LI)obj).mValue >= 0 ? ((LI)obj).mValue : n + 1;
      if (obj == this)
        break;
    }
    return n;
  }

  private static String alpha(int n)
  {
    String s = "";
    // Bijective base 26: 1 is a, 26 is z, 27 is aa. For 28, (28-1)%26 gives b and (28-1)/26 = 1
    // gives a, so the result is ab. Zero or less gives "".
    for (; n > 0; n = (n - 1) / 26)
      s = (char)('a' + (n - 1) % 26) + s;
    return s;
  }

  private static String roman(int n)
  {
    StringBuffer buf = new StringBuffer();
    // Greedy: each symbol is appended while its value still fits, so 1994 gives mcmxciv.
    for (int i = 0; i < ROMAN.length; i++)
    {
      for (; n >= ROMAN_VALUES[i]; n -= ROMAN_VALUES[i])
        buf.append(ROMAN[i]);
    }
    return buf.toString();
  }
}
