package oracle.xdo.template.pdf.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.Hex;

/**
 * Helpers for the PDF form code: byte search, PDF string tokens and file
 * identifiers.
 */
public class FPUtil
{
  /**
   * The index of the first occurrence of the ASCII text in the bytes, or -1.
   */
  public static int indexOf(String text, byte[] data)
  {
    int n = text.length();
    outer:
    for (int i = 0; i + n <= data.length; i++)
    {
      for (int k = 0; k < n; k++)
      {
        if (data[i + k] != (byte)text.charAt(k))
          continue outer;
      }
      return i;
    }
    return -1;
  }

  /**
   * Strips the parentheses of a literal string or the angle brackets of a
   * hex string, around the trimmed text. Other values, such as names, come
   * back as they are; null gives null.
   */
  public static String deleteBrace(String value)
  {
    if (value == null)
      return null;
    String v = value.trim();
    int n = v.length();
    if (n >= 2 && ((v.charAt(0) == '(' && v.charAt(n - 1) == ')')
                   || (v.charAt(0) == '<' && v.charAt(n - 1) == '>')))
      return v.substring(1, n - 1);
    return value;
  }

  /**
   * The two entries of a trailer /ID as hex strings ("&lt;...&gt;"): the given
   * hex digits, or when null an MD5 of the time and a random number.
   */
  public static String[] createFileID(String fileID)
  {
    if (fileID == null)
    {
      byte[] seed = (System.currentTimeMillis() + "_" + new SecureRandom().nextLong()).getBytes();
      try
      {
        fileID = Hex.dump(MessageDigest.getInstance("MD5").digest(seed));
      }
      catch (NoSuchAlgorithmException e)
      {
        Logger.log(e);
        return null;
      }
    }
    String id = "<" + fileID + ">";
    return new String[] { id, id };
  }

  /**
   * The bytes of a PDF string token, as a file identifier is kept: a hex
   * string ("&lt;0a1b&gt;", whitespace skipped, an odd last digit read as
   * followed by 0), a literal string ("(...)", escapes resolved), or bare hex
   * digits.
   */
  public static byte[] convertToByteArrayFromFileID(String fileID)
    throws UnsupportedEncodingException
  {
    String v = fileID.trim();
    if (v.startsWith("("))
      return PDFString.unescape(deleteBrace(v).getBytes("iso-8859-1"));
    v = deleteBrace(v);
    StringBuffer digits = new StringBuffer(v.length());
    for (int i = 0; i < v.length(); i++)
    {
      if (v.charAt(i) > ' ')
        digits.append(v.charAt(i));
    }
    if (digits.length() % 2 != 0)
      digits.append('0');
    byte[] result = new byte[digits.length() / 2];
    for (int i = 0; i < result.length; i++)
      result[i] = (byte)Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
    return result;
  }

  /**
   * The bytes as hex digits, two a byte.
   */
  public static String toHexString(byte[] data)
  {
    return Hex.dump(data);
  }
}
