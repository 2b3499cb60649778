package oracle.xdo.common.util;

/**
 * Told of each item that a LimitedCache lets go.
 */
public interface LimitedCacheReleaseHandler
{
  public void releaseCacheItem(Object item);
}
