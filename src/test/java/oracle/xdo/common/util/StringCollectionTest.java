/*
 * Tests StringCollection, which gives each distinct string an int id and returns it by id or,
 * through its iterator, in the order the strings were first added. Both tests build it with a
 * table size of 4 and a load factor of 0.75, so six or seven words are enough to cause key
 * collisions and new buckets. The collection is given a directory of its own, and close must leave
 * that directory empty.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StringCollectionTest
{
  @Test
  public void storesLooksUpIteratesAndCleansUp(@TempDir File dir) throws Exception
  {
    // a small table, so that keys collide and chains are followed
    StringCollection sc = new StringCollection(dir, 4, 0.75f);
    List<String> words = List.of("alpha", "beta", "gamma", "delta", "epsilon", "\u00e9t\u00e9");
    List<Integer> ids = new ArrayList<Integer>();
    for (String w : words)
      ids.add(sc.add(w));
    // Adding a string that is already stored gives back its first id, so the count checked below
    // stays at six.
    assertEquals(ids.get(1).intValue(), sc.add("beta"));
    assertNotEquals(ids.get(0), ids.get(1));
    assertEquals(words.size(), sc.getNumStrings());
    for (int i = 0; i < words.size(); i++)
      assertEquals(words.get(i), sc.getStringForId(ids.get(i)));

    List<String> seen = new ArrayList<String>();
    for (Iterator<String> it = sc.iterator(); it.hasNext(); )
      seen.add(it.next());
    // The iterator gives each string once, in the order of its first add, including the non-ASCII
    // one.
    assertEquals(words, seen);

    sc.close();
    // Whatever the collection wrote into the directory must be gone after close.
    assertEquals(0, dir.list().length);
  }

  @Test
  public void addsBetweenLookupsGiveEachIdItsOwnString(@TempDir File dir) throws Exception
  {
    // new buckets and collision chains both take place
    StringCollection sc = new StringCollection(dir, 4, 0.75f);
    List<String> words = List.of("alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta");
    for (int i = 0; i < words.size(); i++)
    {
      // Ids start at 0 and follow the order of first adds, so the i-th new word gets id i, and
      // every earlier id must still give its own word.
      assertEquals(i, sc.add(words.get(i)));
      for (int j = 0; j <= i; j++)
        assertEquals(words.get(j), sc.getStringForId(j));
      sc.getStringForId(0); // the next add follows a lookup of the first id
    }
    sc.close();
  }
}
