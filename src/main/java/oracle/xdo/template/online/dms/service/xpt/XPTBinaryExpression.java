/*
 * The constructor gathers the aggregates under both operands into the inherited sub-aggregation
 * set. Either evaluate asks each operand for its value, turns it into a double and writes the
 * operator's result into the one holder this node owns, then returns that holder. The holder is
 * reused, so the next evaluation of the same node overwrites a result already returned.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;

import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * An arithmetic operator (ADD, SUBTRACT, MULTIPLY or DIVIDE) over two nodes, e.g.
 * SUM(amount)/COUNT(amount). A missing operand value counts as NaN.
 */
public class XPTBinaryExpression extends XPTExpression
{
    IValueExpression mLhs = null;
    IValueExpression mRhs = null;

    public XPTBinaryExpression(FUNC_TYPE funcType, TYPE argumentType, TYPE resultType,
                               IValueExpression lhs, IValueExpression rhs, String formulaName)
    {
        super(funcType, argumentType, resultType, formulaName);
        mResultExpression = new XPTValueHolder(resultType);
        mLhs = lhs;
        mRhs = rhs;
        // The aggregates of both operands, at any depth, are the ones the aggregator must fill
        addSubAggregations(lhs);
        addSubAggregations(rhs);
    }

    /**
     * An aggregate operand is added itself, and any other operand adds its already collected
     * aggregates, so nested trees flatten. The LinkedHashSet keeps them in first-seen order and
     * skips an element already present.
     */
    private void addSubAggregations(IValueExpression operand)
    {
        if (operand.isUnaryAggregation())
            mSubAggregations.add(operand);
        else
            mSubAggregations.addAll(operand.getSubAggregations());
    }

    public IValueExpression evaluate(Map<String, Object> bindingValues)
    {
        // The left operand is evaluated and read before the right one.
        double lhs = toDouble(mLhs.evaluate(bindingValues).getValue());
        double rhs = toDouble(mRhs.evaluate(bindingValues).getValue());
        return apply(lhs, rhs);
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        double lhs = toDouble(mLhs.evaluate(fieldViews, index).getValue());
        double rhs = toDouble(mRhs.evaluate(fieldViews, index).getValue());
        return apply(lhs, rhs);
    }

    private IValueExpression apply(double lhs, double rhs)
    {
        // DIVIDE on 10 and 4 stores 2.5, and 10/0 stores Infinity. Any other functor leaves the
        // holder's previous value in place.
        switch (mFuncType)
        {
        case ADD:
            mResultExpression.setValue(lhs + rhs);
            break;
        case SUBTRACT:
            mResultExpression.setValue(lhs - rhs);
            break;
        case MULTIPLY:
            mResultExpression.setValue(lhs * rhs);
            break;
        case DIVIDE:
            mResultExpression.setValue(lhs / rhs);
            break;
        default:
            break;
        }
        return mResultExpression;
    }

    private static double toDouble(Object value)
    {
        // A null operand becomes NaN, so the whole result is NaN. A value that is not a Number
        // throws ClassCastException.
        return value == null? Double.NaN: ((Number)value).doubleValue();
    }

    /**
     * A binary node is not an aggregate, so it has no cache key.
     */
    public String getUnaryAggregationID()
    {
        return null;
    }

    public boolean isUnaryAggregation()
    {
        return false;
    }
}
