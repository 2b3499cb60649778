package oracle.xdo.flowgenerator.spreadsheet;

/**
 * Works out spreadsheet columns from the x positions and widths of the cells.  All columns are
 * added first; getNumbers() then fixes the column borders that calcColInfo looks up.
 */
public interface ColumnPosIntf
{
  public void reset();

  public ColumnPosIntf duplicate();

  public int addColumn(float x, float w);

  public int addColumn(float x, float w, int spanCol, int dtype, int cpIndex);

  public void setContentWidth(int idx, float width);

  public Number[] getNumbers();

  public ColumnPos.ColInfo calcColInfo(float x, float width);

  public ColumnPos.ColInfo calcColInfo(float x, float width, int spanCell, int dtype,
                                       int cpIndex);

  /**
   * @return how many of the arguments of addColumn and calcColInfo are used
   */
  public int getParamCount();

  public void setMinColWidth(float minColWidth);

  public void setDefaultColumnWidth(float defaultColumnWidth);
}
