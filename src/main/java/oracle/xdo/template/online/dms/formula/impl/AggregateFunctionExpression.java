package oracle.xdo.template.online.dms.formula.impl;

import java.util.List;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.Token;

/**
 * An aggregate function over one argument, such as SUM or COUNTD.
 */
public class AggregateFunctionExpression extends Expression
{
  IData.FUNC_TYPE mFuncType = null;

  public AggregateFunctionExpression(IData.FUNC_TYPE funcType, Token.TYPE tokenType,
                                     ExpressionContext.DATA_TYPE dataType,
                                     List<Expression> arguments, ExpressionContext context)
  {
    super(tokenType, dataType, null, arguments, context);
    mFuncType = funcType;
  }

  public boolean isAggregation()
  {
    return true;
  }

  /**
   * Simple means the argument is a single field, so the aggregate can be computed straight from
   * its column.
   */
  public boolean isSimple()
  {
    Expression arg = getArgument();
    return arg.isTerminal() && !arg.isConstant();
  }

  public Expression getArgument()
  {
    return mArguments.get(0);
  }

  public IData.FUNC_TYPE getFuncType()
  {
    return mFuncType;
  }
}
