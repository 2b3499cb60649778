/*
 * Provides formula error message patterns and one label for java.util.ResourceBundle lookups. Each
 * value is wrapped in double brackets and prefixed with a source path and its own key between :::
 * markers, so the displayed text shows which key produced it. main prints sample MessageFormat
 * outputs and is not consulted by lookups.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_en_XC extends ListResourceBundle implements ResourcesKeys
{
  /**
   * Returns the shared static array rather than a copy, which ListResourceBundle reads when
   * building its key lookup.
   */
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Only the text after the second ::: is the message. The path and key prefix holds no braces or
   * apostrophes, so MessageFormat copies it unchanged.
   */
  static final Object[][] contents = {
    { "PARSE_ERROR", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::PARSE_ERROR:::\nError:  Illegal keyword ''{0}'' in ''{1}''\n]]" },
    { "INVALID_VAR", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::INVALID_VAR:::\nError:  Invalid variable ''{0}'' in ''{1}''\n\tDetails \n{2}\n]]" },
    { "UNMATCHED_PAIR", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::UNMATCHED_PAIR:::\nError:  Unmatched ''{0}'' in ''{1}'' \n\tExpected ''{2}'' to match ''{0}''.\n]]" },
    { "INVALID_OPERAND", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::INVALID_OPERAND:::\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\tExpected count: {4}\n|1# Operand type: {3}\n\tExpected type: {4}\n|2# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n|3#\n}]]" },
    { "ILLEGAL_ARG", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::ILLEGAL_ARG:::\nError:  Function ''{0}'' in ''{1}'' \n\tArgument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n]]" },
    { "INVALID_ARG", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::INVALID_ARG:::\nError:  Function ''{0}'' in ''{1}'' \n\tArgument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n]]" },
    { "ILLEGAL_INDEX", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::ILLEGAL_INDEX:::\nError:  Function ''{0}'' in ''{1}'' \n\tIllegal index: {2}\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n]]" },
    { "EVAL_ERROR", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::EVAL_ERROR:::\nError:  Evaluating ''{0}'' in ''{1}'' failed.\n ]]" },
    { "CROSSTAB_PREVIEW_SUMMARY", "[[xdo/src/oracle/xdo/template/online/dms/formula/util/resources/MessageResources.java:::CROSSTAB_PREVIEW_SUMMARY:::Pivot Table Preview]]" },
  };

  public static void main(String[] args)
  {
    String ftxt = " * 7";
    String p = "\nError:  Operator ''{0}'' in ''{1}'' \n\t{2, choice, 0# Operand count: {3}\n\t" +
      "Expected count: {4}|1# Operand types: {3}, {4}\n\tExpected types: {5}, {6}\n}";

    // The choice on {3} works as follows: 0 prints {4} alone, 1 prints a range from {4} to {5},
    // and any value above 1 prints {4} followed by +.
    String f1 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument count: {2} \n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }\n";

    String f2 = "\nError:  Function ''{0}'' in ''{1}'' \n\t" +
      "Argument type: ''{2}''\n\tExpected type: ''{3}'' at position {4}.\n";

    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";

    System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt = "LOCATE()";
    // {3} = 2 falls in the 1< branch, so this prints Expected count: 2+ beside Argument count: 1,
    // and {5} is never read.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

    // 3 * (5-1 lacks its closing parenthesis, and the second call below passes ( and ) as the pair
    // for UNMATCHED_PAIR.
    String f3txt2 = "3 * (5-1";
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
