/*
 * Supplies formula error message patterns and one label to java.util.ResourceBundle lookups, each
 * English text wrapped in a bracketed prefix and suffix of escaped characters. The bundle reads
 * only the contents table, while main just prints sample MessageFormat results to the console.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_ar_XB extends ListResourceBundle implements ResourcesKeys
{
  /**
   * ListResourceBundle calls this to build its key lookup, and it receives the shared static array
   * itself rather than a copy.
   */
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row pairs a key with a MessageFormat pattern. In INVALID_OPERAND the choice on {2}
   * selects counts for 0, one type for 1, two types for 2 and a bare newline for 3 or more.
   */
  static final Object[][] contents = {
    { "PARSE_ERROR", "[\u200F\u202E\nError:  Illegal keyword ''{0}'' in ''{1}''\n\u202C\u200F]" },
    { "INVALID_VAR", "[\u200F\u202E\nError:  Invalid variable ''{0}'' in ''{1}''\n\tDetails \n{2}\n\u202C\u200F]" },
    { "UNMATCHED_PAIR", "[\u200F\u202E\nError:  Unmatched ''{0}'' in ''{1}'' \n\tExpected ''{2}'' to match ''{0}''.\n\u202C\u200F]" },
    { "INVALID_OPERAND", "[\u200F\u202E\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}\n|1# Operand type: {3}\n\tExpected type: {4}\n|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n|3#\n}\u202C\u200F]" },
    { "ILLEGAL_ARG", "[\u200F\u202E\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n\u202C\u200F]" },
    { "INVALID_ARG", "[\u200F\u202E\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n\u202C\u200F]" },
    { "ILLEGAL_INDEX", "[\u200F\u202E\nError:  Function ''{0}'' in ''{1}'' \n\tIllegal index: {2}\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n\u202C\u200F]" },
    { "EVAL_ERROR", "[\u200F\u202E\nError:  Evaluating ''{0}'' in ''{1}'' failed.\n \u202C\u200F]" },
    { "CROSSTAB_PREVIEW_SUMMARY", "[\u200F\u202EPivot Table Preview\u202C\u200F]" },
  };

  public static void main(String[] args)
  {
    String ftxt = " * 7";
    // Unlike INVALID_OPERAND above, this pattern has just two branches, and its choice 1 prints
    // two operand types.
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\t" +
      "Expected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

    // With {2} = 0 the count branch prints Operand count: 1 and Expected count: 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";

    System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt = "LOCATE()";
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

    String f3txt2 = "3 * (5-1";
    // {0} appears twice in UNMATCHED_PAIR, so CASE is named as the unmatched token and again after
    // Expected 'END' to match.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
