package oracle.xdo.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Iterator;

import oracle.xdo.common.io.BE;
import oracle.xdo.common.io.BufferedRandomAccessFile;
import oracle.xdo.common.log.Logger;

/**
 * 
 * This class is to efficiently store strings, assign indexes, and 
 * refer to the strings by indexes. The strings are stored on the disk.
 * This is a disk-based string collection for very large number of
 * strings.
 */
public class StringCollection
{
  /**
   * Bucket array of string-table offsets, each the first record of a chain; 0 marks an empty
   * bucket.
   */
  private long[] mHashTable;
  private File mStringTableFile;
  private RandomAccessFile mStringTable;
  private File mIndexesFile;
  private RandomAccessFile mIndexes;
  private int mIndex;
  private int mKeySize = 1000000;
  private float mLoadFactor = (float) 0.65;
  private int mNumKeys = 0;
  private int mCollisions = 0;
  private int mNumComps = 0;
  private File mTmpDir;

  public StringCollection(File tmpdir) throws IOException
  {
    init(tmpdir, 1000000, (float) 0.65);
  }

  public StringCollection(File tmpdir, int kmax, float loadFactor) throws IOException
  {
    init(tmpdir, kmax, loadFactor);
  }

  private void init(File tmpdir, int kmax, float loadFactor) throws IOException
  {
    mKeySize = kmax;
    mLoadFactor = loadFactor;
    mTmpDir = tmpdir;
    createHashTable();
    // below file is a string table that stores strings, indexes, and next pointers
    mStringTableFile = File.createTempFile("xdosc", ".st", mTmpDir);
    mStringTable = new BufferedRandomAccessFile(mStringTableFile, "rw", 0x800);
    // The starting position must be > 0, so this is a dummy.
    mStringTable.write('x');
    mStringTable.write('d');
    mStringTable.write('o');
    mStringTable.write(' ');
    // below file is for looking up index by number.
    mIndexesFile = File.createTempFile("xdoid", ".id", mTmpDir);
    // Holds one 8-byte record offset per id, so the record for id 3 is found at byte 24.
    mIndexes = new BufferedRandomAccessFile(mIndexesFile, "rw", 0x400);
    mIndex = 0;
  }

  private void createHashTable() throws IOException
  {
    mHashTable = new long[mKeySize];
  }

  /**
   * This method stores the string into the data structure and returns
   * the ID given for the string.
   */
  public int add(String key) throws IOException
  {
    if (key == null)
      return -1;
    // Masking the sign bit keeps the bucket non-negative even for negative hash codes.
    int pos = (key.hashCode() & 0x7fffffff) % mKeySize;
    long val = mHashTable[pos];
    if (val == 0)
    { // add, if not exists
      mHashTable[pos] = mStringTable.length();
      // mNumKeys counts occupied buckets, not strings; strings added to an existing chain never
      // trigger a rehash. With 1000000 buckets and 0.65, filling the 650001st bucket rehashes.
      mNumKeys++;
      long newPos = mStringTable.length();
      mStringTable.seek(newPos);
      // key string, id, next pointer pos
      byte[] rec = createRecord(key.getBytes("UTF-8"), mIndex, 0);
      mStringTable.write(rec);
      // store an entry in the indexes table, at this id's place
      mIndexes.seek(mIndex * 8);
      writeLong(newPos, mIndexes);
      mIndex++;
      // rehash if necessary
      if (((double) mNumKeys / (double) mKeySize) > mLoadFactor)
        rehash();
      return mIndex - 1; // return id of this string
    }
    else
    { // no, but collision occurred
      byte[] bstr = key.getBytes("UTF-8");
      long next = val;
      do
      {
        mStringTable.seek(next);
        int len = readInt(mStringTable);
        // Reads the string plus the id and next fields in one go; isSameBinaryString compares only
        // the first len bytes.
        byte[] b = new byte[len + 12];
        mStringTable.read(b);
        int index = BE.readInt32(b, len);
        next = BE.readInt64(b, len + 4);
        if (isSameBinaryString(bstr, b, len))
        { // already exists
          // A duplicate returns its existing id and writes nothing.
          return index; // return the associated id.
        }
      }
      while (next != 0);

      // does not exist in the collision list, link last item in the list.
      mStringTable.seek(mStringTable.getFilePointer() - 8);
      // The pointer ended just past the last record's next field, and the seek back 8 put it on
      // that field, which now gets the end-of-file offset where the new record is appended.
      long newPos = mStringTable.length();
      writeLong(newPos, mStringTable);
      mStringTable.seek(newPos);
      // key string, id, next pointer pos
      byte[] rec = createRecord(bstr, mIndex, 0);
      mStringTable.write(rec);
      // store an entry in the indexes table, at this id's place
      mIndexes.seek(mIndex * 8);
      writeLong(newPos, mIndexes);
      mIndex++;
      mCollisions++;
      return mIndex - 1; // return id of this string
    }
  } // add()

  /** 
   * This method doubles the size of the hash table and re-adds
   * all keys into the table.
   */
  private void rehash() throws IOException
  {
    // Records are never moved and the indexes file is untouched, so every id stays valid; only the
    // bucket array and next links are rebuilt.
    mNumKeys = 0;
    mCollisions = 0;
    mKeySize *= 2;
    // create a new hash table
    createHashTable();
    // initialize next pointer of all existing entries in the disk table
    mStringTable.seek(4);
    // First pass clears every next link so that rehash_add can rebuild chains from scratch.
    while (mStringTable.getFilePointer() < mStringTable.length())
    {
      // read string length
      int len = readInt(mStringTable);
      // skip all 
      mStringTable.skipBytes(len + 4);
      // set the next pointer to 0
      writeLong(0, mStringTable);
    }
    // scan the existing strings one by one, and
    // re-add strings into the newly-allocated 
    // hash table.
    mStringTable.seek(4);
    long record_pos;
    while ((record_pos = mStringTable.getFilePointer()) < mStringTable.length ())
    {
      // read string length
      int len = readInt(mStringTable);
      byte[] bstr = new byte[len];
      // read string
      mStringTable.read(bstr);
      // skip id, next pointer
      mStringTable.skipBytes(12);
      rehash_add(new String(bstr, "UTF-8"), record_pos);
    }
  } // rehash()
  
  private void rehash_add(String key, long record_pos) throws IOException
  {
    if (key == null)
      return;
    int pos = (key.hashCode() & 0x7fffffff) % mKeySize;
    long val = mHashTable[pos];
    if (val == 0)
    { // add, if not exists
      mHashTable[pos] = record_pos;
      mNumKeys++;
      return;
    }
    else
    { // collision occurred and link it to the end
      // Strings are already unique, so the chain is walked only to find its end; offset next + len
      // + 8 skips the length, string and id.
      long next = val;
      // The caller's scan continues from the current pointer, so it is saved here and restored
      // afterwards.
      long curpos = mStringTable.getFilePointer();
      do
      {
        // get next item pos
        mStringTable.seek(next);
        // read string length (l)
        int len = readInt(mStringTable);
        // skip l bytes of string, skip id (4 bytes).
        mStringTable.seek(next + len + 8);
        // read next pointer
        next = readLong(mStringTable);
      }
      while (next != 0);
      // does not exists in the collision list, link last item in the list.
      // move back for next position 
      mStringTable.seek(mStringTable.getFilePointer() - 8);
      // update next pointer
      writeLong(record_pos, mStringTable);
      mCollisions++;
      // move back to read position
      mStringTable.seek(curpos);
    }
  } // rehash_add()
  
  private int readInt(RandomAccessFile raf) throws IOException
  {
    byte[] b = new byte[4];
    raf.read(b);
    return BE.readInt32(b, 0);
  }

  private long readLong(RandomAccessFile raf) throws IOException
  {
    byte[] b = new byte[8];
    raf.read(b);
    return BE.readInt64(b, 0);
  }

  private void writeLong(long val, RandomAccessFile raf) throws IOException
  {
    byte[] b = new byte[8];
    BE.writeInt64(val, b, 0);
    raf.write(b);
  }

  /**
   * Record layout: 4-byte big-endian length, the UTF-8 bytes, 4-byte id, 8-byte next offset. For
   * "ab" that is 18 bytes, with the id at byte 6 and next at byte 10.
   */
  private byte[] createRecord(byte[] bstr, int index, long nextpos)
  {
    byte[] rec = new byte[bstr.length + 16];
    BE.writeInt32(bstr.length, rec, 0);
    System.arraycopy(bstr, 0, rec, 4, bstr.length);
    BE.writeInt32(index, rec, bstr.length + 4);
    BE.writeInt64(nextpos, rec, bstr.length + 8);
    return rec;
  } // createRecord()
  

  /**
   * Current bucket count; it doubles on each rehash.
   */
  public int getMaxKeys()
  {
    return mKeySize;
  }

  public int getNumberOfKeys()
  {
    return mNumKeys;
  }

  public int getCollisions()
  {
    return mCollisions;
  }

  public int getNumComps()
  {
    return mNumComps;
  }

  private boolean isSameBinaryString(byte[] bstr1,
                                     byte[] bstr2,
                                     int bstr2len)
  {
    mNumComps++;
    if (bstr1 == null || bstr2 == null)
      return false;
    if (bstr1.length != bstr2len)
      return false;
    for (int i = 0; i < bstr1.length; i++)
    {
      if (bstr1[i] != bstr2[i])
        return false;
    }
    return true;
  } // isSameBinaryString()

  /**
   * Returns an iterator to read strings from this collection.
   * Reading strings with this iterator and writing into this collection
   * cannot be done at the same time. It will behave unpredictably.
   */
  public Iterator<String> iterator()
  {
    // Yields strings in file order, which is id order since records are only appended. It shares
    // the string table's file pointer with add and getStringForId, so calling those in between
    // loses its place; remove does nothing.
    return new Iterator<String>()
    {
      private boolean mInitialized = false;
      
      public boolean hasNext()
      {
        boolean b = false;
        try
        {
          if (!mInitialized)
          {
            mStringTable.seek(4);
            mInitialized = true; 
          }
          b = mStringTable.getFilePointer() < mStringTable.length();
        }
        catch (IOException e)
        {
          Logger.log(e);
          b = false;
        }
        return b; 
      }
      
      public String next()
      {
        String s = null;
        try
        {
          // read string length
          int len = readInt(mStringTable);
          byte[] bstr = new byte[len];
          // read string
          mStringTable.read(bstr);
          // skip id, next pointer
          mStringTable.skipBytes(12);
          s = new String(bstr, "UTF-8");
        }
        catch (IOException e)
        {
          Logger.log(e);
          s = null;
        }
        return s;
      }
      
      public void remove()
      {
      }
    };
  }

  /**
   * Returns the number of strings stored in this collection.
   */
  public int getNumStrings()
  {
    return mIndex;
  }

  /**
   * Returns the string for the given index.
   */
  public String getStringForId(int index)
  {
    // Valid ids run from 0 to getNumStrings() - 1.
    if (index > mIndex - 1)
      return null;
    try
    {
      mIndexes.seek(index * 8);
      long recPos = readLong(mIndexes);
      mStringTable.seek(recPos);
      int len = readInt(mStringTable);
      byte[] bstr = new byte[len];
      mStringTable.read(bstr);
      return new String(bstr, "UTF-8");      
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
    return null;
  }

  /**
   * Close the file descriptors and delete the temporary disk file.
   */
  public void close()
  {
    try
    {
      mStringTable.close();
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    try
    {
      mIndexes.close();
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    // Both temporary files are deleted, so the collection cannot be used after close.
    mStringTableFile.delete();
    mIndexesFile.delete();
  } // close()

}
