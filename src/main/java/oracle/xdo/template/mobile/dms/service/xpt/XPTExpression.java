package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;

/**
 * Base of the formula nodes that compute a value: it holds the functor, the types, the argument
 * and the sub-aggregations, and the holder each evaluation returns.
 */
public abstract class XPTExpression implements IValueExpression {
    protected FUNC_TYPE mFuncType = null;
    protected TYPE mArgumentType = null;
    protected TYPE mResultType = null;
    protected String mFormulaName = null;
    protected String mArgument = null;
    protected XPTValueHolder mResultExpression = null;
    protected Set<IValueExpression> mSubAggregations = new LinkedHashSet<IValueExpression>();

    public XPTExpression(FUNC_TYPE funcType, TYPE argumentType, TYPE resultType, String formulaName) {
        mFuncType = funcType;
        mArgumentType = argumentType;
        mResultType = resultType;
        mFormulaName = formulaName;
    }

    public FUNC_TYPE getFunctorType() {
        return mFuncType;
    }

    public TYPE getResultType() {
        return mResultType;
    }

    public Object getValue() {
        return mResultExpression.getValue();
    }

    public Set<IValueExpression> getSubAggregations() {
        return mSubAggregations;
    }

    public abstract boolean isUnaryFunctor();
}
