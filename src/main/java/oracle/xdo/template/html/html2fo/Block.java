package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * Writes an element as fo:block. Also the default for block elements without a class of their own.
 */
public class Block extends FormattingObject
{
  /**
   * CSS properties that the conversion reads but that are no FO properties.
   */
  private static final String[] NON_FO = {"display", "content", "quotes", "list-style-type",
                                          "list-style-image", "list-style-position"};

  public Block(String name, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
  }

  protected Block(String name)
  {
    super(name);
  }

  @Override
  public String toString()
  {
    return write(this, "fo:block");
  }

  /**
   * Writes fo as the element named, with its :before content, children and :after content; ""
   * when it has display:none or is not supported.
   */
  static String write(FormattingObject fo, String element)
  {
    if ("none".equals(fo.getAttribute("display")) || !fo.isSupported())
    {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    String before = fo.getBeforeContentString();
    String after = fo.getAfterContentString();
    buf.append("<" + element + writeAttributes(fo) + ">" + before);
    for (Object child : fo.mContents)
    {
      buf.append(child.toString());
    }
    buf.append(after + "</" + element + ">");
    return buf.toString();
  }

  /**
   * Drops the properties that are no FO properties and writes the rest.
   */
  static String writeAttributes(FormattingObject fo)
  {
    for (String key : NON_FO)
    {
      fo.removeAttribute(key);
    }
    return fo.getAttributesString();
  }

  /**
   * An HTML length without unit is in pixels.
   */
  static String toLength(String value)
  {
    value = value.trim();
    return HTML2FOUtil.isNumber(value) ? value + "px" : value;
  }
}
