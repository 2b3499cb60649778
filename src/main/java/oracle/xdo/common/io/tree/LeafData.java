package oracle.xdo.common.io.tree;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Data held by a LeafNode of the tree storage. The type code tells the LeafDataFactory which
 * class to rebuild when the data is read back.
 */
public interface LeafData
{
  public int getDataType();

  /**
   * Called by the LeafNode that holds this data.
   */
  public void setNode(LeafNode node);

  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException;

  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException;
}
