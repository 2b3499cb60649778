package oracle.xdo.flowgenerator.spreadsheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import oracle.xdo.common.log.Logger;

/**
 * Keeps the column position (x) precomputed.
 * It is easier to calculate colSpan.
 */
public class ColumnPos implements ColumnPosIntf
{
  /**
   * Shared result for a failed lookup; it is cached like any other result.
   */
  private static final ColInfo sColInfoNull = new ColInfo(-1, -1);

  /**
   * Clears the data held
   */
  @Override
  public void reset()
  {
    // Dropping mArray makes the next getNumbers() rebuild the sorted positions.
    mMap = new HashSet<Number>();
    mColInfoCache = new HashMap<Double, ColInfo>(128);
    mArray = null;
  }

  /**
   * Duplicates this ColumnPos object.
   * @return Duplciated ColumnPos object
   */
  @Override
  public ColumnPosIntf duplicate()
  {
    ColumnPos result = new ColumnPos();
    result.mMap = new HashSet<Number>();
    for(Number nm : mMap)
      result.mMap.add(nm);
    // The copy rebuilds its sorted array on first use; cached ColInfo objects are shared, since
    // they have no setters.
    result.mArray = null;
    result.mMinColumnWidth = mMinColumnWidth;
    result.mColInfoCache = new HashMap<Double, ColInfo>();
    for(Double dbl : mColInfoCache.keySet())
    {
      result.mColInfoCache.put(dbl, mColInfoCache.get(dbl));
    }
    return result;
  }

  private final float floatRound(float f)
  {
    // Rounds up to a multiple of the minimum width: with 3.0, 7.2 gives 9.0 and 6.0 stays 6.0.
    // Borders closer than one step collapse into one set entry.
    return (float) (Math.ceil(f/mMinColumnWidth)*mMinColumnWidth);
  }

  private void addFloat(float f)
  {
    // NaN and infinite borders are skipped so they never reach the rounding or the sort.
    if(Float.isNaN(f) || Float.isInfinite(f))
    {
      return;
    }

    // rounds and adds the value.
    Float fObj = new Float(floatRound(f));

    mMap.add(fObj);
  }

  /**
   * Adds the column information.
   * It does not save the information, but only saves the x positions of the
   * left and right borders, which are used to calculate the columns.
   * @param x    x position of the column
   * @param w    Column width
   * @return Column index.  Returns -1 (not used, but for compatibility).
   */
  @Override
  public int addColumn(float x, float w)
  {
    addFloat(x);
    addFloat(x+w);
    return -1;
  }

  // Same as addColumn, just defined for compatibility
  // arguments dtype and cpIndex is not used
  @Override
  public int addColumn(float x, float w, int spanCol, int dtype, int cpIndex)
  {
    return addColumn(x, w);
  }

  // Does not do anything for compatibility
  @Override
  public void setContentWidth(int idx, float width)
  {
  }

  /**
   * Calculates the arrays required for the calcColInfo to calclute.
   * @return sorted column positions
   */
  @Override
  public Number[] getNumbers()
  {
    // Built once. Columns added after the first call are not seen until reset(), so add every
    // column first.
    if(mArray == null)
    {
      int size = mMap.size();

      mArray = new Number[size];
      mMap.toArray(mArray);
      Arrays.sort(mArray);
    }

    return mArray;
  }

  /**
   * Calculates Cell column position from the coordinate and width.
   * @param x x position of the left border
   * @param width width of the cell
   */
  @Override
  public ColInfo calcColInfo(float x, float width)
  {
    // The key uses the unrounded edges: x=10, width=5 gives 10 + 15*1000 = 15010.
    Double cacheKey = new Double(x+(x+width)*1000.0);
    ColInfo cInfo = mColInfoCache.get(cacheKey);
    if(cInfo != null)
    {
      return cInfo;
    }

    Float fObj = new Float(floatRound(x));

    // Use binary search
    cInfo = sColInfoNull;
    // mArray must have been built by getNumbers() since the last reset.
    int idx = Arrays.binarySearch(mArray, fObj);
    if(idx<0)
    {
      // binarySearch returns -(insertion point)-1, so this is the index just below the insertion
      // point. For [0,3,9] and x rounded to 6, idx=-3 and res=1, the position 3.0.
      int res = -2-idx;

      // Not found: use the nearest lower position, clamped to the array.
      if(res < 0)
      {
        res = 0;
      }
      else if(res>=mArray.length)
      {
        res = mArray.length-1;
      }
      idx = res;
    }

    if(idx>=0)
    {
      int cSpan = 1;
      int n = mArray.length-1;
      float x2 = floatRound(x+width);

      // Each boundary passed by the rounded right edge widens the span. For [0,3,9,12], x=0 and
      // width=9 give cSpan 2. The last boundary closes the final column, so the span never reaches
      // past it.
      for(int i=idx+1; i<=n; i++)
      {
        if(x2 <= mArray[i].floatValue())
          break;

        if(i >= n)
          break;

        cSpan++;
      }

      cInfo = new ColInfo(idx, cSpan);
    }
    else
    {
        Logger.log(this, "ColumnPos.calcColInfo search failed.  "+
                  "idx = " + idx + ", x=" +x+", width="+width, 4);
    }

    // Cache the result
    mColInfoCache.put(cacheKey, cInfo);

    return cInfo;
  }
  
  /**
   * Calculates Cell column position from the coordinate and width.
   * @param x x position of the left border
   * @param width width of the cell
   * @param spanCell span size (including colSpan of previous cells).
   * @param dtype data type (LeafData type.  You may want to check getDataType
   *              method in class LeafData.<br>
   * @param cpIndex index of the CellProcessor.  Calls
   *                SpreadsheetGenerator.findCellProcessor method with the
   *                same name to search the index.<br>
   *                <b>May be 0 since index 0 is always used in simple 
   *                implementation!</b>
   */
  @Override
  public ColInfo calcColInfo(float x, float width, int spanCell, int dtype, int cpIndex)
  {
    return calcColInfo(x, width);
  }

  @Override
  public int getParamCount()
  {
    return 2;
  }

  @Override
  public void setMinColWidth(float minColWidth)
  {
    mMinColumnWidth = minColWidth;
  }

  @Override
  public void setDefaultColumnWidth(float defaultColumnWidth)
  {
  }
  
  /**
   * Column information object.
   */
  public static class ColInfo
  {
    private int mCol;
    private int mColCount;

    /**
     * Creates new ColInfo object.
     * @param col Column index where it starts spanning
     * @param cSpan Column span size
     */
    public ColInfo(int col, int cSpan)
    {
      mCol = col;
      mColCount = cSpan;
    }

    /**
     * Obtains Column index where it starts spanning
     */
    public int getCol()
    {
      return mCol;
    }

    /**
     * Obtains Column span size
     */
    public int getColCount()
    {
      return mColCount;
    }

    public ColInfo duplicate()
    {
      // Returns the same instance; nothing can change a ColInfo after construction.
      return this;
    }
  }

  private HashSet<Number> mMap = new HashSet<Number>();
  private Number[] mArray;
  /**
   * Must stay non-zero, because floatRound divides by it.
   */
  private float mMinColumnWidth = 3.0f;

  private HashMap<Double, ColInfo> mColInfoCache = new HashMap<Double, ColInfo>(128);
}
