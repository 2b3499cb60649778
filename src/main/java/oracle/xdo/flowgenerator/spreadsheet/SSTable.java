/*
 * Table-level cell in the spreadsheet cell tree that carries the TableAttribute for one table. It
 * renders nothing in either pass; it holds the column widths from which getCellX derives the left
 * x of a column. When persisted, a short flag precedes the attribute so that a null attribute
 * round-trips.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.TableAttribute;

/**
 * Information regarding the table.
 */
public class SSTable extends CellInfo implements SSRenderable
{
  public SSTable()
  {
  }

  public SSTable(TableAttribute ta)
  {
    mTableAttr = ta;
    setRowCount(0);
  }

  @Override
  public int getDataType()
  {
    return 7;
  }

  public TableAttribute getAttribute()
  {
    return mTableAttr;
  }

  /**
   * Adds the widths of the columns before columnIdx to the table's x. For x=10 and widths 20 and
   * 30, index 2 gives 60; indexes past the width list stop at its end.
   */
  public float getCellX(int columnIdx)
  {
    Vector colWidths = mTableAttr.getColumnWidths();
    float sum = getX();

    for(int i=0; i<columnIdx && i<colWidths.size(); i++)
    {
      sum += (Float) colWidths.elementAt(i);
    }

    return sum;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    super.readData(in, ldFac);

    // A nonzero flag means writeData wrote an attribute after it.
    if(in.readShort() != 0)
    {
      mTableAttr = new TableAttribute();
      mTableAttr.readData(in, ldFac);
    }
    else
      mTableAttr = null;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    super.writeData(out, ldFac);

    if(mTableAttr == null)
      out.writeShort(0);
    else
    {
      out.writeShort(1);
      mTableAttr.writeData(out, ldFac);
    }
  }

  @Override
  public boolean render1(SpreadsheetGenerator gen, SSCell cell,
                                      LeafData parent, XLSXWriter writer)
  {
    return false;
  }

  @Override
  public boolean render2(SpreadsheetGenerator gen, SSCell cell,
                                      LeafData parent, XLSXWriter writer)
  {
    return false;
  }

  private TableAttribute mTableAttr;
}
