package oracle.xdo.generator.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the text parts of a zip package, in UTF-8.
 */
public class ZIPWriter
{
  private ZipOutputStream mOut;

  public ZIPWriter(OutputStream out)
  {
    mOut = new ZipOutputStream(out);
  }

  /**
   * Starts the next entry; what is printed after goes into it.
   */
  public void putNextEntry(String name) throws IOException
  {
    mOut.putNextEntry(new ZipEntry(name));
  }

  public void print(String s) throws IOException
  {
    mOut.write(s.getBytes(StandardCharsets.UTF_8));
  }

  public void println(String s) throws IOException
  {
    print(s + "\n");
  }

  /**
   * Finishes the zip and closes the stream under it.
   */
  public void close() throws IOException
  {
    mOut.close();
  }
}
