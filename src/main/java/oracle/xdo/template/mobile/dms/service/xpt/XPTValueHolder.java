/*
 * A constant node of a formula tree that carries a typed value; evaluating it in either form
 * returns the holder itself, so its value is whatever setValue stored last.
 */
package oracle.xdo.template.mobile.dms.service.xpt;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.mobile.dms.common.internal.IDataFieldView;
import oracle.xdo.template.mobile.dms.common.internal.IValueExpression;

/**
 * A constant node: the result value an expression hands back.
 */
public class XPTValueHolder implements IValueExpression {
    TYPE mResultType = null;
    /**
     * Null until setValue is called.
     */
    Object mValue = null;

    public XPTValueHolder(TYPE resultType) {
        mResultType = resultType;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public TYPE getResultType() {
        return mResultType;
    }

    public FUNC_TYPE getFunctorType() {
        return FUNC_TYPE.CONSTANT;
    }

    /**
     * A constant is not an aggregate, so it has no cache key.
     */
    public String getUnaryAggregationID() {
        return null;
    }

    public boolean isUnaryAggregation() {
        return false;
    }

    /**
     * An empty set that cannot be added to, unlike the live set of XPTExpression.
     */
    public Set<IValueExpression> getSubAggregations() {
        return Collections.emptySet();
    }

    public IValueExpression evaluate(Map<String, Object> bindingValues) {
        return this;
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index) {
        return this;
    }
}
