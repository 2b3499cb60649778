/*
 * Parses CSS-style lengths and percentages into point values. isLength accepts a number followed
 * by one of eight two-letter units, and getPointValue converts such text to points at 72 per inch,
 * resolving em and ex against a font size that defaults to 12pt. Double.NaN marks text it cannot
 * read. getLength and addLength build point strings on that conversion.
 */
package oracle.xdo.template.html.html2fo;

import java.text.NumberFormat;
import java.util.Locale;

public class HTML2FOUtil
{
  /**
   * The unit match is case-sensitive and needs at least one character before it, so "5pt" passes
   * while "pt" and "5PT" fail.
   */
  public static boolean isLength(String value)
  {
    if( value.length() > 2 )
    {
      String nval = value.substring(0, value.length()-2);
      String um = value.substring(value.length()-2);
      if( um.equals("pt") || um.equals("px") || um.equals("in") ||
          um.equals("mm") || um.equals("cm") || um.equals("em") ||
          um.equals("pc") || um.equals("ex") )
        return isNumber(nval);
    }
    return false;
  }

  public static boolean isNumber(String value)
  {
    try
    {
      new Double(value).doubleValue();
      return true;
    }
    catch( NumberFormatException e )
    {}
    return false;
  }

  /**
   * Only lengths with a unit are rewritten, e.g. "1in" to "72.0pt"; bare numbers and percentages
   * come back unchanged.
   */
  public static String getLength(String value)
  {
    if( isLength(value) )
    {
      double dval = getPointValue(value);
      if( !Double.isNaN(dval) )
        return dval +"pt";
    }
    return value;
  }

  /**
   * An unreadable side is ignored and two give "0pt"; "1in" plus "6pt" gives "78.0pt".
   */
  public static String addLength(String len1, String len2)
  {
    double val1 = getPointValue(len1);
    double val2 = getPointValue(len2);

    if( !Double.isNaN(val1) && !Double.isNaN(val2) )
      return (val1+val2)+"pt";
    else if( !Double.isNaN(val1) )
      return val1+"pt";
    else if( !Double.isNaN(val2) )
      return val2+"pt";

    return "0pt";
  }

  public static double getPointValue(Double dvalue, String unitsOfMeasure)
  {
    return getPointValue(dvalue, unitsOfMeasure, "12pt");
  }

  /**
   * px counts as one point and an unknown unit returns the value as is. With a 10pt font, 2em
   * gives 20 and 2ex gives 9.
   */
  public static double getPointValue(Double dvalue, String unitsOfMeasure, String fontSize)
  {
    if( unitsOfMeasure.equalsIgnoreCase("cm") )
      return (dvalue / 2.54) * 72;
    else if( unitsOfMeasure.equalsIgnoreCase("mm") )
      return (dvalue / 25.4) * 72;
    else if( unitsOfMeasure.equalsIgnoreCase("in") )
      return (dvalue * 72);
    else if( unitsOfMeasure.equalsIgnoreCase("pt") )
      return dvalue;
    else if( unitsOfMeasure.equalsIgnoreCase("pc") )
      return (dvalue * 12);
    else if( unitsOfMeasure.equalsIgnoreCase("px") )
      return dvalue;
    else if( unitsOfMeasure.equalsIgnoreCase("em") )
    {
      double fsize = getFontSize(fontSize);
      return (dvalue * fsize);
    }
    else if( unitsOfMeasure.equalsIgnoreCase("ex") )
    {
      // x-height approximated as 450/1000 of the font size
      double fsize = getFontSize(fontSize);
      return (((dvalue*fsize)*450)/1000);
    }
    return dvalue;
  }

  public static double getPointValue(String len)
  {
    return getPointValue(len, "12pt");
  }

  public static double getPointValue(String len, Locale locale)
  {
      return getPointValue(len, "12pt", locale);
  }

  /**
   * A bare number is taken as points; any exception, such as from a null length, becomes NaN.
   */
  public static double getPointValue(String len, String fontSize)
  {
    try
    {
      if( isNumber(len) )
        return new Double(len);

      if( !isLength(len) )
        return Double.NaN;

      String val = len.substring(0, len.length()-2);
      String um = len.substring(len.length()-2);

      double dv = new Double(val).doubleValue();

      return getPointValue(dv, um, fontSize);
    }
    catch( Exception e )
    {
      return Double.NaN;
    }
  }

  public static double getPointValue(String len, String fontSize, Locale locale)
  {
    try
    {

      if( isNumber(len) )
          return new Double(len);

      if( isLength(len) )
      {
          String val = len.substring(0, len.length()-2);
          String um = len.substring(len.length()-2);
          double dv = new Double(val).doubleValue();
          return getPointValue(dv, um, fontSize);
      }
      // When neither plain form fits, the locale's NumberFormat reads the leading number and the
      // last two characters are taken as the unit, so "1,5cm" under a comma-decimal locale gives
      // about 42.5; text with no leading number, or shorter than two characters, yields NaN.
      String um = len.substring(len.length()-2);
      NumberFormat nf = NumberFormat.getInstance( locale );
      Number fsize = nf.parse(len);
      double dv = new Double(fsize.doubleValue());
      if (um != null || !um.isEmpty())  
      { return getPointValue(dv, um, fontSize);}
      else
      return new Double(fsize.doubleValue());
    }
    catch( Exception e )
    {
      return Double.NaN;
    }
  }

  /**
   * Reads the text before the first "%": "50%" gives 50.0 and no "%" gives NaN, but a non-numeric
   * prefix throws NumberFormatException.
   */
  public static double getPercentage(String src)
  {
    int idx = src.indexOf("%");
    if( idx != -1 )
    {
      String dstr = src.substring(0, idx);
      return new Double(dstr).doubleValue();
    }
    return Double.NaN;
  }

  /**
   * Starts from 12: "150%" scales it to 18, other text is converted by getPointValue, and anything
   * unreadable or throwing leaves 12.
   */
  private static double getFontSize( String fontSize )
  {
    double fsize = 12;

    try
    {
      if( fontSize != null && fontSize.length() > 0 )
      {
        if( fontSize.endsWith("%") )
        {
          double percentage = getPercentage(fontSize);
          fsize = fsize * (percentage / 100);
        }
        else
        {
          double fpt = getPointValue(fontSize);
          if( !Double.isNaN(fpt) )
            fsize = fpt;
        }
      }
    }
    catch( Exception e )
    {}
    return fsize;
  }
}
