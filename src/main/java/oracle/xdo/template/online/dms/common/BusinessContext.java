package oracle.xdo.template.online.dms.common;

import java.util.Map;

import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.formula.ExpressionContext;
import oracle.xdo.template.online.dms.formula.ExpressionHandler;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xml.parser.v2.XMLElement;

/**
 * The data a formula binding is built against: the type of each field path, the column view of
 * each field for the formula engine, and which of the two formula paths is used.
 */
public class BusinessContext implements IData
{
  Map<String, TYPE> mFieldTypes = null;
  boolean bUseNewFormula = false;
  ExpressionContext mExpressionContext = null;

  /**
   * @param fieldTypes the type of each field, keyed by its path such as "/ROWSET/ROW/AMOUNT"
   * @param fieldViews the column of each field, keyed the same way
   * @param useNewFormula true to build formulas with the expression handler
   */
  public BusinessContext(Map<String, TYPE> fieldTypes, Map<String, IDataFieldView> fieldViews,
                         boolean useNewFormula)
  {
    mFieldTypes = fieldTypes;
    bUseNewFormula = useNewFormula;
    mExpressionContext = new ExpressionContext(fieldTypes, fieldViews);
  }

  public Map<String, TYPE> getFieldTypes()
  {
    return mFieldTypes;
  }

  public boolean useNewFormula()
  {
    return bUseNewFormula;
  }

  public ExpressionHandler createExpressionHandler(XMLElement formula) throws FormulaException
  {
    return new ExpressionHandler(formula, mExpressionContext);
  }

  public ExpressionHandler createExpressionHandler(String fieldPath) throws FormulaException
  {
    return new ExpressionHandler(fieldPath, mExpressionContext);
  }
}
