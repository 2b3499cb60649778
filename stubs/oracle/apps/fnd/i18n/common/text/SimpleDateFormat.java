/*
 * Stand-in for the date formatter of the maker's internationalization
 * library: hands on to the JDK's SimpleDateFormat with the locale's
 * Gregorian calendar, whatever calendar the first argument names.
 */
package oracle.apps.fnd.i18n.common.text;

import java.util.Locale;

public class SimpleDateFormat extends java.text.SimpleDateFormat
{
  public SimpleDateFormat(int calendar, String pattern, Locale locale)
  {
    super(pattern, locale);
  }
}
