package oracle.xdo.template.rtf.util;

import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;

import oracle.xdo.common.util.FormatUtil;

/**
 * Date helpers for XML Schema values.
 */
public class DateFormatUtil
{
  /**
   * Reads an xsd:date or xsd:dateTime value such as 2024-05-17 or
   * 2024-05-17T13:45:00+02:00; a value without a zone is taken in the
   * default time zone. Throws IllegalArgumentException for other text.
   */
  public static Date xsdStringToDate(String value) throws DatatypeConfigurationException
  {
    return FormatUtil.xsdStringToCalendar(value).getTime();
  }
}
