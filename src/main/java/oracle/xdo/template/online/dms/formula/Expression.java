package oracle.xdo.template.online.dms.formula;

import java.util.List;

/**
 * A node of a formula: a field or literal terminal, or a function over argument nodes.
 */
public class Expression
{
  protected Token.TYPE mTokenType = null;
  protected ExpressionContext.DATA_TYPE mDataType = null;
  protected String mTerminalValue = null;
  protected List<Expression> mArguments = null;
  protected EvaluationContext mEvaluationContext = null;

  /**
   * @param terminalValue the field path or literal text of a terminal
   * @param arguments the arguments of a function, null for a terminal
   */
  public Expression(Token.TYPE tokenType, ExpressionContext.DATA_TYPE dataType,
                    String terminalValue, List<Expression> arguments, ExpressionContext context)
  {
    mTokenType = tokenType;
    mDataType = dataType;
    mTerminalValue = terminalValue;
    mArguments = arguments;
    mEvaluationContext = new EvaluationContext(this, context);
  }

  public EvaluationContext getEvaluationContext()
  {
    return mEvaluationContext;
  }

  public boolean isTerminal()
  {
    return mArguments == null;
  }

  public boolean isConstant()
  {
    return mTokenType == Token.TYPE.LITERAL;
  }

  public boolean isFunctionExpression()
  {
    return !isTerminal();
  }

  public boolean isAggregation()
  {
    return false;
  }

  public String getTerminalValue()
  {
    return mTerminalValue;
  }

  public Token.TYPE getTokenType()
  {
    return mTokenType;
  }

  public ExpressionContext.DATA_TYPE getDataType()
  {
    return mDataType;
  }
}
