/*
 * Tests DataAggregator, which builds one operator per value expression and evaluates each operator
 * over an in-memory column view. A null row list means every row, and a list of indexes limits
 * evaluation to those rows. Simple aggregates are stored under keys of function name, underscore
 * and field path. Binary formulas read those stored values, so each sub-aggregate is evaluated
 * before evaluateBinaryOperator is called. populateCachedAggregates fills mCachedValues for
 * formulas parsed through a BusinessContext.
 */
package oracle.xdo.template.online.dms.common.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData.FUNC_TYPE;
import oracle.xdo.template.online.dms.common.IData.TYPE;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.service.xpt.XPTBinaryExpression;
import oracle.xdo.template.online.dms.service.xpt.XPTUnaryExpression;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;

public class DataAggregatorTest
{
  static final String A = "/ROWSET/ROW/A";
  static final String B = "/ROWSET/ROW/B";

  /**
   * Builds a one-argument aggregate of func over the column at field, typed double in and out.
   */
  static XPTUnaryExpression unary(FUNC_TYPE func, String field)
  {
    return new XPTUnaryExpression(func, TYPE.DOUBLE, TYPE.DOUBLE, "f", field);
  }

  /**
   * Evaluates operators 0 to count-1 against the same view and rows, so the array follows the
   * order of the expressions given to the constructor.
   */
  static Object[] all(DataAggregator da, int count, IDataFieldView view, List<Integer> rows)
  {
    Object[] values = new Object[count];
    for (int i = 0; i < count; i++)
      values[i] = DataAggregator.evaluate(da.getOperator(i), view, rows, null);
    return values;
  }

  @Test
  public void aggregatesAllRowsAndListedRowsSkippingEmptyCells()
  {
    // Cells 4, empty, 2, 4, 6; the empty cell is skipped, so SUM 16, COUNT 4, distinct values {2,
    // 4, 6} give 3, AVG 16 / 4 = 4, MIN 2 and MAX 6.
    ListFieldView view = new ListFieldView(TYPE.DOUBLE, 4.0, null, 2.0, 4.0, 6.0);
    List<IValueExpression> exprs = List.of(unary(FUNC_TYPE.SUM, A), unary(FUNC_TYPE.COUNT, A),
      unary(FUNC_TYPE.COUNT_DISTINCT, A), unary(FUNC_TYPE.AVG, A), unary(FUNC_TYPE.MIN, A),
      unary(FUNC_TYPE.MAX, A));
    DataAggregator da = new DataAggregator(exprs);

    Object[] expected = { 16.0, 4.0, 3.0, 4.0, 2.0, 6.0 };
    assertEquals(List.of(expected), List.of(all(da, 6, view, null)));
    // Rows 1 to 3 hold empty, 2 and 4, giving SUM 6, COUNT 2, distinct 2, AVG 3, MIN 2 and MAX 4.
    expected = new Object[] { 6.0, 2.0, 2.0, 3.0, 2.0, 4.0 };
    assertEquals(List.of(expected), List.of(all(da, 6, view, List.of(1, 2, 3))));
    // Each value counts once in Max and Min too
    assertEquals(2, da.getOperator(5).getCount());
    assertTrue(DataAggregator.isCountFunctor(da.getOperator(1)));
  }

  @Test
  public void emptyCellsAfterAZeroTotalKeepIt()
  {
    DataAggregator da = new DataAggregator(List.of(unary(FUNC_TYPE.SUM, A)));
    DataAggregator.Operator sum = da.getOperator(0);
    // Here 5 + -5 makes a zero total and the trailing empty cell leaves it at 0.0. An all-empty
    // column gives NaN instead, and a leading empty cell does not stop a later 3.0 from becoming
    // the sum.
    assertEquals(0.0, DataAggregator.evaluate(sum, new ListFieldView(TYPE.DOUBLE, 5.0, -5.0, null), null, null));
    assertEquals(Double.NaN, DataAggregator.evaluate(sum, new ListFieldView(TYPE.DOUBLE, null, null), null, null));
    assertEquals(3.0, DataAggregator.evaluate(sum, new ListFieldView(TYPE.DOUBLE, null, 3.0), null, null));
  }

  @Test
  public void compositeFormulaFromItsAggregates()
  {
    // SUM of A divided by COUNT of B; the constructor registers the two unary parts as separate
    // aggregators, one per key.
    XPTBinaryExpression ratio = new XPTBinaryExpression(FUNC_TYPE.DIVIDE, TYPE.DOUBLE, TYPE.DOUBLE,
      unary(FUNC_TYPE.SUM, A), unary(FUNC_TYPE.COUNT, B), "f");
    DataAggregator da = new DataAggregator(List.of(ratio));
    // SUM of 3, 7 and 5 is 15, and COUNT of B skips the empty cell to give 2, so the ratio is 15 /
    // 2 = 7.5.
    DataAggregator.evaluate(da.getAggregator("SUM_" + A), new ListFieldView(TYPE.DOUBLE, 3.0, 7.0, 5.0), null, null);
    DataAggregator.evaluate(da.getAggregator("COUNT_" + B), new ListFieldView(TYPE.DOUBLE, 1.0, null, 1.0), null, null);
    assertEquals(2, da.getUnaryAggregatorCache().size());
    assertEquals(7.5, da.evaluateBinaryOperator(0));
  }

  @Test
  public void expressionColumnsAndPositions()
  {
    DataAggregator da = new DataAggregator(List.of(unary(FUNC_TYPE.SUM, A)));
    // Untyped mixed cells: only 1.5 and 2.5 are added to give 4.0, while the string and the NaN
    // cell are left out.
    ListFieldView computed = new ListFieldView(null, 1.5, "x", Double.NaN, 2.5);
    assertEquals(4.0, DataAggregator.evaluateExpression(da.getOperator(0), computed, null));
    // Setting the flag changes how evaluateExpression applies the row list; with rows 2 and 3 the
    // expected total is 3.0.
    computed.bPositional = true;
    assertEquals(3.0, DataAggregator.evaluateExpression(da.getOperator(0), computed, List.of(2, 3)));
  }

  @Test
  public void cachesTheSimpleAggregatesOfNewFormulas() throws Exception
  {
    // divide(sum(A), count_distinct(B)) as formula XML, parsed to a DOM so the context can build
    // the expression from the root element.
    String xml = "<formula><function name='divide'>" +
      "<parameter><function name='sum'><parameter><field>" + A + "</field></parameter></function></parameter>" +
      "<parameter><function name='count_distinct'><parameter><field>" + B + "</field></parameter></function>" +
      "</parameter></function></formula>";
    DOMParser parser = new DOMParser();
    parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    // A is declared as a double column and B as a string column, each with its view; true is the
    // same newFormula flag that XPTFormulaBindingTest.bind passes.
    BusinessContext ctx = new BusinessContext(Map.of(A, TYPE.DOUBLE, B, TYPE.STRING),
      Map.of(A, new ListFieldView(TYPE.DOUBLE, 1.0, 2.0, 4.0), B, new ListFieldView(TYPE.STRING, "x", "y", "x")),
      true);
    Expression expr = ctx.createExpressionHandler((XMLElement)parser.getDocument().getDocumentElement())
                         .getExpression();

    DataAggregator da = new DataAggregator();
    da.setExpressions(List.of(expr));
    // Rows 1 and 2 hold A values 2 and 4, which sum to 6, and B values y and x, two distinct; each
    // result is stored under its function-and-path key.
    da.populateCachedAggregates(List.of(1, 2));
    assertEquals(Map.of("SUM_" + A, 6.0, "COUNT_DISTINCT_" + B, 2.0), da.mCachedValues);
  }
}
