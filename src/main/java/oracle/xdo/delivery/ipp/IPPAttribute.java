package oracle.xdo.delivery.ipp;

import java.util.Vector;

/**
 * One attribute of an IPP message: its name, its values and the number of
 * the attribute group it came in.
 */
public class IPPAttribute
{
  private String mName;
  private int mAttributeSetId;
  /** The values in the order sent; a 1setOf has more than one. */
  Vector mValues = new Vector();

  IPPAttribute(String pName, int pAttributeSetId)
  {
    mName = pName;
    mAttributeSetId = pAttributeSetId;
  }

  public String getName()
  {
    return mName;
  }

  /**
   * Returns the number, from 1, of the group of its kind (e.g. the printer)
   * that the attribute came in.
   */
  public int getAttributeSetId()
  {
    return mAttributeSetId;
  }

  /**
   * Returns the first value: an Integer for integer and enum, a String for
   * text, name, keyword, uri and the other string types, else the bytes.
   */
  public Object getValue()
  {
    return mValues.isEmpty() ? null : mValues.firstElement();
  }
}
