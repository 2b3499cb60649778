/*
 * Exercises LimitedCache with a capacity of two. get refreshes an entry, and an add past capacity
 * drops the least recently used one and hands its value to the release handler. clear empties the
 * cache, and main's demo output is checked as well.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LimitedCacheTest
{
  @Test
  public void dropsTheLeastRecentlyUsed()
  {
    LimitedCache cache = new LimitedCache(2);
    List<Object> released = new ArrayList<Object>();
    cache.setReleaseHandler(released::add);
    cache.add("a", "A");
    cache.add("b", "B");
    // Reading a makes b the least recently used, so adding c evicts b rather than a.
    assertEquals("A", cache.get("a"));
    cache.add("c", "C");
    assertNull(cache.get("b"));
    assertEquals("A", cache.get("a"));
    assertEquals("C", cache.get("c"));
    // The handler receives the evicted value, not its key.
    assertEquals(List.of("B"), released);
    cache.clear();
    assertEquals(0, cache.getAllCacheValues().length);
  }

  @Test
  public void mainRunsItsDemo()
  {
    // main prints its demo, so System.out is captured and restored in finally.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      LimitedCache.main(new String[0]);
    }
    finally
    {
      System.setOut(old);
    }
    String text = out.toString();
    assertTrue(text.startsWith("Size=0, Hash size=0"), text);
    assertTrue(text.contains("test f ::::Size=4, Hash size=4"), text);
  }
}
