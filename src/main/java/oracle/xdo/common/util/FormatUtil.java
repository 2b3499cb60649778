package oracle.xdo.common.util;

import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import oracle.xdo.common.log.Logger;

/**
 * Reads typed values of settings.
 */
public class FormatUtil
{
  /**
   * The value as a float; a value that is not one is logged and the default is returned.
   */
  public static float parseFloat(Object src, String key, String val, float def)
  {
    try
    {
      return Float.parseFloat(val.trim());
    }
    catch (RuntimeException e)
    {
      Logger.log(src, "Invalid value for " + key + ": " + val + ", using " + def, 5);
      return def;
    }
  }

  /**
   * The value as an int; a value that is not one is logged and the default is returned.
   */
  public static int parseInt(Object src, String key, String val, int def)
  {
    try
    {
      return Integer.parseInt(val.trim());
    }
    catch (RuntimeException e)
    {
      Logger.log(src, "Invalid value for " + key + ": " + val + ", using " + def, 5);
      return def;
    }
  }

  /**
   * An XML Schema dateTime, e.g. "2011-09-15T09:00:00+09:00", as a calendar
   * in its time zone; throws IllegalArgumentException for other text.
   */
  public static Calendar xsdStringToCalendar(String value) throws DatatypeConfigurationException
  {
    return DatatypeFactory.newInstance().newXMLGregorianCalendar(value.trim()).toGregorianCalendar();
  }
}
