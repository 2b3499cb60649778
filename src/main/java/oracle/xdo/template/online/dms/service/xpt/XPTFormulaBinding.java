/*
 * Turns one XML template node (a binding, a row or column header, a data-table column, a cell or a
 * measure item) into a description of what it shows: the data fields it reads, its sort settings
 * and label, its result type and how its value is computed. The constructor does all the work in a
 * fixed order. setBindingInfo first reads select, sort and label settings. The first formula child
 * is then inspected and its absolute field paths are collected. The value is then modelled either
 * as a tree of XPT expressions built here (when useNewFormula is false) or as an expression from
 * the business context's formula engine. The create*Expression methods recurse through function,
 * parameter, field and literal elements and share the instance fields mType and mValueExpression
 * while they build. After construction the object is only read: evaluate computes a value from a
 * map of binding values, and getType answers from the formula engine's expression when one exists.
 */
package oracle.xdo.template.online.dms.service.xpt;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.common.internal.BindingInfo;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xdo.template.online.dms.formula.impl.AggregateFunctionExpression;
import oracle.xdo.template.online.dms.util.DMSXmlUtil;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XPTFormulaBinding implements IData
{
    /**
     * Absolute field paths (text beginning with "/") read by the formula, or the select path when
     * there is no formula; the TreeSet keeps them sorted and free of duplicates, so the "first"
     * field is the alphabetically smallest.
     */
    protected Set<String> mFieldPaths = new TreeSet<String>();
    protected BusinessContext mBusinessContext = null;
    IValueExpression mValueExpression = null;
    Expression mExpression = null;
    /**
     * Set for COUNT and COUNT_DISTINCT, and for SUM, MAX or MIN over an INTEGER, LONG or BOOLEAN
     * field; in new-formula mode only COUNT and COUNTD set it.
     */
    boolean bRenderInteger = false;
    boolean bIsSimpleAggregation = false;
    String mBindingSelect = null;
    String mBindingSortOrder = null;
    boolean bIsFunctor = false;
    FUNC_TYPE mFunc_Type = null;
    boolean bIsFieldBinding = false;
    /**
     * Starts as STRING, is replaced by the type of the first bound field, and is overwritten again
     * by every literal that createLiteralExpression builds.
     */
    protected TYPE mType = TYPE.STRING;
    XMLElement mXptFormula = null;
    /**
     * The constructor appends "_" and the next value of the counter, which all instances share, so
     * bindings named "total" then "avg" become "total_1" and "avg_2".
     */
    String mFormulaName = "formulaName";
    private static int sFormulaCount = 0;
    BindingInfo mBindingInfo = null;
    /**
     * Created lazily and keyed by field text; a repeated field replaces the earlier entry.
     */
    Map<String, BindingInfo> mBindingInfoMap = null;
    String mBindingFieldLabel = null;
    boolean bHasRunningTotal = false;
    private boolean bIsLiteral = false;
    ExpressionHandler mExpressionHandler = null;

    public ExpressionHandler getExpressionHandler()
    {
        return mExpressionHandler;
    }

    public boolean isLiteral()
    {
        return bIsLiteral;
    }

    /**
     * Fills mBindingInfo, mBindingFieldLabel and mBindingInfoMap. For RowHeader or ColumnHeader
     * nodes that have a formula, it also builds an expression handler. It never sets
     * mBindingSelect, which the constructor derives afterwards.
     */
    private void setBindingInfo(XMLElement bindingContainer)
    {
        XMLElement binding = bindingContainer;
        String tag = binding.getTagName();

        //If envelope tag's not binding ie DataTableColumn
        //then find the binding under it
        if (!tag.equals("binding"))
            binding = DMSXmlUtil.getFirstChildByTagName("binding", bindingContainer);

        Element xptFormula = DMSXmlUtil.getFirstElementByTagName("formula", bindingContainer);
        if (xptFormula != null &&
            (tag.equals("RowHeader") || tag.equals("ColumnHeader")))
        {
            // A formula that fails to parse is only printed, and mExpressionHandler stays null.
            try
            {
                mExpressionHandler =
                    mBusinessContext.createExpressionHandler((XMLElement)xptFormula);
            }
            catch (FormulaException e)
            {
                e.printStackTrace();
            }
        }

        // With no binding element, only DataTableColumn, cell and MeasureItem nodes yield binding
        // data. Their field elements go into mBindingInfoMap, and a DataTableColumn also takes its
        // id and sort settings from its first DataTableField child.
        if (binding == null)
        {
            if (tag.equals("DataTableColumn") || tag.equals("cell") ||
                tag.equals("MeasureItem"))
            {
                List<XMLElement> formulaFields =
                    DMSXmlUtil.getXMLElementsByTagName("field", bindingContainer);
                updateBindingInfoMap(formulaFields);
                //For DataTableColumn, the binding info comes from its DataTableField
                if (tag.equals("DataTableColumn"))
                {
                    XMLElement df =
                        (XMLElement)DMSXmlUtil.getChildrenByTagName("DataTableField", bindingContainer).get(0);
                    String fldID = df.getText();
                    String sortOrder = df.getAttribute("sortOrder");
                    String pri = df.getAttribute("sortPriority");
                    // A missing, empty, zero or negative sortPriority becomes 1000; for example
                    // "0" or "-2" give 1000, while "3" stays 3.
                    int sortPriority = 1000;
                    if (pri != null && pri.length() > 0)
                    {
                        sortPriority = Integer.valueOf(pri);
                        if (sortPriority <= 0)
                            sortPriority = 1000;
                    }
                    mBindingInfo = new BindingInfo(fldID, sortOrder, sortPriority);
                }
            }
        }
        else
        {
            String bindingSelect = binding.getAttribute("select");
            String bindingSortOrder = binding.getAttribute("sortOrder");
            String bindingSortPriority = binding.getAttribute("sortPriority");
            //This is for Binding Field Label 
            mBindingFieldLabel = binding.getAttribute("label");
            // Same priority rule as for DataTableField: an absent value or one that is not
            // positive falls back to 1000.
            int sortPriority = 1000;
            if (bindingSortPriority != null && bindingSortPriority.length() > 0)
            {
                sortPriority = Integer.valueOf(bindingSortPriority);
                if (sortPriority <= 0)
                    sortPriority = 1000;
            }
            mBindingInfo = new BindingInfo(bindingSelect, bindingSortOrder, sortPriority);
        }
    }

    public boolean hasBindingFieldLabel()
    {
        return mBindingFieldLabel != null && mBindingFieldLabel.length() > 0;
    }

    public String getBindingFieldLabel()
    {
        return mBindingFieldLabel;
    }

    void updateBindingInfoMap(XMLElement field)
    {
        if (mBindingInfoMap == null)
        {
            mBindingInfoMap = new TreeMap<String, BindingInfo>();
        }
        String fldTxt = field.getText();
        if (fldTxt != null && fldTxt.length() > 0)
        {
            // Entries built from plain field elements carry no sort order and priority 0.
            BindingInfo bnd = new BindingInfo(fldTxt, null, 0);
            mBindingInfoMap.put(fldTxt, bnd);
        }
    }

    void updateBindingInfoMap(List<XMLElement> fields)
    {
        if (fields != null && fields.size() > 0)
        {
            for (XMLElement field : fields)
            {
                updateBindingInfoMap(field);
            }
        }
    }

    public String firstBindingField()
    {
        // Returns the first collected path in sorted order, or mBindingSelect when none was
        // collected, as happens with a position field whose text has no leading "/".
        return (mFieldPaths != null && mFieldPaths.size() > 0)?mFieldPaths.iterator().next():mBindingSelect;
    }

    /**
     * mBusinessContext must be set before setBindingInfo, which may call createExpressionHandler
     * on it. setBindingInfo must run before the type lookups and the no-formula branch, because
     * both read mBindingInfo.
     */
    public XPTFormulaBinding(XMLElement xptFormulaBindingContainer, BusinessContext businessContext,
                             String formulaName)
    {
        if (formulaName != null && formulaName.length() > 0)
            mFormulaName = formulaName;
        // Pre-increment, so the first binding created gets suffix 1.
        mFormulaName = mFormulaName + "_" + ++sFormulaCount;
        mBusinessContext = businessContext;
        setBindingInfo(xptFormulaBindingContainer);
        String tag = xptFormulaBindingContainer.getTagName();
        Map<String, TYPE> fieldTypes = businessContext.getFieldTypes();
        // Both branches take only the first direct formula child; nodes without one fall through
        // to the field-binding branch below.
        if (tag.equals("binding"))
        {
            NodeList formulaList = xptFormulaBindingContainer.getChildrenByTagName("formula");
            if (formulaList != null && formulaList.getLength() > 0)
                mXptFormula = (XMLElement)formulaList.item(0);
        }
        else
        {
            NodeList formulaList = xptFormulaBindingContainer.getChildrenByTagName("formula");
            if (formulaList != null && formulaList.getLength() > 0)
                mXptFormula = (XMLElement)formulaList.item(0);
            //else parent has no binding - do nothing or no formula/field binding
        }
        if (mXptFormula != null)
        {
            NodeList functionList = mXptFormula.getChildrenByTagName("function");
            bIsFunctor = (functionList != null && functionList.getLength() > 0);
            String runningTotalFlag = mXptFormula.getAttribute("runningTotal");
            if ("true".equals(runningTotalFlag))
                bHasRunningTotal = true;
            //Get all fields from formula tag
            NodeList flds =
                mXptFormula.getElementsByTagName("field");
            // getElementsByTagName reaches field elements at any depth, so fields nested inside
            // function parameters are collected too.
            if (flds != null && flds.getLength() > 0)
            {
                //Get all used fieldPaths except position
                for (int j = 0; j < flds.getLength(); j++)
                {
                    String fieldPath = ((XMLElement)flds.item(j)).getText();
                    //Remember - position comes as position
                    if (fieldPath != null && fieldPath.startsWith("/"))
                        mFieldPaths.add(fieldPath);
                }
                // A path missing from fieldTypes gives a null type here.
                mType = fieldTypes.get(firstBindingField());
            }
            else if (mBindingInfo != null)
            {
                mType = fieldTypes.get(mBindingInfo.getBindingSelect());
            }
            else
            {
                mType = TYPE.STRING;
            }

            // Old-formula mode builds XPT expression objects directly from the XML; otherwise the
            // business context's formula engine parses the formula.
            if (!mBusinessContext.useNewFormula())
            {
                if (bIsFunctor)
                {
                    XMLElement functor = (XMLElement)functionList.item(0);
                    mFunc_Type = XPTExpression.getFuncType(functor);
                    mValueExpression = createFunctorFormula(functor);
                    // AVG and non-aggregate functions leave this false.
                    bIsSimpleAggregation =
                            (mFunc_Type == FUNC_TYPE.COUNT || mFunc_Type == FUNC_TYPE.COUNT_DISTINCT ||
                             mFunc_Type == FUNC_TYPE.SUM ||
                             mFunc_Type == FUNC_TYPE.MAX || mFunc_Type == FUNC_TYPE.MIN);

                    if (bIsSimpleAggregation)
                        mBindingSelect = mFieldPaths.iterator().next();
                    // && binds tighter than ||, so COUNT and COUNT_DISTINCT always render as
                    // integers, while SUM, MAX and MIN do so only over INTEGER, LONG or BOOLEAN
                    // fields; for example, SUM over a DOUBLE field leaves the flag false.
                    if (mFunc_Type == FUNC_TYPE.COUNT || mFunc_Type == FUNC_TYPE.COUNT_DISTINCT ||
                        (mFunc_Type == FUNC_TYPE.SUM || mFunc_Type == FUNC_TYPE.MAX ||
                         mFunc_Type == FUNC_TYPE.MIN) &&
                        (mType == TYPE.INTEGER || mType == TYPE.LONG || mType == TYPE.BOOLEAN))
                    {
                        bRenderInteger = true;
                    }
                }
                else //Not a functor so field or literal?
                {
                    // Only a direct field child makes this a field binding; its type is looked up
                    // again from that field's own text.
                    NodeList childflds = mXptFormula.getChildrenByTagName("field");
                    if (childflds != null && childflds.getLength() > 0)
                    {
                        bIsFieldBinding = true;
                        XMLElement dataField = (XMLElement)childflds.item(0);
                        //dataField could be position field or DataTableField through DataTableColumn
                        mBindingSelect = dataField.getText();
                        mType = fieldTypes.get(mBindingSelect);
                        // mBindingSelect is assigned first, so firstBindingField falls back to
                        // this field's text when no absolute path was collected.
                        mValueExpression = new XPTUnaryExpression(FUNC_TYPE.FIELD, mType, mType, mFormulaName,
                                                                  firstBindingField());
                    }
                    else
                    {
                        // A formula with neither a function nor a field child becomes a constant
                        // if it has a literal; with none of these, mValueExpression stays null.
                        NodeList literals = mXptFormula.getChildrenByTagName("literal");
                        if (literals != null && literals.getLength() > 0)
                        {
                            XMLElement literal = (XMLElement)literals.item(0);
                            mValueExpression = createLiteralExpression(literal);
                            mFunc_Type = FUNC_TYPE.CONSTANT;
                            bIsLiteral = true;
                        }
                    }
                }
            }
            else
            {
                // A position function gets no expression handler, and the fixed name replaces the
                // numbered formula name.
                if (isPositionFunction(mXptFormula))
                {
                    mFormulaName = "position"; //constant reference
                }
                else
                {
                    try
                    {
                        mExpressionHandler = mBusinessContext.createExpressionHandler(mXptFormula);
                        mExpression = mExpressionHandler.getExpression();
                        bIsLiteral = mExpression.isConstant();
                        // A simple aggregate binds to the first collected path. A terminal that is
                        // not a constant is a single-field binding whose select is the terminal's
                        // value.
                        if (mExpression.isFunctionExpression())
                        {
                            if (mExpression.isAggregation() &&
                                ((AggregateFunctionExpression)mExpression).isSimple())
                            {
                                bIsSimpleAggregation = true;
                                mBindingSelect = mFieldPaths.iterator().next();
                                if (mExpression.getTokenType() == Token.TYPE.COUNT ||
                                    mExpression.getTokenType() == Token.TYPE.COUNTD)
                                    bRenderInteger = true;
                            }
                        }
                        else if (mExpression.isTerminal() && !mExpression.isConstant())
                        {
                            bIsFieldBinding = true;
                            mBindingSelect = mExpression.getTerminalValue();
                        }
                    }
                    catch (FormulaException e)
                    {
                        // A parse failure is only printed, and the flags keep whatever values were
                        // set before the exception.
                        e.printStackTrace();
                    }
                }
            }
        }
        else//Field Binding No formula
        {
            // mBindingSelect is still null at this point, so the select always comes from
            // mBindingInfo, filled by setBindingInfo from the binding element or the
            // DataTableField.
            if (mBindingSelect == null && mBindingInfo != null)
                mBindingSelect = mBindingInfo.getBindingSelect();
            mFieldPaths.add(mBindingSelect);
            bIsFieldBinding = true;
            // In new-formula mode the bare select path is itself parsed as an expression.
            if (mBusinessContext.useNewFormula())
            {
                try
                {
                    mExpressionHandler = mBusinessContext.createExpressionHandler(mBindingSelect);
                    mExpression = mExpressionHandler.getExpression();
                }
                catch (FormulaException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the first function element found under the formula; returns true only when its name
     * attribute is exactly "position".
     */
    private boolean isPositionFunction(XMLElement formula)
    {
        Element elem = DMSXmlUtil.getFirstElementByTagName("function", formula);
        if (elem != null && elem.getAttribute("name").equals("position"))
            return true;
        return false;
    }

    public Expression getExpression()
    {
        return mExpression;
    }

    public boolean isSimpleAggregation()
    {
        return bIsSimpleAggregation;
    }

    public boolean hasRunningTotal()
    {
        return bHasRunningTotal;
    }

    public BindingInfo getBindingInfo()
    {
        return mBindingInfo;
    }

    public IValueExpression getValueExpression()
    {
        return mValueExpression;
    }

    public String getFormulaName()
    {
        return mFormulaName;
    }

    public String getBindingSelect()
    {
        return mBindingSelect;
    }

    /**
     * The literal's type attribute, mapped through XSL2TYPE, replaces mType for the whole binding,
     * so expressions built later in the same formula use it as their argument type.
     */
    private IValueExpression createLiteralExpression(XMLElement literal)
    {
        mType = XSL2TYPE.get(literal.getAttribute("type"));
        return new XPTValueHolder(mType, mType, literal.getText());
    }

    private IValueExpression createFunctorFormula(XMLElement functor)
    {
        return createExpression(functor, mFormulaName);
    }

    /**
     * Uses the first two parameter children, in document order, as the left and right operands.
     * The argument type is the current mType and the result type is always DOUBLE.
     */
    private IValueExpression createBinaryExpression(XMLElement functor, String formulaName)
    {
        IValueExpression valueExpression = null;
        NodeList params = functor.getChildrenByTagName("parameter");
        XMLElement lhsParam = (XMLElement)params.item(0);
        XMLElement rhsParam = (XMLElement)params.item(1);
        IValueExpression lhsExpr = createParameterValueExpression(lhsParam, formulaName);
        IValueExpression rhsExpr = createParameterValueExpression(rhsParam, formulaName);
        FUNC_TYPE funcType = XPTExpression.getFuncType(functor);
        valueExpression =
                new XPTBinaryExpression(funcType, mType, TYPE.DOUBLE, lhsExpr, rhsExpr, formulaName);
        return valueExpression;
    }

    private IValueExpression createUnaryExpressionParam(XMLElement functor, String formulaName,
                                                        TYPE resType)
    {
        NodeList params = functor.getChildrenByTagName("parameter");
        XMLElement lhsParam = (XMLElement)params.item(0);
        return createParameterValueExpression(lhsParam, formulaName);
    }

    /**
     * Dispatches on the parameter's first element child. A literal becomes a value holder, a field
     * becomes a FIELD expression that reads that path as DOUBLE, and a nested function recurses
     * through createExpression. Any other tag yields null.
     */
    private IValueExpression createParameterValueExpression(XMLElement param, String formulaName)
    {
        IValueExpression valueExpression = null;
        XMLElement operand = getParameterOperand(param);
        if (operand.getTagName().equals("literal"))
        {
            valueExpression = createLiteralExpression(operand);
        }
        else if (operand.getTagName().equals("field"))
        {
            String arg = operand.getText();
            valueExpression =
                    new XPTUnaryExpression(FUNC_TYPE.FIELD, mType, TYPE.DOUBLE, formulaName, arg);
        }
        else if (operand.getTagName().equals("function"))
        {
            valueExpression = createExpression(operand, formulaName);
        }
        return valueExpression;
    }


    String getUnaryFunctorArgument(XMLElement functor)
    {
        XMLElement fieldElem = DMSXmlUtil.getFirstChildByTagName("field", functor);
        return fieldElem.getText();
    }

    // Unary Functor means SUM, COUNT etc.Aggregations
    private IValueExpression createExpression(XMLElement functor, String formulaName)
    {
        // A position function produces no expression: the binding is renamed "position" and null
        // is returned, and getType later reports this case as INTEGER.
        String functionName = functor.getAttribute("name");
        if ("position".equals(functionName))
        {
            mFormulaName = functionName;
            return null;
        }

        if (XPTExpression.isUnary(functor))
        {
            FUNC_TYPE funcType = XPTExpression.getFuncType(functor.getAttribute("name"));
            // COUNT and COUNT_DISTINCT yield INTEGER results; every other unary function yields
            // DOUBLE.
            TYPE resType =
                funcType == FUNC_TYPE.COUNT || funcType == FUNC_TYPE.COUNT_DISTINCT ? TYPE.INTEGER :
                TYPE.DOUBLE;
            // The parameter is built before mValueExpression is assigned below. Nested calls
            // assign mValueExpression too, so the outer assignment must come last to leave the
            // top-level expression in the field.
            IValueExpression paramExpr = createUnaryExpressionParam(functor, formulaName, resType);
            String argPath = getUnaryFunctorArgument(functor);
            mValueExpression =
                    new XPTUnaryExpression(funcType, mType, resType, formulaName, argPath);
            // A parameter that is not a field, that is a nested function, is registered as a
            // sub-aggregation of this expression; that also adds the sub-expression's hash code to
            // its aggregation ID.
            if (paramExpr.getFunctorType() != FUNC_TYPE.FIELD) //Must be subexpression
            {
                Set<IValueExpression> subExps = mValueExpression.getSubAggregations();
                subExps.add(paramExpr);
            }
        }
        else
        {
            // Operands are built inside this call, so this outer assignment again overwrites
            // whatever the nested calls stored.
            mValueExpression = createBinaryExpression(functor, formulaName);
        }
        return mValueExpression;
    }

    // Returns the first element child of the parameter, or null if there is none
    private static XMLElement getParameterOperand(XMLElement param)
    {
        NodeList li = param.getChildNodes();
        XMLElement operand = null;
        if (li != null)
        {
            for (int i = 0; i < li.getLength(); i++)
            {
                if (li.item(i) instanceof Element)
                {
                    operand = (XMLElement)li.item(i);
                    break;
                }
            }
        }
        return operand;
    }


    /**
     * Delegates to the expression built in old-formula mode. In new-formula mode, and for a
     * position function, mValueExpression is null.
     */
    public IValueExpression evaluate(Map<String, Object> bindingValues)
    {
        return mValueExpression.evaluate(bindingValues);
    }

    public Set<String> getUsedDataFields()
    {
        return mFieldPaths;
    }

    public boolean isFunctor()
    {
        return bIsFunctor;
    }

    public boolean isFieldBinding()
    {
        return bIsFieldBinding;
    }

    public TYPE getType()
    {
        // In new-formula mode with a handler, the engine's data type is mapped: NUMBER and DOUBLE
        // both give DOUBLE, and any type not listed gives STRING. Otherwise a functor reports its
        // expression's result type, or INTEGER when no expression exists (position), and anything
        // else reports mType.
        if (mBusinessContext.useNewFormula())
        {
            if (mExpressionHandler != null)
            {
                Expression expr = mExpressionHandler.getExpression();
                ExpressionContext.DATA_TYPE ty =
                    expr.getDataType();
                switch (ty)
                {
                case DATE:
                    return TYPE.DATE;
                case DOUBLE:
                    return TYPE.DOUBLE;
                case NUMBER:
                    return TYPE.DOUBLE;
                case INTEGER:
                    return TYPE.INTEGER;
                case LONG:
                    return TYPE.LONG;
                default:
                    return TYPE.STRING;
                }
            }
        }
        if (bIsFunctor)
        {
            return mValueExpression == null ? TYPE.INTEGER : mValueExpression.getResultType();
        }
        else
        {
            return mType;
        }
    }

    public FUNC_TYPE getFuncType()
    {
        return mFunc_Type;
    }

    /**
     * Both view-index accessors go through mBindingInfo, so they need a node that produced
     * BindingInfo.
     */
    public void setViewFieldIndex(int viewFieldIndex)
    {
        mBindingInfo.setViewFieldIndex(viewFieldIndex);
    }

    public int getViewFieldIndex()
    {
        return mBindingInfo.getViewFieldIndex();
    }

    public boolean renderInteger()
    {
        return bRenderInteger;
    }

}
