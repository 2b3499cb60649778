/*
 * Keeps a size-bounded cache whose nodes form a doubly linked list, from the most recently added
 * or read entry at mHead (following mDown) to the least recent at mTail. add puts new keys at the
 * head and first evicts the tail once mSize reaches mMaxSize, while get moves a hit to the head.
 * The key-to-node HashMap is created on the first insert and mirrors the list. An optional release
 * handler receives each value that is evicted or cleared, and static hit counters are shared by
 * all instances.
 */
package oracle.xdo.common.util;

import java.util.HashMap;

public class LimitedCache
{
  /**
   * List node; mUp points toward the head and mDown toward the tail.
   */
  class Datum 
  {
    Object mKey;
    Object mValue;
    Datum mUp;
    Datum mDown;
  }

  LimitedCacheReleaseHandler mRHandler;
  HashMap<Object,Datum> mMap;
  int mMaxSize;
  int mInitialCapacity; // hash size
  int mSize;
  Datum mHead;
  Datum mTail;

  private static long mGetCountTotal=0;
  private static long mGetCountOK=0;
  
  public 
    LimitedCache(int maxCacheSize)
  {
    // The default hash capacity is twice the entry limit, so a cache of 4 gets a map sized 8.
    this(maxCacheSize, maxCacheSize*2);
  }

  public 
    LimitedCache(int maxCacheSize, int hashCapacity)
  {
    mMaxSize = maxCacheSize;
    if(hashCapacity > 0)
      mInitialCapacity = hashCapacity;
    else
      mInitialCapacity = maxCacheSize;
    init();
  }

  private void init()
  {
    mMap = null; // create when first add
    mTail = null;
    mHead = null;
    mSize = 0;
  }

  public Object[] getAllCacheValues()
  {
    // Values come out from head to tail, most recently used first; an empty cache gives a
    // zero-length array.
    Object[] result = new Object[mSize];
    Datum ptr = mHead;
    int i=0;
    while(ptr != null && i<result.length)
    {
      result[i++] = ptr.mValue;
      ptr = ptr.mDown;
    }
    return result;
  }

  public Object[] getAllCacheKeys()
  {
    Object[] result = new Object[mSize];
    Datum ptr = mHead;
    int i=0;
    while(ptr != null && i<result.length)
    {
      result[i++] = ptr.mKey;
      ptr = ptr.mDown;
    }
    return result;
  }

  public void clear()
  {
    Datum p1, p2;

    p1 = mHead;
    while(p1 != null)
    {
      p2 = p1;
      // Each value reaches the handler before init drops the list and the map.
      if(mRHandler != null)
        mRHandler.releaseCacheItem(p1.mValue);
      p1 = p1.mDown;
      p2.mUp = null;
      p2.mDown = null;
    }
    init();
  }

  public void setReleaseHandler(LimitedCacheReleaseHandler handler)
  {
    mRHandler = handler;
  } 

  public Object get(Object key)
  {
    Object value = null;

    // These counters are static, so the statistics add up lookups from every cache instance.
    ++mGetCountTotal;
    Datum datum = (mMap!=null) ?mMap.get(key) :null;
    if(datum != null)
    {
      moveToHead(datum);
      value = datum.mValue;
      ++mGetCountOK;
    }
    return value;
  }

  public static String getStatistics()
  {    
    double stats = 0;
    if(mGetCountTotal > 0)
      stats = (mGetCountOK*100.0) / (double)mGetCountTotal;
    
    return String.format("TotalGetCount=%1$d, Strike=%2$d, Chance=%3$5.2f",
                         new Object[] {Long.valueOf(mGetCountTotal),
                                       Long.valueOf(mGetCountOK),
                                       Double.valueOf(stats)});
  }

  public void add(Object key, Object value)
  {
    // A key that is already present is ignored: its value is not replaced and its node is not
    // moved to the head.
    if(mMap == null || !mMap.containsKey(key)) {

    Datum datum = new Datum();
    datum.mValue = value;
    datum.mKey = key;
  
    // Evicting before inserting keeps mSize at most mMaxSize: with a limit of 4 and 4 entries, the
    // tail goes and the new node takes the head.
    if(mSize >= mMaxSize)
    {
      removeFromTail();
    }

    addToHead(datum);
    }
  }

  private void removeFromTail()
  {
    Datum datum = mTail;
    if(mTail != null)
    {
      mTail = mTail.mUp;
      if(mTail != null)
        mTail.mDown = null;
      else
        mHead = null;
      datum.mDown = null;
      datum.mUp = null;
      if(mRHandler != null)
        mRHandler.releaseCacheItem(datum.mValue);
      // Removing the key keeps the map consistent with the list.
      if(mMap != null)
        mMap.remove(datum.mKey);
      mSize--;
    }
  }

  private void addToHead(Datum datum)
  {
    if(mHead != null)
    {
      mHead.mUp = datum;
      datum.mDown = mHead;
      mHead = datum;
    }else{
      mTail = datum;
      mHead = datum;
    }
    if(mMap == null)
    {
      mMap = new HashMap<Object,Datum>(mInitialCapacity);
    }
    mMap.put(datum.mKey, datum);
    ++mSize;
  }

  private void moveToHead(Datum datum)
  {
    // A node that is neither head nor tail has both neighbours, so they can be linked to each
    // other directly.
    if(mHead != datum && mTail != datum)
      {
        Datum myUp, myDown;

        myUp = datum.mUp;
        myDown = datum.mDown;
        myUp.mDown = myDown;
        myDown.mUp = myUp;
        datum.mUp = null;
        datum.mDown = null;
      }
    else
      {
        // The old tail's upper neighbour becomes the tail; otherwise the node is already the head,
        // including a one-entry list.
        if(mTail == datum && mHead != datum)
          {
            mTail = datum.mUp;
            mTail.mDown = null;
            datum.mUp = null;
          }
        else
          return; //datum is already the head
      }
    
    // The detached node is spliced in above the current head.
    mHead.mUp = datum;
    datum.mDown = mHead;
    mHead = datum;
    
  }

  private void print()
  {
    System.out.println("Size=" + mSize + ", Hash size=" + (mMap != null ? mMap.size() : 0));
    System.out.print("Head:");
    Datum p = mHead;
    while(p != null)
    {
      System.out.print(" " + String.valueOf(p.mValue));
      p = p.mDown;
    }
    System.out.println();
    System.out.print("Tail:");
    p = mTail;
    while(p != null)
    {
      System.out.print(" " + String.valueOf(p.mValue));
      p = p.mUp;
    }
    System.out.println();
    System.out.println("-----------------");
  }

  private static void test(LimitedCache myCache, String v)
  {
    Object g;
    g = myCache.get(v);
    System.out.print("test " + v + " ::::");
    if(g == null)      
      myCache.add(v, v+v);
    myCache.print();
  }
  public static void main(String[] args)
  {
    LimitedCache myCache = new LimitedCache(4);
    myCache.print();

    test(myCache, "a");
    test(myCache, "a");
    test(myCache, "a");    
    test(myCache, "b");
    test(myCache, "c");
    test(myCache, "b");
    test(myCache, "a");
    test(myCache, "c");
    test(myCache, "c");
    test(myCache, "d");
    // Traced: d filled the cache as d,c,a,b, so e evicts b, f evicts a, and the later miss on a
    // evicts e.
    test(myCache, "e");
    test(myCache, "f");
    test(myCache, "d");
    test(myCache, "c");
    test(myCache, "a");
    myCache.clear();
    myCache.print();
  }
}
