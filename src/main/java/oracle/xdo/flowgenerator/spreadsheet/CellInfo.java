package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * Spreadsheet data kept in the tree storage: the row it starts on, its x position and the
 * number of rows it takes.
 */
public abstract class CellInfo implements LeafData
{
  @Override
  public void setNode(LeafNode node)
  {
    mLNode = node;
  }

  public LeafNode getNode()
  {
    return mLNode;
  }

  public int getRow()
  {
    return mRow;
  }

  public void setRow(int row)
  {
    mRow = row;
  }

  public float getX()
  {
    return mX;
  }

  public void setX(float x)
  {
    mX = x;
  }

  public int getRowCount()
  {
    return mRowCount;
  }

  public void setRowCount(int rowCount)
  {
    mRowCount = rowCount;
  }

  /**
   * @return the row the next sibling starts on
   */
  public int calcNextSiblingRow()
  {
    return mRow + mRowCount;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    mRow = in.readInt();
    mX = in.readFloat();
    mRowCount = in.readInt();
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    out.writeInt(mRow);
    out.writeFloat(mX);
    out.writeInt(mRowCount);
  }

  protected LeafNode mLNode;
  private int mRow;
  private float mX;
  private int mRowCount = 1;
}
