package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * The PDF FlateDecode filter, decompressing side (zlib format).
 */
public class InflateFilter
{
  /**
   * Throws IOException when the data is not zlib data. Data that ends
   * early gives what could be decompressed.
   */
  public static byte[] inflate(byte[] data) throws IOException
  {
    Inflater inflater = new Inflater();
    inflater.setInput(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 + 16);
    byte[] buf = new byte[8192];
    try
    {
      while (!inflater.finished())
      {
        int n = inflater.inflate(buf);
        if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
          break;
        out.write(buf, 0, n);
      }
    }
    catch (DataFormatException e)
    {
      throw new IOException(e.getMessage());
    }
    finally
    {
      inflater.end();
    }
    return out.toByteArray();
  }
}
