package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;

/**
 * A table cell.  Its row span counts table rows; its row-row count is the number of sheet rows
 * those table rows take, which TableRowSpanCalc raises as the rows are laid out.
 */
public class SSCell extends CellInfo
{
  @Override
  public int getDataType()
  {
    return 1;
  }

  public int getRowSpan()
  {
    return mRowSpan;
  }

  public void setRowSpan(int rowSpan)
  {
    mRowSpan = rowSpan;
  }

  public int getRowRowCount()
  {
    return mRowRowCount;
  }

  public void setRowRowCount(int rowRowCount)
  {
    mRowRowCount = rowRowCount;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    super.readData(in, ldFac);
    mRowSpan = in.readInt();
    mRowRowCount = in.readInt();
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    super.writeData(out, ldFac);
    out.writeInt(mRowSpan);
    out.writeInt(mRowRowCount);
  }

  private int mRowSpan = 1;
  private int mRowRowCount = 1;
}
