/*
 * Defines the en_XC formula error-message bundle, with the same nine keys and placeholder numbers
 * as the other locales. Each value is wrapped in literal double square brackets and begins with a
 * fixed file path and the entry's own key, separated by ":::". As a result, a printed message
 * shows which key produced it, followed by the English text. ResourceBundle reads the rows through
 * getContents, and MessageFormat substitutes the arguments. The main method prints results from
 * local patterns and from MessageUtil.format.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

// Pseudo: added file names in pseudo transltion language

public class MessageResources_en_XC extends ListResourceBundle implements ResourcesKeys{
    /**
     * Part of the ListResourceBundle contract: the bundle loads its entries from this array when a
     * key is first requested.
     */
    @Override
    public Object [][] getContents() {
        // Hands back the static array without copying it.
        return contents;
    }

    /**
     * The key inside each value's prefix repeats the row's key, so renaming a key means changing
     * both places. In INVALID_OPERAND, the closing "]]" comes after the choice's brace, so it
     * prints for every branch, including the 3-or-more branch, which adds only a newline. The
     * ":::" separators and brackets are not special to MessageFormat and print as they are.
     */
    static final Object[][] contents = {
        {
            "VALIDATION_ERROR",
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::VALIDATION_ERROR:::" +
            "\nError:  Failed to validate the formula: \'\'{0}\'\'" +
            "\n\tDetails: \'\'{1}\'\']]" 
        },
        { 
            "PARSE_ERROR", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::PARSE_ERROR:::" +
            "\nError:  Illegal keyword \'\'{0}\'\' in \'\'{1}\'\'\n]]" 
        },
        { 
            "INVALID_VAR", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::INVALID_VAR:::" +
            "\nError:  Invalid variable \'\'{0}\'\' in \'\'{1}\'\'" +
            "\n\tDetails: {2}]]" 
        },
        { 
            "UNMATCHED_PAIR", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::UNMATCHED_PAIR:::" +
            "\nError:  Unmatched \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tExpected \'\'{2}\'\' to match \'\'{0}\'\'.\n]]" 
        },
        { 
            "INVALID_OPERAND", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::INVALID_OPERAND:::" +
            "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" +
            "\n|1# Operand type: {3}" +
            "\n\tExpected type: {4}" +
            "\n|2# Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" +
            "\n|3#" +
            "\n}]]" 
        },
        { 
            "ILLEGAL_ARG", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::ILLEGAL_ARG:::" +
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument count: {2} " +
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n]]"
        },
        { 
            "INVALID_ARG", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::INVALID_ARG:::" +
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument type: \'\'{2}\'\'" +
            "\n\tExpected type: \'\'{3}\'\' at position {4}." +
            "\n]]"
        },
        { 
            "ILLEGAL_INDEX", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::ILLEGAL_INDEX:::" +
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tIllegal index: {2}" +
            "\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n]]"
        },
        { 
            "EVAL_ERROR", 
            "[[xdo/src/oracle/xdo/template/mobile/dms/formula/util/resources/MessageResources.java:::EVAL_ERROR:::" +
            "\nError:  Evaluating \'\'{0}\'\' in \'\'{1}\'\' failed.\n ]]" 
        }
     };

    // For testing purpose
    public static void main(String[] args) {
        // ----------------- test1
        String ftxt = " * 7";
        // Local operator pattern whose two-branch choice switches from counts to two types once
        // argument 2 reaches 1.
        String p = 
                        "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\t{2, choice, 0# Operand count: {3}" +
                        "\n\tExpected count: {4}" +
                        "|1# Operand types: {3}, {4}" +
                        "\n\tExpected types: {5}, {6}" +
                        "\n}";
        // Local pattern for a wrong argument count: {2} is the count given, and {3} chooses how
        // {4} and {5} describe the expected count.
        String f1 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument count: {2} " +
                        "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
                        "\n";
        // Local pattern for a wrong argument type: {4} gives the argument position after the two
        // types.
        String f2 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument type: \'\'{2}\'\'" +
                        "\n\tExpected type: \'\'{3}\'\' at position {4}." +
                        "\n";
        // The count branch is chosen because {2}=0; the output shows operand count 1 and expected
        // count 2.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt, 
                                                 0, 1, 2));
        // ----------------- test2
        String ftxt2 = " \"txt\" * 7";
        // Five trailing values fill {2} to {6}; {2}=1 selects the types text, which uses all of
        // {3} to {6}.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt2, 
                                                1, "TEXT", "NUMBER", 
                                                         "NUMBER", "NUMBER"));
        // ----------------- test3
        String f1txt = "LOCATE()";
        // Argument count 1 with {3}=2 and {4}=2 prints "Expected count: 2+ ", because 2 is above
        // the 1< limit.
        System.out.println(MessageFormat.format(
                                                f1, "LOCATE", f1txt, 
                                                1, 2, 2));
        // ----------------- test4
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // Prints type 'TEXT' against expected 'NUMBER' at position 1, quoted because of the
        // doubled apostrophes.
        System.out.println(MessageFormat.format(
                                                f2, "SUM", f2txt, 
                                                "TEXT", "NUMBER", 
                                                1));

        // ----------------- test5
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // An unclosed parenthesis, reported by the call below with ")" as the expected closer.
        String f3txt2 = "3 * (5-1";
        
        // Passes the key name instead of a pattern, with "CASE" as {0}, the formula as {1} and
        // "END" as {2}.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", 
                                                f3txt, "END"));

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", 
                                                f3txt2, ")"));
    }
}
