/*
 * In-memory column for the tests that serves both view interfaces from one varargs array, whose
 * length is the row count.
 */
package oracle.xdo.template.online.dms.common.internal;

import oracle.xdo.template.online.dms.common.IData;

/**
 * A column held in an array for the tests; a null cell is empty.
 */
public class ListFieldView implements IDataFieldView, IExpressionFieldView
{
  final IData.TYPE mType;
  final Object[] mValues;
  /**
   * Read through isPositional; tests set it directly to change how a row list is applied.
   */
  boolean bPositional = false;

  /**
   * The type may be null, as for the mixed expression column in DataAggregatorTest.
   */
  public ListFieldView(IData.TYPE type, Object... values)
  {
    mType = type;
    mValues = values;
  }

  public IData.TYPE getType() { return mType; }
  public int size() { return mValues.length; }
  public boolean isEmptyOrNull(int index) { return mValues[index] == null; }
  /**
   * The numeric getters cast the cell to Number, so a null cell throws NullPointerException and a
   * string cell throws ClassCastException.
   */
  public double getDoubleValue(int index) { return ((Number)mValues[index]).doubleValue(); }
  public int getIntValue(int index) { return ((Number)mValues[index]).intValue(); }
  public long getLongValue(int index) { return ((Number)mValues[index]).longValue(); }
  public Object getValue(int index) { return mValues[index]; }
  public boolean isPositional() { return bPositional; }
}
