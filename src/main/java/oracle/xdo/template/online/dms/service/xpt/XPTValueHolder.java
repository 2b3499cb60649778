/*
 * A constant node. Both evaluate methods return the holder itself, unchanged. The literal
 * constructor parses the text by the result type, while setValue lets an expression reuse one
 * holder for each result it computes. A holder never has sub-aggregations or an aggregation ID.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;

/**
 * A constant node: a layout literal, or the result value an expression hands back.
 */
public class XPTValueHolder implements IValueExpression
{
    TYPE mResultType = null;
    Object mValue = null;

    public XPTValueHolder(TYPE resultType)
    {
        mResultType = resultType;
    }

    /**
     * A literal; its text is read as the result type, e.g. "2" as a DOUBLE gives 2.0. Other types
     * keep the text.
     */
    public XPTValueHolder(TYPE argumentType, TYPE resultType, String literalText)
    {
        this(resultType);
        // "2" as an INTEGER gives 2. Text that is not a number throws NumberFormatException for
        // the numeric types. BOOLEAN is true only for "true" in any case, and anything else gives
        // false.
        if (resultType == TYPE.DOUBLE)
            mValue = Double.valueOf(literalText);
        else if (resultType == TYPE.INTEGER)
            mValue = Integer.valueOf(literalText);
        else if (resultType == TYPE.LONG)
            mValue = Long.valueOf(literalText);
        else if (resultType == TYPE.BOOLEAN)
            mValue = Boolean.valueOf(literalText);
        else
            mValue = literalText;
    }

    public void setValue(Object value)
    {
        mValue = value;
    }

    public Object getValue()
    {
        return mValue;
    }

    public TYPE getResultType()
    {
        return mResultType;
    }

    public FUNC_TYPE getFunctorType()
    {
        return FUNC_TYPE.CONSTANT;
    }

    public String getUnaryAggregationID()
    {
        return null;
    }

    public boolean isUnaryAggregation()
    {
        return false;
    }

    public Set<IValueExpression> getSubAggregations()
    {
        // The set is empty and cannot be changed, unlike the live set of XPTExpression.
        return Collections.emptySet();
    }

    public IValueExpression evaluate(Map<String, Object> bindingValues)
    {
        // Returning the holder lets the caller read getValue whenever it needs the value.
        return this;
    }

    public IValueExpression evaluate(Map<String, IDataFieldView> fieldViews, int index)
    {
        return this;
    }
}
