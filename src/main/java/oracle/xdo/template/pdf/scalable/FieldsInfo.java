package oracle.xdo.template.pdf.scalable;

import java.util.Vector;

/**
 * The form fields of a document, in the order of the form.
 */
public class FieldsInfo
{
  protected Vector mFields = new Vector();

  public void addFieldInfo(FieldInfo fieldInfo)
  {
    mFields.addElement(fieldInfo);
  }

  /**
   * The FieldInfo of each field.
   */
  public Vector getFields()
  {
    return mFields;
  }

  /**
   * The field of the full name, or null.
   */
  public FieldInfo getFieldInfo(String name)
  {
    for (int i = 0; i < mFields.size(); i++)
    {
      FieldInfo fieldInfo = (FieldInfo)mFields.elementAt(i);
      if (fieldInfo.getName().equals(name))
        return fieldInfo;
    }
    return null;
  }
}
