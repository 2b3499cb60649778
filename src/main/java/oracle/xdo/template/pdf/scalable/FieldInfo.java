package oracle.xdo.template.pdf.scalable;

import java.util.Vector;

/**
 * A terminal form field: its full name, its object, its type (/FT), its
 * value (/V) and its widgets.
 */
public class FieldInfo
{
  protected String mName;
  protected String mObjectNumber;
  protected String mType;
  protected String mV;
  protected Vector mWidgets = new Vector();

  public FieldInfo(String name, String objectNumber, String type, String v)
  {
    mName = name;
    mObjectNumber = objectNumber;
    mType = type;
    mV = v;
  }

  public String getName()
  {
    return mName;
  }

  public String getObjectNumber()
  {
    return mObjectNumber;
  }

  /**
   * The field type, e.g. "/Sig", or null.
   */
  public String getType()
  {
    return mType;
  }

  /**
   * The raw value, e.g. "12 0 R" for a signed signature field, or null.
   */
  public String getV()
  {
    return mV;
  }

  /**
   * The WidgetInfo of each widget.
   */
  public Vector getWidgets()
  {
    return mWidgets;
  }
}
