/*
 * Turns the HTML table's border, frame, rules, bordercolor and cellpadding attributes into flags
 * and settings. When written, it sorts the children into caption, header, footer and body
 * sections. Column widths are gathered from the sections, each call receiving the widths found so
 * far; with no columns, only the caption is written. Each section then receives the column
 * attributes, the rule and frame flags and the border before it is written, and bare rows are
 * wrapped in fo:table-body.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes fo:table with one fo:table-column per column, then the header, footer and body rows.
 * The caption is written as a block before the table.
 */
public class TABLE extends TableObject
{
  /**
   * Frame names are paired with hex masks of one digit per side; box and border set all four
   * sides.
   */
  private static final String[] FRAMES = {"void", "0", "above", "1", "below", "100", "hsides", "101",
                                          "lhs", "1000", "rhs", "10", "vsides", "1010",
                                          "box", "1111", "border", "1111"};
  private static final String[] RULES = {"none", "0", "rows", "1", "cols", "10", "all", "11"};

  private int mFrame = 0;
  private int mRules = 0;
  private double mBorderWidth = 0;
  private String mBorderColor = "black";

  public TABLE(Hashtable attrs, StyleSheetManager ssm)
  {
    super("table", attrs, ssm);
    String border = (String)attrs.get("border");
    if (border != null)
    {
      // A border with no value means 1. Otherwise the value, with px added to a bare number, is
      // converted to points. Zero or less leaves frame and rules off.
      double width = border.trim().length() == 0 ? 1 : HTML2FOUtil.getPointValue(Block.toLength(border));
      if (width > 0)
      {
        mBorderWidth = width;
        // A border turns on all frame sides and both kinds of rules, and the frame and rules
        // attributes may then override this.
        mFrame = 0x1111;
        mRules = 0x0011;
      }
    }
    if (attrs.containsKey("bordercolor"))
      mBorderColor = (String)attrs.get("bordercolor");
    // An unknown or missing name keeps the current flag.
    mFrame = lookup(FRAMES, (String)attrs.get("frame"), mFrame);
    mRules = lookup(RULES, (String)attrs.get("rules"), mRules);
    if (attrs.containsKey("cellpadding"))
      setCellAttribute("padding", Block.toLength((String)attrs.get("cellpadding")));
    if (attrs.containsKey("width"))
      setAttribute("width", Block.toLength((String)attrs.get("width")));
    setAttribute("background-color", (String)attrs.get("bgcolor"));
  }

  private static int lookup(String[] table, String key, int flag)
  {
    for (int i = 0; key != null && i < table.length; i += 2)
    {
      // Digits are read in base 16, so "1010" becomes 0x1010.
      if (table[i].equalsIgnoreCase(key.trim()))
        return Integer.parseInt(table[i+1], 16);
    }
    return flag;
  }

  @Override
  public String toString()
  {
    if ("none".equals(getAttribute("display")) || !isSupported())
      return "";

    StringBuffer caption = new StringBuffer();
    Vector<FormattingObject> head = new Vector<FormattingObject>();
    Vector<FormattingObject> foot = new Vector<FormattingObject>();
    Vector<FormattingObject> body = new Vector<FormattingObject>();
    for (Object obj : mContents)
    {
      if (obj instanceof THEAD)
        head.add((THEAD)obj);
      else if (obj instanceof TFOOT)
        foot.add((TFOOT)obj);
      else if (obj instanceof TBODY || obj instanceof TR)
        body.add((FormattingObject)obj);
      else if (obj instanceof FormattingObject && "caption".equals(((FormattingObject)obj).getName()))
        caption.append(obj.toString());
    }

    // rows are written, and so count their row spans down, in this order
    Vector<FormattingObject> sections = new Vector<FormattingObject>(head);
    sections.addAll(foot);
    sections.addAll(body);
    // In visual order the footer comes last; this order decides which section gets the top frame
    // edge and which gets the bottom one.
    Vector<FormattingObject> visual = new Vector<FormattingObject>(head);
    visual.addAll(body);
    visual.addAll(foot);

    Vector<Hashtable> widths = new Vector<Hashtable>();
    for (FormattingObject section : sections)
      widths = ((TableSection)section).getColumnWidths(widths);
    if (widths.isEmpty())
      return caption.toString();

    setAttribute("table-layout", "fixed");
    setAttribute("width", "100%", false);
    StringBuffer buf = new StringBuffer(caption);
    buf.append("<fo:table" + Block.writeAttributes(this) + ">");

    Vector<Hashtable> cols = new Vector<Hashtable>();
    for (Hashtable column : widths)
    {
      // Each column gets its own copy of the cell attributes, such as the cellpadding padding.
      cols.add(new Hashtable(mCellAttrs));
      Object width = column.get("width");
      // A Double is in points, so 72.0 is written as "72.0pt". A missing width takes an equal
      // share of the remaining space. Any other value is written as given.
      if (width instanceof Double)
        width = width + "pt";
      else if (width == null)
        width = "proportional-column-width(1)";
      buf.append("<fo:table-column column-width=\"" + width + "\"/>");
    }

    for (FormattingObject obj : sections)
    {
      TableSection section = (TableSection)obj;
      section.setColumnAttributes(cols);
      section.setRulesFlag(mRules);
      section.setFrameFlag(mFrame, obj == visual.firstElement(), obj == visual.lastElement());
      if (mBorderWidth > 0)
        section.setBorder(mBorderWidth, "solid", mBorderColor);
    }

    // rows outside a row group are gathered into one fo:table-body
    boolean open = false;
    for (FormattingObject section : sections)
    {
      // A body opens when a run of bare rows starts and closes before a row group. TR, TR, TBODY,
      // TR gives a body of two rows, the TBODY, then a body of one row.
      if ((section instanceof TR) != open)
      {
        buf.append(open ? "</fo:table-body>" : "<fo:table-body>");
        open = !open;
      }
      buf.append(section.toString());
    }
    // Closes a body left open by bare rows at the end.
    if (open)
      buf.append("</fo:table-body>");
    buf.append("</fo:table>");
    return buf.toString();
  }
}
