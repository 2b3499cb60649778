package oracle.xdo.template.online.dms.service.xpt;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xml.parser.v2.XMLElement;

/**
 * Base of the formula nodes that compute a value: it holds the functor, the result type, the
 * argument and the sub-aggregations, and the holder each evaluation returns. The argument type and
 * formula name that the subclasses pass are read by nothing and not kept.
 */
public abstract class XPTExpression implements IValueExpression
{
    protected FUNC_TYPE mFuncType = null;
    protected TYPE mResultType = null;
    protected String mArgument = null;
    protected XPTValueHolder mResultExpression = null;
    protected Set<IValueExpression> mSubAggregations = new LinkedHashSet<IValueExpression>();

    public XPTExpression(FUNC_TYPE funcType, TYPE argumentType, TYPE resultType, String formulaName)
    {
        mFuncType = funcType;
        mResultType = resultType;
    }

    /**
     * The functor named by a layout function element, or null when the name is none, such as
     * "position".
     */
    public static FUNC_TYPE getFuncType(XMLElement functor)
    {
        return getFuncType(functor.getAttribute("name"));
    }

    public static FUNC_TYPE getFuncType(String name)
    {
        try
        {
            return FUNC_TYPE.valueOf(name.toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /**
     * True when the function element names one of the six aggregates.
     */
    public static boolean isUnary(XMLElement functor)
    {
        return EnumSet.range(FUNC_TYPE.SUM, FUNC_TYPE.AVG).contains(getFuncType(functor));
    }

    public FUNC_TYPE getFunctorType()
    {
        return mFuncType;
    }

    public TYPE getResultType()
    {
        return mResultType;
    }

    public Object getValue()
    {
        return mResultExpression.getValue();
    }

    public Set<IValueExpression> getSubAggregations()
    {
        return mSubAggregations;
    }
}
