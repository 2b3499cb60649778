/*
 * Supplies the formula error-message patterns for the ar_XB locale as a ListResourceBundle, under
 * the same nine keys as the other bundles in this package. Each value is the English message
 * wrapped in literal square brackets and a fixed pair of Unicode escape sequences, and
 * java.text.MessageFormat fills it in later. Placeholders {0} to {6} therefore keep the same
 * meaning as in the other locales. The main method formats local patterns written in the method
 * itself and then calls MessageUtil.format twice, printing every result.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

public class MessageResources_ar_XB extends ListResourceBundle implements ResourcesKeys{
    /**
     * Returns the shared static array itself, not a copy. ListResourceBundle reads these rows when
     * a key is first looked up, so each row must stay a two-element key/value pair.
     */
    @Override
    public Object [][] getContents() {
        return contents;
    }

    /**
     * Each row is a key and a MessageFormat pattern. A doubled apostrophe prints one apostrophe,
     * so ''{0}'' shows the argument in single quotes, while brackets and escapes are copied as
     * they are. In INVALID_OPERAND, argument 2 picks the branch: 0 shows counts, 1 shows one type,
     * 2 shows two types, and 3 or more shows only a newline. The closing escapes come after the
     * choice's brace, so they wrap every branch.
     */
    static final Object[][] contents = {
        {
            "VALIDATION_ERROR",
            "[\u200F\u202E\nError:  Failed to validate the formula: \'\'{0}\'\'\n\tDetails: \'\'{1}\'\'" +
            "\u202C\u200F]" 
        },
        { 
            "PARSE_ERROR", 
            "[\u200F\u202E\nError:  Illegal keyword \'\'{0}\'\' in \'\'{1}\'\'\n" +
            "\u202C\u200F]" 
        },
        { 
            "INVALID_VAR", 
            "[\u200F\u202E\nError:  Invalid variable \'\'{0}\'\' in \'\'{1}\'\'\n" +
            "\tDetails: {2}\u202C\u200F]" 
        },
        { 
            "UNMATCHED_PAIR", 
            "[\u200F\u202E\nError:  Unmatched \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tExpected \'\'{2}\'\' to match \'\'{0}\'\'.\n" +
            "\u202C\u200F]" 
        },
        { 
            "INVALID_OPERAND", 
            "[\u200F\u202E\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" +
            "\n|1# Operand type: {3}" +
            "\n\tExpected type: {4}" +
            "\n|2# Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" +
            "\n|3#\n}" +
            "\u202C\u200F]" 
        },
        { 
            "ILLEGAL_ARG", 
            "[\u200F\u202E\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument count: {2} " +
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n" +
            "\u202C\u200F]"
        },
        { 
            "INVALID_ARG", 
            "[\u200F\u202E\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument type: \'\'{2}\'\'" +
            "\n\tExpected type: \'\'{3}\'\' at position {4}." +
            "\n" +
            "\u202C\u200F]"
        },
        { 
            "ILLEGAL_INDEX", 
            "[\u200F\u202E\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tIllegal index: {2}" +
            "\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n" +
            "\u202C\u200F]"
        },
        { 
            "EVAL_ERROR", 
            "[\u200F\u202E\nError:  Evaluating \'\'{0}\'\' in \'\'{1}\'\' failed.\n " +
            "\u202C\u200F]" 
        }
     };

    // For testing purpose
    public static void main(String[] args) {
        // ----------------- test1
        String ftxt = " * 7";
        // Has only two branches: argument 2 below 1 prints counts, and 1 or more prints two
        // operand types. In the INVALID_OPERAND entry, value 1 shows a single type instead.
        String p = 
                        "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\t{2, choice, 0# Operand count: {3}" +
                        "\n\tExpected count: {4}" +
                        "|1# Operand types: {3}, {4}" +
                        "\n\tExpected types: {5}, {6}" +
                        "\n}";
        String f1 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument count: {2} " +
                        "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
                        "\n";
        String f2 = 
                        "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\tArgument type: \'\'{2}\'\'" +
                        "\n\tExpected type: \'\'{3}\'\' at position {4}." +
                        "\n";
        // Arguments are {2}=0, {3}=1 and {4}=2, so this prints "Operand count: 1" and "Expected
        // count: 2".
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt, 
                                                 0, 1, 2));
        // ----------------- test2
        String ftxt2 = " \"txt\" * 7";
        // {2}=1 selects the types branch, which prints TEXT, NUMBER against expected NUMBER,
        // NUMBER.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt2, 
                                                1, "TEXT", "NUMBER", 
                                                         "NUMBER", "NUMBER"));
        // ----------------- test3
        String f1txt = "LOCATE()";
        // {3}=2 is above 1, so the expected count prints as "2+ " after an argument count of 1.
        System.out.println(MessageFormat.format(
                                                f1, "LOCATE", f1txt, 
                                                1, 2, 2));
        // ----------------- test4
        String f2txt = "SUM({DEPARTMENT_NAME})";
        System.out.println(MessageFormat.format(
                                                f2, "SUM", f2txt, 
                                                "TEXT", "NUMBER", 
                                                1));

        // ----------------- test5
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        String f3txt2 = "3 * (5-1";
        
        // These calls pass the key UNMATCHED_PAIR to MessageUtil.format instead of a local
        // pattern. Their three arguments line up with {0}, {1} and {2} of that entry.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", 
                                                f3txt, "END"));

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", 
                                                f3txt2, ")"));
    }
}
