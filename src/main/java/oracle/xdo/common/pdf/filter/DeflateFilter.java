package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;

/**
 * The PDF FlateDecode filter, compressing side (zlib format).
 */
public class DeflateFilter
{
  public static byte[] deflate(byte[] data)
  {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
    byte[] buf = new byte[8192];
    while (!deflater.finished())
    {
      int n = deflater.deflate(buf);
      out.write(buf, 0, n);
    }
    deflater.end();
    return out.toByteArray();
  }

  /**
   * Compresses the ISO-8859-1 bytes of the text and gives the result as
   * ISO-8859-1 text again, one char a byte.
   */
  public static String deflate(String data) throws UnsupportedEncodingException
  {
    return new String(deflate(data.getBytes("iso-8859-1")), "iso-8859-1");
  }
}
