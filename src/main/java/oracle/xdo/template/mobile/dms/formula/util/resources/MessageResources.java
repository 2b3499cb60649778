/*
 * Lists the formula message patterns by key for MessageFormat; in a pattern, a doubled single
 * quote prints one quote, so ''{0}'' shows the first argument in quotes.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * The English formula messages, the bundle used when no locale bundle matches.
 */
public class MessageResources extends ListResourceBundle implements ResourcesKeys {
    /**
     * ListResourceBundle reads this array to build its key lookup.
     */
    @Override
    public Object [][] getContents() {
        return contents;
    }

    /**
     * In the choice formats, a number argument picks the text: for ILLEGAL_ARG, a {3} of 0 prints
     * {4}, 1 prints "{4} to {5}" and above 1 prints "{4}+", so 1, 1, 3 in {3} to {5} give "1 to
     * 3"; in INVALID_OPERAND, a {2} of 0 to 3 chooses count, one type, two types or nothing.
     */
    static final Object[][] contents = {
        {
            "VALIDATION_ERROR",
            "\nError:  Failed to validate the formula: \'\'{0}\'\'" +
            "\n\tDetails: \'\'{1}\'\'"
        },
        {
            "PARSE_ERROR",
            "\nError:  Illegal keyword \'\'{0}\'\' in \'\'{1}\'\'\n"
        },
        {
            "INVALID_VAR",
            "\nError:  Invalid variable \'\'{0}\'\' in \'\'{1}\'\'" +
            "\n\tDetails: {2}"
        },
        {
            "UNMATCHED_PAIR",
            "\nError:  Unmatched \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tExpected \'\'{2}\'\' to match \'\'{0}\'\'.\n"
        },
        {
            "INVALID_OPERAND",
            "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\t{2, choice, 0# Operand count: {3}" +
            "\n\tExpected count: {4}" +
            "\n|1# Operand type: {3}" +
            "\n\tExpected type: {4}" +
            "\n|2# Operand types: {3}, {4}" +
            "\n\tExpected types: {5}, {6}" +
            "\n|3#" +
            "\n}"
        },
        {
            "ILLEGAL_ARG",
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument count: {2} " +
            "\n\tExpected count: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n"
        },
        {
            "INVALID_ARG",
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tArgument type: \'\'{2}\'\'" +
            "\n\tExpected type: \'\'{3}\'\' at position {4}." +
            "\n"
        },
        {
            "ILLEGAL_INDEX",
            "\nError:  Function \'\'{0}\'\' in \'\'{1}\'\' " +
            "\n\tIllegal index: {2}" +
            "\n\t     Expected: {3, choice, 0#{4}|1#{4} to {5}|1<{4}+ }" +
            "\n"
        },
        {
            "EVAL_ERROR",
            "\nError:  Evaluating \'\'{0}\'\' in \'\'{1}\'\' failed.\n "
        }
    };
}
