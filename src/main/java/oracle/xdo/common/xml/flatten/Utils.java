package oracle.xdo.common.xml.flatten;

public class Utils
{
  /**
   * @return true if a spreadsheet would read the text as a formula: it starts with
   *         =, +, - or @
   */
  public static boolean isExcelTextHasPossibleCodeInj(String text)
  {
    return text != null && text.length() > 0 && "=+-@".indexOf(text.charAt(0)) >= 0;
  }
}
