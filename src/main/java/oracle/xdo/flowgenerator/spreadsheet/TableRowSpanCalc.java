/*
 * Follows, per table column, the cell that is still spanning down rows, and uses it to size each
 * table row in sheet rows. Callers register a cell in its column with updateCell, then call
 * updateRow once per row. updateRow works out the row's height, grows the spanning cells' row
 * counts to match, counts their remaining spans down, and frees a column when its span runs out.
 * mSpanToRow is scratch state rebuilt on each updateRow call.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import oracle.xdo.common.log.Logger;

public class TableRowSpanCalc
{
  public TableRowSpanCalc(int noOfCol)
  {
    mCols = new RowSpanInfo[noOfCol];
    for(int i=0; i<mCols.length; i++)
      mCols[i] = new RowSpanInfo();
  }

  /**
   * An out-of-range column is logged and ignored. A column still holding a cell is logged and then
   * overwritten.
   */
  public void updateCell(int tblColNo, SSCell cell)
  {
    if(tblColNo < 0 || tblColNo >= mCols.length)
    {
      Logger.log(this, "updateCell: tblColNo="+ tblColNo +
                 " (expected between 0 .. "+(mCols.length-1)+").", 5);
      return;
    }
    RowSpanInfo rsi = mCols[tblColNo];
    if(rsi.mCell != null)
    {
      Logger.log(this, "updateCell: mCell is not null for col " + tblColNo + ".",
                 5);
    }

    rsi.mCell = cell;
    rsi.mRowSpanInit = rsi.mRowSpanCount = cell.getRowSpan();
    rsi.mRowCount = cell.getRowCount();
  }

  // Updates the row.
  // @return maximum remaining row span count
  public int updateRow(SpreadsheetGenerator gen, SSRow row)
  {
    int maxSpanRow = 0;
    mHasSpanRow = false;
    mSpanToRow.reset();
    // Index 1 holds the height for cells ending in this row, seeded with the row's own count. For
    // example, a row count of 1 and an ending cell needing 3 rows gives 3.
    mSpanToRow.setVal(1, row.getRowCount());
    for(int i=0; i<mCols.length; i++)
    {
      RowSpanInfo rsi = mCols[i];
      if(rsi.mCell != null && rsi.mRowSpanCount>=0)
      {
        int span = rsi.mRowSpanCount;
        int rowCount = rsi.mRowCount;
        if(mSpanToRow.getVal(span)<rowCount)
          mSpanToRow.setVal(span, Math.max(span, rowCount));
      }
    }
    int rowRowCount = mSpanToRow.getVal(1);
    if(rowRowCount <= 0)
      rowRowCount = 1;  // Default to 1
    row.setRowCount(rowRowCount);
    for(int i=0; i<mCols.length; i++)
    {
      RowSpanInfo rsi = mCols[i];
      if(rsi.mCell != null && rsi.mRowSpanCount>=0)
      {
        int diff = 0;
        // On a cell's first row, one of the row's sheet rows is already counted, so only
        // rowRowCount-1 are added; on later rows all of them are added. For example, a height of 3
        // adds 2 on the first row, then 3.
        if(rsi.mRowSpanCount < rsi.mRowSpanInit)
        {
          // Add rowRowCount number of rows to be added.
          diff = rowRowCount;
        }
        else
          diff = rowRowCount-1;
        if(diff > 0)
        {
          mHasSpanRow = true;
          // Work on the node returned by validateLNode and keep it, so later rows update the same
          // instance.
          rsi.mCell = (SSCell) gen.validateLNode(rsi.mCell);
          // Add the extra rows to the cell once it is loaded to memory.
          int newRowCount = rsi.mCell.getRowRowCount()+diff;
          rsi.mCell.setRowRowCount(newRowCount);
          
          if(rsi.mRowSpanInit > 1 && rsi.mCell.getRowSpan() < newRowCount)
            rsi.mCell.setRowSpan(newRowCount); // adjust the row-span value
        }
        rsi.mRowCount -= rowRowCount;
        if(rsi.mRowSpanCount > maxSpanRow)
          maxSpanRow = rsi.mRowSpanCount;
        // For a cell with rows still to span, a negative remainder is clamped to 0.
        if(rsi.mRowCount < 0 && rsi.mRowSpanCount>1)
        {
          rsi.mRowCount = 0;
        }
        rsi.mRowSpanCount--;
        if(rsi.mRowSpanCount <= 0)
        {
          rsi.reset();
        }
      }
    }
    return maxSpanRow;
  }

  public boolean getHasSpanRow()
  {
    return mHasSpanRow;
  }

  /**
   * Largest remaining span among occupied columns, or 0 when none is occupied.
   */
  public int getUnusedRowSpanCount()
  {
    int unusedRowSpanCount = 0;
    for(int i=0; i<mCols.length; i++)
    {
      RowSpanInfo rsi = mCols[i];
      if(rsi.mCell != null)
      {
        unusedRowSpanCount = Math.max(unusedRowSpanCount, rsi.mRowSpanCount);
      }
    }
    
    return unusedRowSpanCount;
  }

  static class RowSpanInfo
  {
    SSCell mCell;
    // Number of spanning rows initially
    int mRowSpanInit = -1;
    /**
     * A value of -1 in these counters marks an unused column, matching reset.
     */
    int mRowSpanCount = -1;
    int mRowCount = -1;

    public void reset()
    {
      mCell = null;
      mRowSpanInit = -1;
      mRowSpanCount = -1;
      mRowCount = -1;
    }
  }

  /**
   * Growable int array whose unset slots read as the default. getVal past the end returns the
   * default without growing, but still raises maxIndex.
   */
  public static class IntArray
  {
    public IntArray(int defVal)
    {
      mDefVal = defVal;
      reset();
    }

    public int getVal(int idx)
    {
      if(mMaxIdx < idx)
        mMaxIdx = idx;
      if(mData.length <= idx)
        return mDefVal;
      return mData[idx];
    }

    public void setVal(int idx, int val)
    {
      if(mMaxIdx < idx)
        mMaxIdx = idx;
      if(mData.length <= idx)
      {
        int lng = mData.length;
        // Below 8192 the length doubles, for example from 8 to 32 for index 20. From 8192 up it
        // rounds to the next multiple of 8192, for example 16384 for index 10000.
        if(idx < 8192)
        {
          // Double until large enough
          while(lng <= idx)
          {
            lng *= 2;            
          }
        }
        else
        {
          // Align to 8K blocks
          lng = (idx/8192+1)*8192;
        }
        
        int[] newData = new int[lng];
        int i;
        
        for(i=0; i<mData.length; i++)
          newData[i] = mData[i];
        
        for(i=mData.length; i<newData.length; i++)
          newData[i] = mDefVal;
        mData = newData;
      }
      mData[idx] = val;              
    }

    public void reset()
    {
      mMaxIdx = -1;
      for(int i=0; i<mData.length; i++)
        mData[i] = mDefVal;
    }

    public int maxIndex()
    {
      return mMaxIdx;
    }

    private int[] mData = new int[8];
    private int mMaxIdx;
    private int mDefVal;
  }

  private RowSpanInfo[] mCols;
  private IntArray mSpanToRow = new IntArray(-1);
  private boolean mHasSpanRow = false;
}
