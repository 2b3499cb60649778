package oracle.xdo.common.lang;

import java.util.Locale;

/**
 * Locale strings are language and country joined by '-', e.g. "de-AT".
 */
public class LocaleUtil
{
  public static String getDefaultLocaleString()
  {
    return getLocaleString(Locale.getDefault());
  }

  public static String getLocaleString(Locale locale)
  {
    String country = locale.getCountry();
    return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
  }

  /**
   * The locale of a string such as "de-AT" or "de_AT"; null gives the
   * default locale.
   */
  public static Locale getLocale(String locale)
  {
    if (locale == null)
      return Locale.getDefault();
    return Locale.forLanguageTag(locale.replace('_', '-'));
  }
}
