package oracle.xdo.template.online.dms.formula;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;
import oracle.xdo.template.online.dms.service.xpt.XPTUnaryExpression;

/**
 * Evaluates one formula node against the columns of its expression context.
 */
public class EvaluationContext
{
  Expression mExpression = null;
  ExpressionContext mContext = null;

  EvaluationContext(Expression expression, ExpressionContext context)
  {
    mExpression = expression;
    mContext = context;
  }

  /**
   * Computes every simple aggregate in the formula over the given rows (all rows when null) and
   * puts it into the cache under its unary aggregation ID, e.g. "SUM_/ROWSET/ROW/AMOUNT", the key
   * the value expressions read.
   * @return the cache
   */
  public Map<String, Number> calculateSimpleAggregations(List<Integer> rows, Map<String, Number> cache)
    throws FormulaException
  {
    calculate(mExpression, rows, cache);
    return cache;
  }

  private void calculate(Expression expr, List<Integer> rows, Map<String, Number> cache)
    throws FormulaException
  {
    if (expr.isAggregation() && ((AggregateFunctionExpression)expr).isSimple())
    {
      AggregateFunctionExpression aggr = (AggregateFunctionExpression)expr;
      String field = aggr.getArgument().getTerminalValue();
      IDataFieldView view = mContext.mFieldViews.get(field);
      if (view == null)
        throw new FormulaException(ResourcesKeys.EVAL_ERROR, aggr.getTokenType().name(), field);
      IValueExpression valExpr =
        new XPTUnaryExpression(aggr.getFuncType(), view.getType(), view.getType(), null, field);
      DataAggregator aggregator = new DataAggregator(Collections.singletonList(valExpr));
      Object value = DataAggregator.evaluate(aggregator.getOperator(0), view, rows, null);
      cache.put(valExpr.getUnaryAggregationID(), (Number)value);
    }
    else if (!expr.isTerminal())
    {
      for (Expression arg : expr.mArguments)
        calculate(arg, rows, cache);
    }
  }
}
