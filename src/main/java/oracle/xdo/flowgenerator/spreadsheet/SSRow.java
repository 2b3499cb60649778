package oracle.xdo.flowgenerator.spreadsheet;

/**
 * A table row; its row count is the number of sheet rows it takes.
 */
public class SSRow extends CellInfo
{
  @Override
  public int getDataType()
  {
    return 2;
  }
}
