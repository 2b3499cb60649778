package oracle.xdo.template.pdf.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Helpers for PDF forms: the formats of Acrobat's form scripts, and the
 * input of form data.
 */
public class FormUtil
{
  /**
   * Turns an AFDate_Format pattern into a java.text.SimpleDateFormat one:
   * m mm mmm mmmm (month), d dd (day), ddd dddd (weekday), yy yyyy,
   * H HH h hh (hour), M MM (minute), s ss, t tt (am/pm). Other letters are
   * kept as quoted text.
   */
  public static String convertDateFormatFromPDF2JAVA(String pdfFormat)
  {
    StringBuffer buf = new StringBuffer();
    int n = pdfFormat.length();
    for (int i = 0; i < n; )
    {
      char c = pdfFormat.charAt(i);
      int j = i;
      while (j < n && pdfFormat.charAt(j) == c)
        j++;
      String run = pdfFormat.substring(i, j);
      switch (c)
      {
        case 'm': buf.append(run.replace('m', 'M')); break;
        case 'M': buf.append(run.replace('M', 'm')); break;
        case 'd': buf.append(run.length() > 2 ? run.replace('d', 'E') : run); break;
        case 'y': case 'H': case 'h': case 's': buf.append(run); break;
        case 't': buf.append('a'); break;
        case '\'': buf.append(run).append(run); break;
        default:
          if (Character.isLetter(c))
            buf.append('\'').append(run).append('\'');
          else
            buf.append(run);
      }
      i = j;
    }
    return buf.toString();
  }

  /**
   * Applies an AFNumber_Format separator style to a number written with
   * one decimal mark and no grouping (for example "-1234.50"), then adds the
   * currency before or after the digits, after a minus sign.
   * Styles: 0 "1,234.50", 1 "1234.50", 2 "1.234,50", 3 "1234,50".
   */
  public static String handleSepStyleAndCurrency(String value, int sepStyle, String currency,
                                                 boolean prepend)
  {
    String sign = "";
    if (value.startsWith("-"))
    {
      sign = "-";
      value = value.substring(1);
    }
    int mark = 0;
    while (mark < value.length() && Character.isDigit(value.charAt(mark)))
      mark++;
    String intPart = value.substring(0, mark);
    char group = (sepStyle == 0) ? ',' : (sepStyle == 2) ? '.' : 0;

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < intPart.length(); i++)
    {
      if (group != 0 && i > 0 && (intPart.length() - i) % 3 == 0)
        buf.append(group);
      buf.append(intPart.charAt(i));
    }
    if (mark < value.length())
      buf.append((sepStyle == 2 || sepStyle == 3) ? ',' : '.').append(value.substring(mark + 1));

    if (currency == null)
      currency = "";
    return prepend ? sign + currency + buf : sign + buf + currency;
  }

  /**
   * A URL as it is, or else a file path.
   */
  public static URL createURL(String location) throws MalformedURLException
  {
    try
    {
      return new URL(location);
    }
    catch (MalformedURLException e)
    {
      return new File(location).toURI().toURL();
    }
  }

  /**
   * Ends every line with LF: CR LF and a bare CR become LF.
   */
  public static String adjustCR(String value)
  {
    return value.replace("\r\n", "\n").replace('\r', '\n');
  }
}
