package oracle.xdo.template.mobile.dms.common.internal;

import java.util.Map;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.IData;

/**
 * A node of a formula tree: an aggregate, a field or a constant.
 */
public interface IValueExpression extends IData {
  FUNC_TYPE getFunctorType();

  /**
   * The key under which the value of an aggregate is cached and bound, e.g. "SUM_/r/amt".
   */
  String getUnaryAggregationID();

  boolean isUnaryAggregation();

  /**
   * The aggregates this node is made of; the set is live, so a builder may add to it.
   */
  Set<IValueExpression> getSubAggregations();

  /**
   * Evaluates with the aggregate and field values bound under their keys.
   */
  IValueExpression evaluate(Map<String, Object> bindingValues);

  /**
   * Evaluates at one row of the field views, keyed by field path.
   */
  IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index);

  TYPE getResultType();

  Object getValue();
}
