package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A row or a group of rows of a table, given the table's columns, frame, rules and border.
 */
public interface TableSection
{
  /**
   * One table per column, shared by all rows of the table in order.
   */
  public void setColumnAttributes(Vector<Hashtable> cols);

  public void setFrameFlag(int flag, boolean top, boolean bottom);

  public void setRulesFlag(int flag);

  public void setBorder(double width, String style, String color);

  /**
   * Returns the columns after this section, given those after the previous one.
   */
  public Vector<Hashtable> getColumnWidths(Vector<Hashtable> lastRow);
}
