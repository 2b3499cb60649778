/*
 * Tests XPTUnaryExpression evaluation in two forms: against a map of bound values, and against a
 * map of field views at a row index. A FIELD expression reads its path either way. MAX gives the
 * bound 9.0 in both forms.
 */
package oracle.xdo.template.mobile.dms.service.xpt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import oracle.xdo.template.mobile.dms.common.IData.FUNC_TYPE;
import oracle.xdo.template.mobile.dms.common.IData.TYPE;
import oracle.xdo.template.mobile.dms.common.internal.ListFieldView;

import org.junit.jupiter.api.Test;

public class XPTUnaryExpressionTest {
    @Test
    public void fieldAndAggregateByBindingsAndByRow() {
        XPTUnaryExpression field = new XPTUnaryExpression(FUNC_TYPE.FIELD, TYPE.DOUBLE, TYPE.DOUBLE, "f", "/r/a");
        // The explicit type argument types the map as Map<String, Object> rather than Map<String,
        // Double>.
        assertEquals(7.0, field.evaluate(Map.<String, Object>of("/r/a", 7.0)).getValue());
        ListFieldView view = new ListFieldView(TYPE.STRING, "12.5", null);
        // The string cell "12.5" is parsed to a double.
        assertEquals(12.5, field.evaluate(Map.of("/r/a", view), 0).getValue());
        // The empty cell gives NaN; assertEquals on boxed doubles uses Double.equals, which treats
        // NaN as equal to itself.
        assertEquals(Double.NaN, field.evaluate(Map.of("/r/a", view), 1).getValue());

        XPTUnaryExpression max = new XPTUnaryExpression(FUNC_TYPE.MAX, TYPE.DOUBLE, TYPE.DOUBLE, "f", "/r/a");
        // An aggregate's binding key is its function name, an underscore and the field path.
        assertEquals(9.0, max.evaluate(Map.<String, Object>of("MAX_/r/a", 9.0)).getValue());
        // With a view map and row 0, MAX still gives 9.0 rather than the row's 12.5.
        assertEquals(9.0, max.evaluate(Map.of("/r/a", view), 0).getValue());
    }
}
