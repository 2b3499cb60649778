package oracle.xdo.template.pdf.util;

import java.util.Vector;

/**
 * An ordered list of name and value pairs in which a name may repeat.
 */
public class XDOTable
{
  private Vector mKeys = new Vector();
  private Vector mValues = new Vector();

  /**
   * The names in the order added; the value of the i-th is getValue(i).
   */
  public Vector getKeys()
  {
    return mKeys;
  }

  public String getValue(int index)
  {
    return (String)mValues.elementAt(index);
  }

  public void addFieldInfo(String name, String value)
  {
    mKeys.addElement(name);
    mValues.addElement(value);
  }
}
