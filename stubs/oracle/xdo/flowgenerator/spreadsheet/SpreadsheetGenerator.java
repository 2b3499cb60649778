package oracle.xdo.flowgenerator.spreadsheet;

import java.util.Vector;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafNode;

/**
 * Stand-in for the spreadsheet (XLSX) generator of the layout engine, a renderer that is not
 * rebuilt.  It has only the members the spreadsheet cells call back: it keeps the names of the
 * sheets it is asked to start, and holds every node in memory.
 */
public class SpreadsheetGenerator
{
  public void setNextSheetName(String sheetName)
  {
    mNextSheetName = sheetName;
  }

  /**
   * Starts a sheet, named sheetName, else the name set last by setNextSheetName.  The row and
   * the flags are not used here.
   */
  public void renderNewSheet(LeafNode node, String sheetName, int row, boolean flag1,
                             boolean flag2)
  {
    mSheetNames.add(sheetName != null ? sheetName : mNextSheetName);
    mNextSheetName = null;
  }

  /**
   * Returns the data loaded in memory; here it never leaves memory.
   */
  public LeafData validateLNode(LeafData data)
  {
    return data;
  }

  public String mNextSheetName;
  public Vector<String> mSheetNames = new Vector<String>();
}
