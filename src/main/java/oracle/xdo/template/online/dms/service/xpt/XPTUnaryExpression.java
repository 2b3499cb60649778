/*
 * Models a one-argument expression in the XPT formula tree: an aggregate (SUM, COUNT,
 * COUNT_DISTINCT, MAX, MIN, AVG) over an argument, or a plain FIELD read. Aggregates are not
 * computed here; evaluate looks them up in a map under the key built by getUnaryAggregationID.
 * FIELD values come either from that map or from a field view at a row index. Every evaluation
 * writes into the one result holder made in the constructor and returns that same object, so each
 * call overwrites the previous result.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

public class XPTUnaryExpression extends XPTExpression
{
    public XPTUnaryExpression(IData.FUNC_TYPE funcType, IData.TYPE argumentType, IData.TYPE resultType,
                              String formulaName, String argument)
    {
        super(funcType, argumentType, resultType, formulaName);
        // The holder is reused by every evaluate call, so a caller that keeps a result must read
        // its value before evaluating again.
        mResultExpression = new XPTValueHolder(mResultType);
        mArgument = argument;
    }

    public IValueExpression evaluate(Map<String, Object> bindingValues)
    {
        switch (mFuncType)
        {
        case SUM:
        case COUNT:
        case COUNT_DISTINCT:
        case MAX:
        case MIN:
        case AVG:
            // The aggregate is looked up precomputed under its unary aggregation ID, such as
            // "SUM_/ROWSET/ROW/AMOUNT". A missing key sets null.
            String funcKey = getUnaryAggregationID();
            Object val = bindingValues.get(funcKey);
            mResultExpression.setValue(val);
            break;
        case FIELD:
            mResultExpression.setValue(bindingValues.get(mArgument));
            break;

        default:
            // Other function types leave the holder's previous value untouched.
            break;
        }

        return mResultExpression;
    }

    public boolean isUnaryFunctor()
    {
        return true;
    }

    public boolean isUnaryAggregation()
    {
        switch (mFuncType)
        {
        case SUM:
        case COUNT:
        case COUNT_DISTINCT:
        case MAX:
        case MIN:
        case AVG:
            return true;
        default:
            return false;
        }
    }

    /**
     * With exactly one sub-aggregation, the key gets "#" and that sub-expression's hash code,
     * which keeps aggregates of different nested expressions over the same argument apart. With
     * none or several, COUNT over "/R/ID" gives "COUNT_/R/ID".
     */
    public String getUnaryAggregationID()
    {
        Set<IValueExpression> subexps = getSubAggregations();
        if (subexps.size() == 1)
        {
            IValueExpression subexp = subexps.iterator().next();
            return mFuncType.name() + "_" + mArgument + "#" + subexp.hashCode();
        }
        return mFuncType.name() + "_" + mArgument;
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        switch (mFuncType)
        {
        case FIELD:
            // Empty or null cells become NaN. For non-STRING results, string values are parsed, so
            // "12.5" becomes 12.5. An argument without a leading "/" is read as a number, so "3"
            // gives 3.0.
            if (mArgument.startsWith("/"))
            {
            IDataFieldView idf = fieldViews.get(mArgument);
            if (idf.isEmptyOrNull(index))
            {
                mResultExpression.setValue(Double.NaN);
                break;
            }
            Object objVal = idf.getValue(index);
            if (mResultType != IData.TYPE.STRING && objVal instanceof String)
                objVal = Double.parseDouble((String)objVal);
            mResultExpression.setValue(objVal);
            }
            else
            {
                //A literal is in place
                mResultExpression.setValue(Double.valueOf(mArgument));
            }
            break;
        default:
            break;

        }
        return mResultExpression;
    }
    /**
     * Replaces the argument, so the aggregation ID becomes, for example, "COUNT_position".
     */
    public void setPositionalAggregation()
    {
        mArgument = "position";
    }
}
