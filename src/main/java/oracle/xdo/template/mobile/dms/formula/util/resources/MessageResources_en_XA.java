/*
 * Provides the en_XA variant of the formula error-message bundle, with the same nine keys and
 * placeholder numbers as the other bundles. Every value begins with the literal text "[PX][",
 * keeps the English wording, and adds a run of non-ASCII escape characters before a final "]".
 * ResourceBundle reaches the entries through getContents, and MessageFormat fills in the
 * arguments. The main method prints sample messages built from local patterns and from
 * MessageUtil.format.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * ResourceBundle lookup selects this class by the _en_XA suffix of its name. It implements
 * ResourcesKeys like the sibling bundles.
 */
public class MessageResources_en_XA extends ListResourceBundle implements ResourcesKeys{
    @Override
    public Object [][] getContents() {
        // Gives out the static array directly, so any change to a row would be seen by every
        // lookup of this bundle.
        return contents;
    }

    /**
     * Only braces and apostrophes are special to MessageFormat, so "[PX][", "]" and the escape
     * runs print literally. In ILLEGAL_ARG and ILLEGAL_INDEX, argument 3 picks the expected-count
     * text: 0 or less shows {4}, exactly 1 shows "{4} to {5}", and above 1 shows "{4}+ ". For
     * example, {3}=1, {4}=2, {5}=5 gives "2 to 5". The nested {4} and {5} are filled from the same
     * argument array, because MessageFormat formats a choice result that contains a brace again.
     */
    static final Object[][] contents = {
        {
            "VALIDATION_ERROR",
            "[PX][\nError:  Failed to validate the formula: \'\'{0}\'\'" +
            "\n\tDetails: \'\'{1}\'\'" +
            " \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9" +
            "]" 
        },
        { 
            "PARSE_ERROR", 
            "[PX][\nError:  Illegal keyword \'\'{0}\'\' in \'\'{1}\'\'" +
            "\n \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9" +
            "]" 
        },
        { 
            "INVALID_VAR", 
            "[PX][\nError:  Invalid variable \'\'{0}\'\' in \'\'{1}\'\'" +
            "\n\tDetails: {2} \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB" +
            "]" 
        },
        { 
            "UNMATCHED_PAIR", 
            "[PX][\nError:  Unmatched \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tExpected \'\'{2}\'\' to match \'\'{0}\'\'." +
            "\n \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E" +
            "]" 
        },
        { 
            "INVALID_OPERAND", 
            "[PX][\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" +
            "\n|1# Operand type: {3}" +
            "\n\tExpected type: {4}" +
            "\n|2# Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" +
            "\n|3#" +
            "\n} \u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9\u00eb\u017e\u00e9" +
            "]" 
        },
        { 
            "ILLEGAL_ARG", 
            "[PX][\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument count: {2} " +
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E" +
            "\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9" +
            "]"
        },
        { 
            "INVALID_ARG", 
            "[PX][\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument type: \'\'{2}\'\'" +
            "\n\tExpected type: \'\'{3}\'\' at position {4}." +
            "\n \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB" +
            "]"
        },
        { 
            "ILLEGAL_INDEX", 
            "[PX][\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tIllegal index: {2}" +
            "\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9" +
            "\u00EB\u017E\u00E9\u00EB\u017E\u00E9" +
            "]"
        },
        { 
            "EVAL_ERROR", 
            "[PX][\nError:  Evaluating \'\'{0}\'\' in \'\'{1}\'\' failed." +
            "\n  \u00E9\u00EB\u017E\u00E9\u00EB\u017E\u00E9\u00EB" +
            "]" 
        }
     };

    // For testing purpose
    public static void main(String[] args) {
        // ----------------- test1
        String ftxt = " * 7";
        // Local operator pattern without the bracket markers. Its choice has limits 0 and 1 only,
        // so any argument 2 of at least 1 shows the two-type text.
        String p = 
                        "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\t{2, choice, 0# Operand count: {3}" +
                        "\n\tExpected count: {4}" +
                        "|1# Operand types: {3}, {4}" +
                        "\n\tExpected types: {5}, {6}" +
                        "\n}";
        // Local argument-count pattern; it uses the same expected-count choice as ILLEGAL_ARG but
        // has no markers.
        String f1 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument count: {2} " +
                        "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
                        "\n";
        // Local argument-type pattern matching INVALID_ARG, with five placeholders and no choice.
        String f2 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument type: \'\'{2}\'\'" +
                        "\n\tExpected type: \'\'{3}\'\' at position {4}." +
                        "\n";
        // {2}=0 takes the count branch with {3}=1 and {4}=2. No argument 5 or 6 is given, and this
        // branch does not need them.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt, 
                                                 0, 1, 2));
        // ----------------- test2
        String ftxt2 = " \"txt\" * 7";
        // {2}=1 takes the types branch, so all four of {3} to {6} are supplied.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt2, 
                                                1, "TEXT", "NUMBER", 
                                                         "NUMBER", "NUMBER"));
        // ----------------- test3
        String f1txt = "LOCATE()";
        // The argument count is 1, and {3}=2 falls in the above-1 branch, which prints the
        // expected count as "2+ ".
        System.out.println(MessageFormat.format(
                                                f1, "LOCATE", f1txt, 
                                                1, 2, 2));
        // ----------------- test4
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // Prints type 'TEXT' where 'NUMBER' is expected, at position 1.
        System.out.println(MessageFormat.format(
                                                f2, "SUM", f2txt, 
                                                "TEXT", "NUMBER", 
                                                1));

        // ----------------- test5
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // This text opens a parenthesis and never closes it, which is why the second call passes
        // ")" as the expected partner.
        String f3txt2 = "3 * (5-1";
        
        // Unlike the earlier tests, these call MessageUtil.format with a key name, filling {0}
        // with the opener, {1} with the formula text and {2} with the expected closer.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", 
                                                f3txt, "END"));

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", 
                                                f3txt2, ")"));
    }
}
