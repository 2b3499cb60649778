/*
 * Holds formula error message patterns and one label for java.util.ResourceBundle lookups. Each
 * English text is tagged with a [PX] prefix and padded before its closing bracket with a run of
 * escaped characters whose length differs per key. The bundle reads only contents, and main prints
 * sample outputs built from inline English patterns and from MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_en_XA extends ListResourceBundle implements ResourcesKeys
{
  /**
   * ListResourceBundle reads the key/value rows from here when it loads, so this array is the only
   * content this class contributes.
   */
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Within each pattern, doubled '' prints a single apostrophe, and placeholders inside a choice
   * branch are formatted again. For example, ILLEGAL_INDEX with {3} = 0 prints only {4}, while {3}
   * = 1, {4} = 1 and {5} = 5 prints Expected: 1 to 5.
   */
  static final Object[][] contents = {
    { "PARSE_ERROR", "[PX][\nError:  Illegal keyword ''{0}'' in ''{1}''\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9]" },
    { "INVALID_VAR", "[PX][\nError:  Invalid variable ''{0}'' in ''{1}''\n\tDetails \n{2}\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb]" },
    { "UNMATCHED_PAIR", "[PX][\nError:  Unmatched ''{0}'' in ''{1}'' \n\tExpected ''{2}'' to match ''{0}''.\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e]" },
    { "INVALID_OPERAND", "[PX][\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}\n|1# Operand type: {3}\n\tExpected type: {4}\n|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n|3#\n} \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9]" },
    { "ILLEGAL_ARG", "[PX][\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9]" },
    { "INVALID_ARG", "[PX][\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb]" },
    { "ILLEGAL_INDEX", "[PX][\nError:  Function ''{0}'' in ''{1}'' \n\tIllegal index: {2}\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9]" },
    { "EVAL_ERROR", "[PX][\nError:  Evaluating ''{0}'' in ''{1}'' failed.\n  \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb]" },
    { "CROSSTAB_PREVIEW_SUMMARY", "[PX][Pivot Table Preview \u00e9]" },
  };

  public static void main(String[] args)
  {
    String ftxt = " * 7";
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\t" +
      "Expected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";

    // {2} = 1 selects the branch that uses {3} to {6}, printing Operand types: TEXT, NUMBER and
    // Expected types: NUMBER, NUMBER.
    System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    // Fills f2 to read Argument type: 'TEXT' and Expected type: 'NUMBER' at position 1 for the
    // text SUM({DEPARTMENT_NAME}).
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

    // This CASE formula has no END, which the first UNMATCHED_PAIR call below reports by passing
    // END as the expected closer.
    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

    String f3txt2 = "3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    // The unclosed parenthesis in 3 * (5-1 is reported the same way, with ( as {0} and ) as {2}.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
