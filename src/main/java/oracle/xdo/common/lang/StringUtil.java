package oracle.xdo.common.lang;

import java.util.Calendar;
import java.util.Date;

public class StringUtil
{
  /**
   * The number padded on the left with <code>pad</code> to <code>width</code>
   * characters: IntToStrLPad(1, 2, '0') is "01".
   */
  public static String IntToStrLPad(int value, int width, char pad)
  {
    StringBuilder sb = new StringBuilder(Integer.toString(value));
    while (sb.length() < width)
      sb.insert(0, pad);
    return sb.toString();
  }

  /**
   * The string without the character at either end.
   */
  public static String trim(String s, char c)
  {
    if (s == null)
      return null;
    int start = 0;
    int end = s.length();
    while (start < end && s.charAt(start) == c)
      start++;
    while (end > start && s.charAt(end - 1) == c)
      end--;
    return s.substring(start, end);
  }

  /**
   * Fills a file name template with the date: %y is the year (4 digits), %m
   * the month, %d the day, %H the hour (24), %M the minute, %S the second
   * (2 digits each) and %% a percent sign. Other text stays as it is; null
   * gives null.
   */
  public static String format(String template, Date date)
  {
    if (template == null)
      return null;
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < template.length(); i++)
    {
      char c = template.charAt(i);
      if (c != '%' || i + 1 == template.length())
      {
        sb.append(c);
        continue;
      }
      char t = template.charAt(++i);
      switch (t)
      {
        case 'y': sb.append(IntToStrLPad(cal.get(Calendar.YEAR), 4, '0')); break;
        case 'm': sb.append(IntToStrLPad(cal.get(Calendar.MONTH) + 1, 2, '0')); break;
        case 'd': sb.append(IntToStrLPad(cal.get(Calendar.DAY_OF_MONTH), 2, '0')); break;
        case 'H': sb.append(IntToStrLPad(cal.get(Calendar.HOUR_OF_DAY), 2, '0')); break;
        case 'M': sb.append(IntToStrLPad(cal.get(Calendar.MINUTE), 2, '0')); break;
        case 'S': sb.append(IntToStrLPad(cal.get(Calendar.SECOND), 2, '0')); break;
        case '%': sb.append('%'); break;
        default: sb.append(c).append(t);
      }
    }
    return sb.toString();
  }
}
