package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * Tables kept by context key; a key's table is made on first use.
 */
public class ContextCache
{
  private static final Hashtable<String, Hashtable> sContexts = new Hashtable<String, Hashtable>();

  public static Hashtable getContext(String key)
  {
    return sContexts.computeIfAbsent(key, k -> new Hashtable());
  }
}
