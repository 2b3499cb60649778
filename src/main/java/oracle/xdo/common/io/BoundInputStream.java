/*
 * Counts down a byte budget in mRemaining as read and skip pass bytes through; available is capped
 * by it, and close is empty, so the wrapped stream stays open.
 */
package oracle.xdo.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most a given number of bytes of the stream it wraps; closing it
 * leaves the wrapped stream open.
 */
public class BoundInputStream extends FilterInputStream
{
  private long mRemaining;

  public BoundInputStream(InputStream in, long length)
  {
    super(in);
    mRemaining = length;
  }

  public int read() throws IOException
  {
    if (mRemaining <= 0)
      return -1;
    int b = in.read();
    if (b >= 0)
      mRemaining--;
    return b;
  }

  public int read(byte[] buf, int off, int len) throws IOException
  {
    if (mRemaining <= 0)
      return -1;
    // The min never exceeds len, so the cast to int keeps its value.
    int n = in.read(buf, off, (int)Math.min(len, mRemaining));
    if (n > 0)
      mRemaining -= n;
    return n;
  }

  public long skip(long n) throws IOException
  {
    long skipped = in.skip(Math.min(n, mRemaining));
    mRemaining -= skipped;
    return skipped;
  }

  public int available() throws IOException
  {
    return (int)Math.min(in.available(), mRemaining);
  }

  public boolean markSupported()
  {
    // Reset would rewind the wrapped stream without restoring mRemaining.
    return false;
  }

  public void close()
  {
  }
}
