package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * Base of the table elements that hand attributes down to their cells.
 */
public abstract class TableObject extends FormattingObject
{
  /**
   * Attributes for every cell below this object.
   */
  protected Hashtable mCellAttrs = new Hashtable();

  protected TableObject(String name, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
  }

  public void setCellAttribute(String name, String value)
  {
    if (value != null)
    {
      mCellAttrs.put(name, value);
    }
  }
}
