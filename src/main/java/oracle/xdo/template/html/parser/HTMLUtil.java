/*
 * Holds fixed sets of HTML element names and a colour table, and answers membership questions on
 * them; HTMLReader uses the inline test to decide which white space to keep.
 */
package oracle.xdo.template.html.parser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Element classes and colour names of HTML 4.
 */
public class HTMLUtil implements HTMLConstants
{
  private static final HashSet<String> mInline = new HashSet<String>(Arrays.asList(
    TT, I, B, U, S, STRIKE, BIG, SMALL, EM, STRONG, DFN, CODE, SAMP, KBD, VAR, CITE, ABBR,
    ACRONYM, A, IMG, OBJECT, BR, SCRIPT, MAP, Q, SUB, SUP, SPAN, BDO, INPUT, SELECT, TEXTAREA,
    LABEL, BUTTON, FONT, BASEFONT, IFRAME, APPLET, DEL, INS, NOBR, WBR, RUBY, RB, RT, RP, EMBED,
    SVG));

  private static final HashSet<String> mEndTagOptional = new HashSet<String>(Arrays.asList(
    BODY, COLGROUP, DD, DT, HEAD, HTML, LI, OPTION, P, TBODY, TD, TFOOT, TH, THEAD, TR));

  /**
   * The parents a TR may have: a row group or the table itself.
   */
  private static final HashSet<String> mRowGroups = new HashSet<String>(Arrays.asList(
    TABLE, TBODY, THEAD, TFOOT));

  private static final Hashtable<String,String> mColors = new Hashtable<String,String>();

  static
  {
    // Name and value pairs read two at a time: the sixteen HTML 4 names plus orange.
    String[] colors = {
      "black", "#000000", "silver", "#C0C0C0", "gray", "#808080", "white", "#FFFFFF",
      "maroon", "#800000", "red", "#FF0000", "purple", "#800080", "fuchsia", "#FF00FF",
      "green", "#008000", "lime", "#00FF00", "olive", "#808000", "yellow", "#FFFF00",
      "navy", "#000080", "blue", "#0000FF", "teal", "#008080", "aqua", "#00FFFF",
      "orange", "#FFA500"};
    for (int i = 0; i < colors.length; i += 2)
    {
      mColors.put(colors[i], colors[i+1]);
    }
  }

  public static boolean isInlineElement(String name)
  {
    // A null name, as before any tag has been seen, counts as not inline.
    return name != null && mInline.contains(name);
  }

  public static boolean isEndTagOptional(String name)
  {
    return mEndTagOptional.contains(name);
  }

  /**
   * Whether child may be a direct child of parent: table parts and list items only in their
   * containers, and only inline content in a paragraph or an inline element.
   */
  public static boolean isChildElement(String parent, String child)
  {
    // The first rule whose child matches decides, so (TABLE, TR) is true and TR under any other
    // parent is false.
    if (TR.equals(child))
      return mRowGroups.contains(parent);
    if (TD.equals(child) || TH.equals(child))
      return TR.equals(parent);
    if (TBODY.equals(child) || THEAD.equals(child) || TFOOT.equals(child)
        || CAPTION.equals(child) || COLGROUP.equals(child))
      return TABLE.equals(parent);
    if (LI.equals(child))
      return UL.equals(parent) || OL.equals(parent) || DIR.equals(parent) || MENU.equals(parent);
    if (DT.equals(child) || DD.equals(child))
      return DL.equals(parent);
    // Reached only for other children: under P or an inline parent only inline children pass, and
    // any pair not caught above is allowed.
    if (P.equals(parent) || isInlineElement(parent))
      return isInlineElement(child);
    return true;
  }

  /**
   * Returns the #RRGGBB value of an HTML colour name in any case, or null.
   */
  public static String getColorValue(String name)
  {
    // Lower-cases first, so "Red" gives #FF0000; an unknown name gives null.
    return name == null ? null : mColors.get(name.toLowerCase());
  }
}
