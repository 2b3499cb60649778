package oracle.xdo.template.fo.datatype;

import java.util.Hashtable;

/**
 * Stand-in for the FO layout engine's attribute set of an element, a renderer that is not
 * rebuilt: attribute values by key.
 */
public class SimpleProperties
{
  public void setProperty(AttrKey key, String value)
  {
    mProps.put(key, value);
  }

  public String getProperty(AttrKey key)
  {
    return mProps.get(key);
  }

  private Hashtable<AttrKey, String> mProps = new Hashtable<AttrKey, String>();
}
