/*
 * Gives Ukrainian texts for the formula error message keys and the pivot table preview label, read
 * through java.util.ResourceBundle from the contents table. main prints sample outputs from inline
 * English patterns and from MessageUtil.
 */
package oracle.xdo.template.online.dms.formula.util.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;

import oracle.xdo.template.online.dms.formula.util.MessageUtil;
import oracle.xdo.template.online.dms.formula.util.ResourcesKeys;

public class MessageResources_uk extends ListResourceBundle implements ResourcesKeys
{
  @Override
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * These patterns quote arguments with plain double quotes, which MessageFormat copies as they
   * are. A single apostrophe added here would instead start a quoted section and suppress the
   * placeholders after it, so it must be doubled.
   */
  static final Object[][] contents = {
    { "PARSE_ERROR", "\nПомилка. Заборонене ключове слово \"{0}\" в \"{1}\"\n" },
    { "INVALID_VAR", "\nПомилка. Заборонена змінна \"{0}\" в \"{1}\"\n\tДокладно \n{2}\n" },
    { "UNMATCHED_PAIR", "\nПомилка: Невідповідне \"{0}\" в \"{1}\" \n\tОчікувалось \"{2}\" для відповідності \"{0}\".\n" },
    { "INVALID_OPERAND", "\nПомилка. Оператор \"{0}\" в \"{1}\" \n\t{2, choice, 0# Кількість операндів: {3}\n\tОчікувана кількість: {4}\n|1# Тип операнда: {3}\n\tОчікуваний тип: {4}\n|2# Типи операндів: {3}, {4}\n\tОчікувані типи: {5}, {6}\n|3#\n}" },
    { "ILLEGAL_ARG", "\nПомилка. Функція \"{0}\" в \"{1}\" \n\tКількість аргументів: {2} \n\tОчікувана кількість {3, choice, 0#{4}|1#{4} до {5}|1<{4}+ }\n" },
    { "INVALID_ARG", "\nПомилка.  Функція \"{0}\" в \"{1}\" \n\tТип аргументу: \"{2}\"\n\tОчікуваний тип: \"{3}\" у позиції {4}.\n" },
    { "ILLEGAL_INDEX", "\nПомилка. Функція \"{0}\" в \"{1}\" \n\tЗаборонений індекс: {2}\n\t     Очікувалось: {3, choice, 0#{4}|1#{4} до {5}|1<{4}+ }\n" },
    { "EVAL_ERROR", "\nПомилка. Не вдалося виконати оцінювання \"{0}\" в \"{1}\".\n " },
    { "CROSSTAB_PREVIEW_SUMMARY", "Попередній перегляд зведеної таблиці" },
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

    // {2} = 0 with {3} = 1 and {4} = 2 prints Operand count: 1 and Expected count: 2.
    System.out.println(MessageFormat.format(p, "*", ftxt, 0, 1, 2));

    String ftxt2 = " \"txt\" * 7";

    System.out.println(MessageFormat.format(p, "*", ftxt2, 1, "TEXT", "NUMBER", "NUMBER", "NUMBER"));

    String f1txt = "LOCATE()";
    // {3} = 2 is above 1, so the choice prints {4}+, reading Expected count: 2+.
    System.out.println(MessageFormat.format(f1, "LOCATE", f1txt, 1, 2, 2));

    String f2txt = "SUM({DEPARTMENT_NAME})";
    System.out.println(MessageFormat.format(f2, "SUM", f2txt, "TEXT", "NUMBER", 1));

    String f3txt = "CASE WHEN {product}== \"A\" THEN 345 ELSE {product}+\"_extend\"";

    String f3txt2 = "3 * (5-1";
    // CASE fills {0} twice in UNMATCHED_PAIR, and END fills {2} as the closer it should have
    // matched.
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "CASE", f3txt, "END"));
    System.out.println(MessageUtil.format("UNMATCHED_PAIR", "(", f3txt2, ")"));
  }
}
