/*
 * Checks XPTUnaryExpression evaluation in two modes: against a map of bound values keyed by field
 * path or aggregate ID, and per row against column views. Fields convert cell text to the declared
 * double type. Aggregates only read bound values. Adding a sub-aggregation, or making an
 * aggregation positional, changes the key that is looked up.
 */
package oracle.xdo.template.online.dms.service.xpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import oracle.xdo.template.online.dms.common.IData.FUNC_TYPE;
import oracle.xdo.template.online.dms.common.IData.TYPE;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.ListFieldView;

import org.junit.jupiter.api.Test;

public class XPTUnaryExpressionTest
{
    @Test
    public void fieldByBindingsAndByRow()
    {
        XPTUnaryExpression field = new XPTUnaryExpression(FUNC_TYPE.FIELD, TYPE.DOUBLE, TYPE.DOUBLE, "f", "/R/A");
        assertEquals(7.0, field.evaluate(Map.<String, Object>of("/R/A", 7.0)).getValue());
        // A string column: "12.5" converts to 12.5, and the empty cell gives NaN.
        Map<String, IDataFieldView> views = Map.of("/R/A", new ListFieldView(TYPE.STRING, "12.5", null));
        assertEquals(12.5, field.evaluate(views, 0).getValue());
        assertEquals(Double.NaN, field.evaluate(views, 1).getValue());
        // An argument that is not a key in views, here "3", evaluates as the number itself.
        XPTUnaryExpression literal = new XPTUnaryExpression(FUNC_TYPE.FIELD, TYPE.DOUBLE, TYPE.DOUBLE, "f", "3");
        assertEquals(3.0, literal.evaluate(views, 0).getValue());
    }

    @Test
    public void aggregateByBindingsAndByRow()
    {
        XPTUnaryExpression sum = new XPTUnaryExpression(FUNC_TYPE.SUM, TYPE.DOUBLE, TYPE.DOUBLE, "f", "/R/A");
        assertTrue(sum.isUnaryAggregation());
        assertEquals(9.0, sum.evaluate(Map.<String, Object>of("SUM_/R/A", 9.0)).getValue());
        // An aggregate is not computed per row: the last bound value stays
        assertEquals(9.0, sum.evaluate(Map.of("/R/A", new ListFieldView(TYPE.DOUBLE, 1.0)), 0).getValue());

        // A nested aggregate is read under its own ID
        sum.getSubAggregations().add(new XPTValueHolder(TYPE.DOUBLE, TYPE.DOUBLE, "2"));
        // With a sub-aggregation added, the ID is SUM_/R/A followed by a # suffix, and the value
        // is read under that full ID.
        String id = sum.getUnaryAggregationID();
        assertTrue(id.startsWith("SUM_/R/A#"), id);
        assertEquals(4.0, sum.evaluate(Map.<String, Object>of(id, 4.0)).getValue());

        XPTUnaryExpression count = new XPTUnaryExpression(FUNC_TYPE.COUNT, TYPE.DOUBLE, TYPE.INTEGER, "f", "/R/A");
        // Once positional, the count returns null for COUNT_/R/A and reads COUNT_position instead.
        count.setPositionalAggregation();
        assertNull(count.evaluate(Map.<String, Object>of("COUNT_/R/A", 1.0)).getValue());
        assertEquals(5.0, count.evaluate(Map.<String, Object>of("COUNT_position", 5.0)).getValue());
    }
}
