package oracle.xdo.template.online.dms.common.internal;

import oracle.xdo.template.online.dms.common.IData;

/**
 * One column of data rows, read by row index.
 */
public interface IDataFieldView
{
  IData.TYPE getType();

  int size();

  boolean isEmptyOrNull(int index);

  double getDoubleValue(int index);

  int getIntValue(int index);

  long getLongValue(int index);

  Object getValue(int index);
}
