package oracle.xdo.flowgenerator.spreadsheet;

import java.util.ArrayList;

import oracle.xdo.common.log.Logger;

/**
 * To check if a new cell to be added will write to a region already
 * written by another cell.
 * It is also to deterimine a new cell for a write to a region previously
 * written by some other cell exists.
 */
public class CheckCells
{
  public CheckCells()
  {
  }

  /**
   * Adds a new cell.
   * At the same time, it checks if this cell writes to an area occupied by
   * another cell already.
   *
   * @param col column position
   * @param row row position
   * @param span Column span
   * @param rowSpan Row span
   */
  public void addCell(int col, int row, int span, int rowSpan)
  {
    // End column and row are inclusive, so col 2 with span 3 covers columns 2 to 4.
    MyCell mycell = new MyCell(col, row, col+span-1, row+rowSpan-1);
    for(int i=0; i<mCells.size(); i++)
    {
      if(mCells.get(i).intersect(mycell))
      {
        Logger.log(this, mycell + " already occupied by " + i + ":" +
                   mCells.get(i).toString(), 5);
        // An overlap is only logged, and only the first one found; the cell is still added below.
        break;
      }
    }
    mCells.add(mycell);
  }

  public void clear()
  {
    mCells = new ArrayList<MyCell>();
  }

  /**
   * The cells added to this instance since it was made or last cleared.
   */
  private ArrayList<MyCell> mCells = new ArrayList<MyCell>();

  static class MyCell
  {
    public MyCell(int col1, int row1, int col2, int row2)
    {
      mCol1 = col1;
      mCol2 = col2;
      mRow1 = row1;
      mRow2 = row2;
    }

    /**
     * Reports a hit only when cell2's top-left or bottom-right corner lies inside this cell.
     */
    private boolean intersect(MyCell cell2)
    {
      // Simplified version (check two points only)
      if((mCol1 <= cell2.mCol1 && cell2.mCol1 <= mCol2 &&
          mRow1 <= cell2.mRow1 && cell2.mRow1 <= mRow2) ||
         (mCol1 <= cell2.mCol2 && cell2.mCol2 <= mCol2 &&
          mRow1 <= cell2.mRow2 && cell2.mRow2 <= mRow2))
        return true;
      return false;
    }

    @Override
    public String toString()
    {
      return String.format("col=%d-%d, row=%d-%d",
                           mCol1, mCol2, mRow1, mRow2);
    }

    int mCol1, mCol2, mRow1, mRow2;
  }
}
