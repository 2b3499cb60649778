/*
 * Collects the TR children of a row group and passes each table-wide setting on to every row, in
 * content order. Column widths are threaded from row to row, and the group writes nothing when it
 * holds no rows.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A group of table rows, written as fo:table-body; the table's settings are handed to its rows.
 */
public class TBODY extends FormattingObject implements TableSection
{
  /**
   * The FO element written around the rows; the subclasses choose header or footer.
   */
  private String mElement;

  public TBODY(Hashtable attrs, StyleSheetManager ssm)
  {
    this("tbody", "fo:table-body", attrs, ssm);
  }

  protected TBODY(String name, String element, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
    mElement = element;
  }

  /**
   * Skips any content that is not a TR, such as text between rows.
   */
  private Vector<TR> getRows()
  {
    Vector<TR> rows = new Vector<TR>();
    for (Object obj : mContents)
    {
      if (obj instanceof TR)
        rows.add((TR)obj);
    }
    return rows;
  }

  public void setColumnAttributes(Vector<Hashtable> cols)
  {
    for (TR row : getRows())
      row.setColumnAttributes(cols);
  }

  public void setFrameFlag(int flag, boolean top, boolean bottom)
  {
    Vector<TR> rows = getRows();
    // Only the first row may get the top edge and only the last the bottom: with three rows and
    // both flags true, row 0 gets (true, false) and row 2 gets (false, true).
    for (int i = 0; i < rows.size(); i++)
      rows.elementAt(i).setFrameFlag(flag, top && i == 0, bottom && i == rows.size() - 1);
  }

  public void setRulesFlag(int flag)
  {
    for (TR row : getRows())
      row.setRulesFlag(flag);
  }

  public void setBorder(double width, String style, String color)
  {
    for (TR row : getRows())
      row.setBorder(width, style, color);
  }

  public Vector<Hashtable> getColumnWidths(Vector<Hashtable> lastRow)
  {
    for (TR row : getRows())
      lastRow = row.getColumnWidths(lastRow);
    return lastRow;
  }

  /**
   * A group without rows is not written.
   */
  @Override
  public String toString()
  {
    Vector<TR> rows = getRows();
    if (rows.isEmpty())
      return "";

    StringBuffer buf = new StringBuffer("<" + mElement + Block.writeAttributes(this) + ">");
    for (TR row : rows)
      buf.append(row.toString());
    buf.append("</" + mElement + ">");
    return buf.toString();
  }
}
