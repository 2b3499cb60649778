package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;

/**
 * Base of the formula nodes that compute a value: it holds the functor, the result type, the
 * argument and the sub-aggregations, and the holder each evaluation returns. The argument type and
 * formula name that the subclasses pass are read by nothing and not kept.
 */
public abstract class XPTExpression implements IValueExpression {
    protected FUNC_TYPE mFuncType = null;
    protected TYPE mResultType = null;
    protected String mArgument = null;
    protected XPTValueHolder mResultExpression = null;
    protected Set<IValueExpression> mSubAggregations = new LinkedHashSet<IValueExpression>();

    public XPTExpression(FUNC_TYPE funcType, TYPE argumentType, TYPE resultType, String formulaName) {
        mFuncType = funcType;
        mResultType = resultType;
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
