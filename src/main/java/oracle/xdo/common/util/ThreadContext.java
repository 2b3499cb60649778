/*
 * Looks up values in a table private to the calling thread, made empty on its first access.
 */
package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * Values kept for the running thread.
 */
public class ThreadContext
{
  private static final ThreadLocal<Hashtable<String, Object>> sContext =
    ThreadLocal.withInitial(Hashtable::new);

  public static Object contextGet(String key)
  {
    return sContext.get().get(key);
  }
}
