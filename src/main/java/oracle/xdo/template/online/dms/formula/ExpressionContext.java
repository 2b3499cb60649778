package oracle.xdo.template.online.dms.formula;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;

/**
 * The fields that formulas are built and evaluated against: their types and their columns,
 * both keyed by field path.
 */
public class ExpressionContext
{
  /** The data type of a formula node; NUMBER is the result of arithmetic and of aggregates. */
  public enum DATA_TYPE { STRING, NUMBER, DOUBLE, INTEGER, LONG, BOOLEAN, DATE }

  Map<String, IData.TYPE> mFieldTypes = null;
  Map<String, IDataFieldView> mFieldViews = null;

  public ExpressionContext(Map<String, IData.TYPE> fieldTypes, Map<String, IDataFieldView> fieldViews)
  {
    mFieldTypes = fieldTypes;
    mFieldViews = fieldViews;
  }
}
