/*
 * Exercises XPTFormulaBinding over XML fragments. Each fragment is parsed to a DOM element and
 * bound with a BusinessContext built from the shared TYPES and VIEWS maps, with the newFormula
 * flag off or on. The tests cover field bindings, simple and composite aggregates, literals,
 * position, header cells, and the FormulaException messages for bad input. The composite test
 * evaluates each sub-aggregation in a DataAggregator before combining them.
 */
package oracle.xdo.template.online.dms.service.xpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xdo.template.online.dms.common.BusinessContext;
import oracle.xdo.template.online.dms.common.IData.FUNC_TYPE;
import oracle.xdo.template.online.dms.common.IData.TYPE;
import oracle.xdo.template.online.dms.common.internal.DataAggregator;
import oracle.xdo.template.online.dms.common.internal.IDataFieldView;
import oracle.xdo.template.online.dms.common.internal.IValueExpression;
import oracle.xdo.template.online.dms.common.internal.ListFieldView;
import oracle.xdo.template.online.dms.formula.Expression;
import oracle.xdo.template.online.dms.formula.FormulaException;
import oracle.xdo.template.online.dms.formula.Token;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;

public class XPTFormulaBindingTest
{
    /**
     * /R/N has a type but no view; A has an empty third cell and B an empty second cell.
     */
    static final Map<String, TYPE> TYPES = Map.of("/R/A", TYPE.DOUBLE, "/R/B", TYPE.STRING, "/R/N", TYPE.INTEGER);
    static final Map<String, IDataFieldView> VIEWS =
        Map.of("/R/A", new ListFieldView(TYPE.DOUBLE, 1.0, 2.0, null, 3.0),
               "/R/B", new ListFieldView(TYPE.STRING, "x", null, "y", "z"));

    static XMLElement parse(String xml) throws Exception
    {
        DOMParser parser = new DOMParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return (XMLElement)parser.getDocument().getDocumentElement();
    }

    /**
     * Each call builds a fresh context over the same shared maps, and "amount" is passed as the
     * last constructor argument.
     */
    static XPTFormulaBinding bind(String xml, boolean newFormula) throws Exception
    {
        return new XPTFormulaBinding(parse(xml), new BusinessContext(TYPES, VIEWS, newFormula), "amount");
    }

    /**
     * Wraps param as the single parameter of the named function, so aggregates nest by passing
     * another aggregate or a field.
     */
    static String aggregate(String name, String param)
    {
        return "<function name='" + name + "'><parameter>" + param + "</parameter></function>";
    }

    static String field(String path)
    {
        return "<field>" + path + "</field>";
    }

    @Test
    public void fieldAndAggregateBindings() throws Exception
    {
        // A binding with attributes only and no formula is a field binding, and its label comes
        // from the label attribute.
        XPTFormulaBinding fld = bind("<binding select='/R/A' sortPriority='0' label='Amount'/>", false);
        assertTrue(fld.isFieldBinding());
        assertEquals("/R/A", fld.getBindingInfo().getBindingSelect());
        assertEquals("Amount", fld.getBindingFieldLabel());
        fld.setViewFieldIndex(4);
        assertEquals(4, fld.getViewFieldIndex());

        XPTFormulaBinding sum =
            bind("<binding select='/R/A'><formula>" + aggregate("sum", field("/R/A")) + "</formula></binding>", false);
        // A single aggregate over a field is a simple aggregation, and evaluate reads the
        // precomputed value from the map key SUM_/R/A, here 9.0.
        assertTrue(sum.isFunctor() && sum.isSimpleAggregation());
        assertEquals(FUNC_TYPE.SUM, sum.getFuncType());
        assertEquals("/R/A", sum.getBindingSelect());
        // A SUM over a double column does not render as an integer.
        assertFalse(sum.renderInteger());
        assertEquals(9.0, sum.evaluate(Map.<String, Object>of("SUM_/R/A", 9.0)).getValue());

        XPTFormulaBinding countd = bind("<DataTableColumn><DataTableField sortPriority='3'>/R/N</DataTableField>" +
                                        "<formula>" + aggregate("count_distinct", field("/R/N")) +
                                        "</formula></DataTableColumn>", false);
        // The select path comes from the DataTableField text, and COUNT_DISTINCT is typed INTEGER
        // and renders as an integer.
        assertEquals("/R/N", countd.getBindingInfo().getBindingSelect());
        assertTrue(countd.renderInteger());
        assertEquals(TYPE.INTEGER, countd.getType());
    }

    @Test
    public void nestedCompositeFormulaThroughTheAggregator() throws Exception
    {
        // SUM(A * 2) / COUNT(B)
        String times2 = "<function name='multiply'><parameter>" + field("/R/A") + "</parameter>" +
                        "<parameter><literal type='xsd:double'>2</literal></parameter></function>";
        // Outer divide over two aggregates; the runningTotal attribute on the formula element is
        // what hasRunningTotal reports.
        String ratio = "<function name='divide'><parameter>" + aggregate("sum", times2) + "</parameter>" +
                       "<parameter>" + aggregate("count", field("/R/B")) + "</parameter></function>";
        XPTFormulaBinding binding =
            bind("<MeasureItem><formula runningTotal='true'>" + ratio + "</formula></MeasureItem>", false);
        assertTrue(binding.hasRunningTotal());
        // Used fields are collected from both branches, including the field inside multiply.
        assertEquals(Set.of("/R/A", "/R/B"), binding.getUsedDataFields());
        assertEquals(FUNC_TYPE.DIVIDE, binding.getFuncType());

        IValueExpression expr = binding.getValueExpression();
        DataAggregator da = new DataAggregator(List.of(expr));
        // The two sub-aggregations are SUM(A * 2) and COUNT(B); each one is evaluated through the
        // aggregator registered under its own unary ID.
        assertEquals(2, expr.getSubAggregations().size());
        for (IValueExpression sub : expr.getSubAggregations())
        {
            // mArgument is the key used to pick the column from VIEWS, and the full map is passed
            // as well.
            String path = ((XPTExpression)sub).mArgument;
            DataAggregator.evaluate(da.getAggregator(sub.getUnaryAggregationID()), VIEWS.get(path), null, VIEWS);
        }
        // A holds 1, 2, empty and 3, which doubled and summed give 12; B holds x, empty, y and z,
        // a count of 3; so the result is 12 / 3 = 4.
        assertEquals(12.0 / 3, da.evaluateBinaryOperator(0));
    }

    @Test
    public void literalAndPositionFormulas() throws Exception
    {
        // An xsd:integer literal is an INTEGER CONSTANT and evaluates to 7 with no bound values.
        XPTFormulaBinding literal =
            bind("<cell><formula><literal type='xsd:integer'>7</literal></formula></cell>", false);
        assertTrue(literal.isLiteral());
        assertEquals(FUNC_TYPE.CONSTANT, literal.getFuncType());
        assertEquals(TYPE.INTEGER, literal.getType());
        assertEquals(7, literal.evaluate(Map.of()).getValue());

        // The position function takes no parameters and is typed INTEGER.
        XPTFormulaBinding position = bind("<cell><formula><function name='position'/></formula></cell>", false);
        assertEquals("position", position.getFormulaName());
        assertEquals(TYPE.INTEGER, position.getType());

        // A bare field formula evaluates to the value bound to its path, and its token type is
        // FIELD.
        XPTFormulaBinding header = bind("<RowHeader><binding select='/R/B'/><formula>" + field("/R/B") +
                                        "</formula></RowHeader>", false);
        assertEquals("x", header.evaluate(Map.<String, Object>of("/R/B", "x")).getValue());
        assertEquals(Token.TYPE.FIELD, header.getExpressionHandler().getExpression().getTokenType());
    }

    @Test
    public void newFormulaPath() throws Exception
    {
        // On the new path, a count over a string column is still a simple INTEGER aggregation, and
        // with no select attribute its path comes from the field inside the function.
        XPTFormulaBinding count =
            bind("<binding><formula>" + aggregate("count", field("/R/B")) + "</formula></binding>", true);
        assertTrue(count.isSimpleAggregation() && count.renderInteger());
        assertEquals("/R/B", count.getBindingSelect());
        assertEquals(TYPE.INTEGER, count.getType());

        // avg over sum nests aggregates, so the binding is not a simple aggregation, and it is
        // typed DOUBLE.
        XPTFormulaBinding avg = bind("<ColumnHeader><formula>" + aggregate("avg", aggregate("sum", field("/R/A"))) +
                                     "</formula></ColumnHeader>", true);
        assertFalse(avg.isSimpleAggregation());
        assertEquals(TYPE.DOUBLE, avg.getType());

        // A bare field formula is a field binding that takes its path's declared type, INTEGER
        // here.
        XPTFormulaBinding fld = bind("<cell><formula>" + field("/R/N") + "</formula></cell>", true);
        assertTrue(fld.isFieldBinding());
        assertEquals("/R/N", fld.getBindingSelect());
        assertEquals(TYPE.INTEGER, fld.getType());

        // With no formula, the type comes from TYPES for the select path; a literal without a type
        // still counts as a literal.
        XPTFormulaBinding select = bind("<binding select='/R/B'/>", true);
        assertEquals(TYPE.STRING, select.getType());
        assertTrue(bind("<cell><formula><literal>a</literal></formula></cell>", true).isLiteral());
    }

    @Test
    public void newFormulaErrors() throws Exception
    {
        // Each message names the offending item and its context: 'binding' for a path string,
        // 'formula' for an element.
        BusinessContext ctx = new BusinessContext(TYPES, VIEWS, true);
        // /R/X has no entry in TYPES.
        FormulaException e = assertThrows(FormulaException.class, () -> ctx.createExpressionHandler("/R/X"));
        assertTrue(e.getMessage().contains("Invalid variable '/R/X' in 'binding'"), e.getMessage());
        // median is not an accepted function name.
        e = assertThrows(FormulaException.class,
                         () -> ctx.createExpressionHandler(parse("<formula>" + aggregate("median", field("/R/A")) +
                                                                 "</formula>")));
        assertTrue(e.getMessage().contains("Illegal keyword 'median' in 'formula'"), e.getMessage());

        // /R/N has a type but no view, and calculating its SUM fails with a message that names the
        // function and the path.
        Expression sumN = ctx.createExpressionHandler(parse("<formula>" + aggregate("sum", field("/R/N")) +
                                                            "</formula>")).getExpression();
        e = assertThrows(FormulaException.class,
                         () -> sumN.getEvaluationContext().calculateSimpleAggregations(null, new java.util.HashMap<>()));
        assertTrue(e.getMessage().contains("Evaluating 'SUM' in '/R/N' failed."), e.getMessage());
    }
}
