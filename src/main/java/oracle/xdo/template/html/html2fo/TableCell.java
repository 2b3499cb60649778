/*
 * Turns the HTML attributes of a td or th into FO cell attributes, then writes the cell, merging
 * in attributes handed down from its column and row, with valign values mapped to display-align.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * A table cell, written as fo:table-cell holding one fo:block.
 */
public abstract class TableCell extends FormattingObject
{
  /**
   * Pairs of an HTML valign value and its FO display-align value, read two at a time.
   */
  private static final String[] ALIGN = {"top", "before", "middle", "center", "bottom", "after"};

  protected TableCell(String name, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
    // For example, colspan=" 3 " trims to 3 and sets number-columns-spanned; a value of 1 or less
    // sets nothing.
    setSpan((String)attrs.get("colspan"), "number-columns-spanned");
    setSpan((String)attrs.get("rowspan"), "number-rows-spanned");
    if (attrs.containsKey("width"))
      setAttribute("width", Block.toLength((String)attrs.get("width")));
    if (attrs.containsKey("height"))
      setAttribute("height", Block.toLength((String)attrs.get("height")));
    setAttribute("text-align", (String)attrs.get("align"));
    setAttribute("vertical-align", (String)attrs.get("valign"));
    setAttribute("background-color", (String)attrs.get("bgcolor"));
  }

  private void setSpan(String value, String name)
  {
    try
    {
      int span = Integer.parseInt(value.trim());
      if (span > 1)
        setAttribute(name, String.valueOf(span));
    }
    catch (Exception e)
    {
      // no span, or not a number
    }
  }

  @Override
  public String toString()
  {
    return toString(new Hashtable());
  }

  /**
   * Writes the cell with the attributes of its column and row; its own attributes win.
   */
  public String toString(Hashtable cellattrs)
  {
    Hashtable rowattrs = new Hashtable(cellattrs);
    // Drops every inherited key that the cell sets itself, so the cell's own value wins.
    rowattrs.keySet().removeAll(mAttrs.keySet());
    // Runs on both maps: vertical-align middle becomes display-align center, and a value not in
    // ALIGN, such as baseline, is removed with nothing put back.
    mapVerticalAlign(rowattrs);
    mapVerticalAlign(mAttrs);

    StringBuffer buf = new StringBuffer();
    String before = getBeforeContentString();
    String after = getAfterContentString();
    buf.append("<fo:table-cell" + getAttributesString(rowattrs) + Block.writeAttributes(this));
    buf.append("><fo:block>" + before);
    for (Object child : mContents)
    {
      buf.append(child.toString());
    }
    buf.append(after + "</fo:block></fo:table-cell>");
    return buf.toString();
  }

  private static void mapVerticalAlign(Hashtable attrs)
  {
    Object valign = attrs.remove("vertical-align");
    for (int i = 0; i < ALIGN.length; i += 2)
    {
      if (ALIGN[i].equals(valign))
        attrs.put("display-align", ALIGN[i+1]);
    }
  }
}
