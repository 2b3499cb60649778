package oracle.xdo.common.pdf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.util.Hex;

/**
 * Helpers for PDF string objects: the body of a literal string
 * (between its parentheses) and the hex form.
 */
public class PDFString
{
  /**
   * Escapes the bytes for a literal string: backslash, both parentheses and
   * the end-of-line bytes, which a reader would otherwise normalize.
   */
  public static byte[] escape(byte[] data)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
    for (byte b : data)
    {
      switch (b)
      {
        case '(': case ')': case '\\':
          out.write('\\');
          out.write(b);
          break;
        case '\r':
          out.write('\\');
          out.write('r');
          break;
        case '\n':
          out.write('\\');
          out.write('n');
          break;
        default:
          out.write(b);
      }
    }
    return out.toByteArray();
  }

  /**
   * The Latin-1 text escaped for a literal string (other chars become '?').
   */
  public static String escape(String text)
  {
    return new String(escape(text.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1);
  }

  /**
   * The text as a PDF text string: a literal string when every char is in
   * ISO-8859-1, else a hex string of UTF-16BE after its byte order mark
   * (Java's UTF-16 encoder writes FE FF first).
   */
  public static String toTextString(String text)
  {
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) > 0xff)
        return "<" + dump(text.getBytes(StandardCharsets.UTF_16)) + ">";
    }
    return "(" + escape(text) + ")";
  }

  /**
   * Reverse of escape for the body of any literal string: the escapes
   * \n \r \t \b \f \( \) \\ and \ddd (octal), a backslash before an end of
   * line joins the lines, and a bare CR or CR LF reads as LF.
   */
  public static byte[] unescape(byte[] data)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
    int n = data.length;
    for (int i = 0; i < n; i++)
    {
      byte b = data[i];
      if (b == '\r')
      {
        out.write('\n');
        if (i + 1 < n && data[i + 1] == '\n')
          i++;
        continue;
      }
      if (b != '\\' || i + 1 == n)
      {
        out.write(b);
        continue;
      }
      b = data[++i];
      switch (b)
      {
        case 'n': out.write('\n'); break;
        case 'r': out.write('\r'); break;
        case 't': out.write('\t'); break;
        case 'b': out.write('\b'); break;
        case 'f': out.write('\f'); break;
        case '\r':
          if (i + 1 < n && data[i + 1] == '\n')
            i++;
          break;
        case '\n':
          break;
        default:
          if (b >= '0' && b <= '7')
          {
            int v = b - '0';
            for (int k = 0; k < 2 && i + 1 < n && data[i + 1] >= '0' && data[i + 1] <= '7'; k++)
              v = v * 8 + (data[++i] - '0');
            out.write(v);
          }
          else
            out.write(b);
      }
    }
    return out.toByteArray();
  }

  /**
   * The bytes as hex digits, two a byte, for a hex string.
   */
  public static String dump(byte[] data)
  {
    return Hex.dump(data);
  }
}
