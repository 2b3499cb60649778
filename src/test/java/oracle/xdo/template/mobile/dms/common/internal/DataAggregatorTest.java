package oracle.xdo.template.mobile.dms.common.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import oracle.xdo.template.mobile.dms.common.IData.FUNC_TYPE;
import oracle.xdo.template.mobile.dms.common.IData.TYPE;
import oracle.xdo.template.mobile.dms.formula.Expression;
import oracle.xdo.template.mobile.dms.formula.FormulaException;
import oracle.xdo.template.mobile.dms.service.xpt.XPTUnaryExpression;

import org.junit.jupiter.api.Test;

/**
 * Tests DataAggregator over an in-memory ListFieldView column. Aggregates are computed over all
 * rows or a list of row indexes. A nested aggregate is read back by its operator position. Cached
 * aggregates are filled by running a list of expressions, one of which fails.
 */
public class DataAggregatorTest {
  static final String A = "/r/a";

  /**
   * Each operator here reads the same field path with double input and output types; only the
   * function differs.
   */
  static XPTUnaryExpression unary(FUNC_TYPE func, String field) {
    return new XPTUnaryExpression(func, TYPE.DOUBLE, TYPE.DOUBLE, "f", field);
  }

  @Test
  public void aggregatesAllRowsAndListedRowsSkippingEmptyCells() {
    // Cells 4, empty, 2, 4, 6: over all rows SUM 16, COUNT 4, three distinct values, AVG 16/4 = 4,
    // MIN 2, MAX 6.
    ListFieldView view = new ListFieldView(TYPE.INTEGER, 4, null, 2, 4, 6);
    DataAggregator da = new DataAggregator(List.of(unary(FUNC_TYPE.SUM, A), unary(FUNC_TYPE.COUNT, A),
      unary(FUNC_TYPE.COUNT_DISTINCT, A), unary(FUNC_TYPE.AVG, A), unary(FUNC_TYPE.MIN, A),
      unary(FUNC_TYPE.MAX, A)));
    Object[] expected = { 16.0, 4.0, 3.0, 4.0, 2.0, 6.0 };
    // Rows 1 to 3 hold empty, 2 and 4, giving SUM 6, COUNT 2, two distinct, AVG 3, MIN 2, MAX 4.
    Object[] listed = { 6.0, 2.0, 2.0, 3.0, 2.0, 4.0 };
    for (int i = 0; i < 6; i++) {
      assertEquals(expected[i], DataAggregator.evaluate(da.getOperator(i), view, null, null));
      assertEquals(listed[i], DataAggregator.evaluate(da.getOperator(i), view, List.of(1, 2, 3), null));
    }
    // Each value counts once in Max and Min too
    assertEquals(2, da.getOperator(4).getCount());
  }

  @Test
  public void nestedAggregateIsBoundUnderItsID() {
    // SUM over a per-row sub-expression gets an ID of its own, under which its value is read
    XPTUnaryExpression sum = unary(FUNC_TYPE.SUM, A);
    sum.getSubAggregations().add(unary(FUNC_TYPE.FIELD, A));
    DataAggregator da = new DataAggregator(List.of(sum));
    // String cells are parsed as numbers and the empty one is skipped: 1.5 + 2 = 3.5.
    ListFieldView view = new ListFieldView(TYPE.STRING, "1.5", null, "2");
    // The map binds the field path to the view that the FIELD sub-expression reads.
    DataAggregator.evaluate(da.getOperator(0), view, null, Map.of(A, view));
    assertEquals(3.5, da.evaluateBinaryOperator(0));

    ListFieldView computed = new ListFieldView(null, 1.5, "x", Double.NaN, 2.5);
    // Rows 0 and 1 hold null and 1.5; the null is skipped, leaving 1.5.
    assertEquals(1.5, DataAggregator.evaluateExpression(da.getOperator(0), computed, List.of(0, 1)));
    // Marked positional, the same view and operator give 3.0 for rows 2 and 3.
    computed.bPositional = true;
    assertEquals(3.0, DataAggregator.evaluateExpression(da.getOperator(0), computed, List.of(2, 3)));
  }

  @Test
  public void cachedAggregatesCollectAcrossExpressions() {
    // Each Expression yields a function of the row list and the shared cache map and returns that
    // map; keys take the form function, underscore, field path.
    Expression first = () -> (rows, cache) -> { cache.put("COUNT_" + A, rows.size()); return cache; };
    Expression failing = () -> (rows, cache) -> { throw new FormulaException("EVAL_ERROR", "SUM", A); };
    Expression last = () -> (rows, cache) -> { cache.put("SUM_" + A, 7.0); return cache; };
    DataAggregator da = new DataAggregator();
    da.setExpressions(List.of(first, failing, last));
    // The failing middle expression does not stop the last one, so both good results end up in
    // mCachedValues, with COUNT equal to the two rows given.
    da.populateCachedAggregates(List.of(0, 2));
    assertEquals(Map.of("COUNT_" + A, 2, "SUM_" + A, 7.0), da.mCachedValues);
  }
}
