/*
 * Holds the Ukrainian formula error messages as a ListResourceBundle. It uses the same nine keys
 * and placeholder numbers as the other bundles, so one argument list works whichever locale is
 * chosen. The values contain only translated text, with no bracket or path markers. The main
 * method runs the same console samples as its siblings, using English local patterns and
 * MessageUtil.format rather than these translations directly.
 */
package oracle.xdo.template.mobile.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.mobile.dms.formula.util.MessageUtil;
import oracle.xdo.template.mobile.dms.formula.util.ResourcesKeys;

/**
 * ResourceBundle lookup selects this class for the uk language through the _uk suffix of its name.
 */
public class MessageResources_uk extends ListResourceBundle implements ResourcesKeys{
    /**
     * ResourceBundle.getBundle creates bundle classes through a public no-argument constructor.
     * This empty one acts like the implicit default.
     */
    public MessageResources_uk() {
    }

    @Override
    public Object [][] getContents() {
        // These patterns put straight double quotes around {0} and {1}, and MessageFormat copies
        // those quotes literally. A single apostrophe added to any of the text would open a quoted
        // section and stop the placeholders after it from being filled.
        return contents;
    }

    // The "choice" keyword inside the patterns must stay untranslated for MessageFormat
    static final Object[][] contents = {
        {
            "VALIDATION_ERROR",
            "\nПомилка. Не вдалося перевірити формулу: \"{0}\"\n\t"+
            "Докладно: \"{1}\""
        },
        { 
            "PARSE_ERROR", 
            "\nПомилка. Заборонене ключове слово \"{0}\" в \"{1}\"\n"
        },
        { 
            "INVALID_VAR", 
            "\nПомилка. Заборонена змінна \"{0}\" в \"{1}\"\n\tДокладно: {2}"
        },
        { 
            "UNMATCHED_PAIR", 
            "\nПомилка: Невідповідне \"{0}\" в \"{1}\" \n\tОчікувалось \"{2}\" для відповідності \"{0}\".\n"
        },
        { 
            "INVALID_OPERAND", 
            "\nПомилка. Оператор \"{0}\" в \"{1}\" \n\t{2, choice, 0# Кількість операндів: {3}\n\tОчікувана кількість: {4}\n" +
            "|1# Тип операнда: {3}\n\tОчікуваний тип: {4}\n|2# Типи операндів: {3}, {4}\n\tОчікувані типи: {5}, {6}\n|3#\n}"
        },
        { 
            "ILLEGAL_ARG", 
            "\nПомилка. Функція \"{0}\" в \"{1}\" \n\tКількість аргументів: {2} \n\tОчікувана "+
            "кількість {3, choice, 0#{4}|1#{4} до {5}|1<{4}+ }\n"
        },
        { 
            "INVALID_ARG", 
            "\nПомилка. Функція \"{0}\" в \"{1}\" \n\tТип аргументу: \"{2}\"\n\tОчікуваний тип: \"{3}\" у позиції {4}.\n"
        },
        { 
            "ILLEGAL_INDEX", 
            "\nПомилка. Функція \"{0}\" в \"{1}\" \n\tЗаборонений індекс: {2}\n\t"+
            "     Очікувалось: {3, choice, 0#{4}|1#{4} до {5}|1<{4}+ }\n"
        },
        { 
            "EVAL_ERROR", 
            "\nПомилка. Не вдалося виконати оцінювання \"{0}\" в \"{1}\".\n "
        }
     };

    // For testing purpose
    public static void main(String[] args) {
        // ----------------- test1
        String ftxt = " * 7";
        // Local English operator pattern with choices 0 and 1 only, separate from the translated
        // INVALID_OPERAND entry.
        String p = 
                        "\nError:  Operator \'\'{0}\'\' in \'\'{1}\'\' " +
                        "\n\t{2, choice, 0# Operand count: {3}" +
                        "\n\tExpected count: {4}" +
                        "|1# Operand types: {3}, {4}" +
                        "\n\tExpected types: {5}, {6}" +
                        "\n}";
        // Local English argument-count pattern with the same 0, 1 and above-1 choice as
        // ILLEGAL_ARG.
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
        // Argument 2 is 0, so the output lists operand count 1 against expected count 2.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt, 
                                                 0, 1, 2));
        // ----------------- test2
        String ftxt2 = " \"txt\" * 7";
        // Argument 2 is 1, so the output lists types TEXT, NUMBER against expected NUMBER, NUMBER.
        System.out.println(MessageFormat.format(
                                                p, "*", ftxt2, 
                                                1, "TEXT", "NUMBER", 
                                                         "NUMBER", "NUMBER"));
        // ----------------- test3
        String f1txt = "LOCATE()";
        // {3}=2 prints the expected count as "2+ " beside an argument count of 1.
        System.out.println(MessageFormat.format(
                                                f1, "LOCATE", f1txt, 
                                                1, 2, 2));
        // ----------------- test4
        String f2txt = "SUM({DEPARTMENT_NAME})";
        // Fills {2}=TEXT, {3}=NUMBER and {4}=1 of the argument-type pattern.
        System.out.println(MessageFormat.format(
                                                f2, "SUM", f2txt, 
                                                "TEXT", "NUMBER", 
                                                1));

        // ----------------- test5
        String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";
        // Missing its closing parenthesis, to match the ")" passed as the expected closer below.
        String f3txt2 = "3 * (5-1";
        
        // Formats through MessageUtil by key name rather than through a local pattern. The
        // arguments fill {0}, {1} and {2} of UNMATCHED_PAIR.
        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", 
                                                f3txt, "END"));

        System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", 
                                                f3txt2, ")"));
    }
}
