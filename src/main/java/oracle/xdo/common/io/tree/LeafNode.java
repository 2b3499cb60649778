package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A node of the tree storage.  It holds one LeafData, which it writes out with its type code and
 * reads back through a LeafDataFactory.  The data marks the node dirty when it changes, so the
 * node is written back only when needed.
 */
public class LeafNode
{
  public LeafNode(LeafData data)
  {
    mData = data;
    data.setNode(this);
  }

  public LeafData getData()
  {
    return mData;
  }

  public void setDirty()
  {
    mDirty = true;
  }

  public boolean isDirty()
  {
    return mDirty;
  }

  public void write(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mData.getDataType());
    mData.writeData(out, ldFac);
    mDirty = false;
  }

  public static LeafNode read(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    LeafNode node = new LeafNode(ldFac.create(in.readInt()));
    node.mData.readData(in, ldFac);
    return node;
  }

  /**
   * Reads a string written by writeVarString; null is read back as null.
   */
  public static String readVarString(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    int len = in.readInt();
    if(len < 0)
      return null;
    char[] chars = new char[len];
    for(int i=0; i<len; i++)
      chars[i] = in.readChar();
    return new String(chars);
  }

  /**
   * Writes the length (-1 for null) and the characters, so strings of any length fit.
   */
  public static void writeVarString(String str, DataOutput out, LeafDataFactory ldFac)
    throws IOException
  {
    if(str == null)
    {
      out.writeInt(-1);
      return;
    }
    out.writeInt(str.length());
    out.writeChars(str);
  }

  private LeafData mData;
  private boolean mDirty = true;
}
