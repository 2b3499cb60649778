package oracle.xdo.common.io.tree;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Rebuilds LeafData objects by their type code.  Each type code is registered with the class
 * that writes it, which must have a public constructor without arguments.
 */
public class LeafDataFactory
{
  public void register(int type, Class<? extends LeafData> cls)
  {
    mTypes.put(type, cls);
  }

  public LeafData create(int type) throws IOException
  {
    Class<? extends LeafData> cls = mTypes.get(type);
    if(cls == null)
      throw new IOException("Unknown leaf data type: " + type);
    try
    {
      return cls.getDeclaredConstructor().newInstance();
    }
    catch(ReflectiveOperationException e)
    {
      throw new IOException("Cannot create leaf data type " + type, e);
    }
  }

  private Hashtable<Integer, Class<? extends LeafData>> mTypes =
    new Hashtable<Integer, Class<? extends LeafData>>();
}
