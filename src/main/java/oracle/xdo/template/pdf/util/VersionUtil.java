package oracle.xdo.template.pdf.util;

/**
 * Number parsing and buffer editing for the PDF form code.
 */
public class VersionUtil
{
  /**
   * Throws NumberFormatException when the text is not a number.
   */
  public static float parseFloat(String value)
  {
    return Float.parseFloat(value);
  }

  /**
   * Throws NumberFormatException when the text is not a number.
   */
  public static double parseDouble(String value)
  {
    return Double.parseDouble(value);
  }

  /**
   * Removes the chars from start up to end (exclusive) and returns the buffer.
   */
  public static StringBuffer delete(StringBuffer buffer, int start, int end)
  {
    return buffer.delete(start, end);
  }

  /**
   * Replaces the chars from start up to end (exclusive) with the text and
   * returns the buffer.
   */
  public static StringBuffer replace(StringBuffer buffer, int start, int end, String text)
  {
    return buffer.replace(start, end, text);
  }

  public static double toRadians(double degrees)
  {
    return Math.toRadians(degrees);
  }
}
