/*
 * Renders bytes as lowercase hex text, high nibble first.
 */
package oracle.xdo.common.util;

public class Hex
{
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  /**
   * The bytes as hex digits, two a byte.
   */
  public static String dump(byte[] data)
  {
    if (data == null)
      return "null";
    StringBuilder sb = new StringBuilder(data.length * 2);
    // The mask drops sign bits that >> copies from negative bytes: -1 gives "ff".
    for (byte b : data)
      sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
    return sb.toString();
  }
}
