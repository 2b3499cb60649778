/*
 * Marks a point in the cell tree where the spreadsheet output switches sheets. In the first render
 * pass it either records the name for the next sheet or asks the generator to start a new sheet,
 * and the second pass does nothing. The sheet name, code and sheet mode are persisted after the
 * base CellInfo data. The setters mark the owning leaf node dirty only when a value actually
 * changes.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.excel.xlsx.XLSXWriter;

public class SSNewPage extends CellInfo implements SSRenderable
{
  public static final int CODE_SHEETNAME = 0;
  public static final int CODE_NEWSHEET = 1;

  public SSNewPage()
  {
  }

  public SSNewPage(String sheetName, int code)
  {
    mSheetName = sheetName;
    mCode = code;
  }

  /**
   * Sets the next sheet name or starts a new sheet.  render2 does nothing.
   * @param gen
   * @param cell
   * @param parent
   * @param writer
   * @return always false
   */
  @Override
  public boolean render1(SpreadsheetGenerator gen,
                         SSCell cell, LeafData parent,
                         XLSXWriter writer)
  {
    // CODE_SHEETNAME only records the name. Any other code starts a sheet, passing this cell's row
    // negated and a flag that is true when the sheet mode is 2.
    if(mCode == CODE_SHEETNAME)
      gen.setNextSheetName(mSheetName);
    else
      gen.renderNewSheet(getNode(), mSheetName, -getRow(), mSheetMode==2, false);
    return false;
  }

  @Override
  public boolean render2(SpreadsheetGenerator gen,
                         SSCell cell, LeafData parent,
                         XLSXWriter writer)
  {
    return false;
  }


  @Override
  public int getDataType()
  {
    return 5;
  }

  @Override
  public int calcNextSiblingRow()
  {
    return getRow();
  }

  public short getSheetMode()
  {
    return mSheetMode;
  }

  public String getSheetName()
  {
    return mSheetName;
  }

  public void setSheetMode(short smode)
  {
    if(mSheetMode != smode)
    {
      mSheetMode = smode;
      mLNode.setDirty();
    }
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    super.readData(in, ldFac);
    // Fields are read in the same order writeData writes them: name, code, then mode.
    mSheetName = LeafNode.readVarString(in, ldFac);
    mCode = in.readInt();
    mSheetMode = in.readShort();
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
  {
    super.writeData(out, ldFac);
    LeafNode.writeVarString(mSheetName, out, ldFac);
    out.writeInt(mCode);
    out.writeShort(mSheetMode);
  }

  public void setSheetName(String sname)
  {
    if(sname != null && !sname.equals(mSheetName))
    {
      mSheetName = sname;
      mLNode.setDirty();
    }
  }

  private String mSheetName;
  private int mCode;
  private short mSheetMode = 0;
}
