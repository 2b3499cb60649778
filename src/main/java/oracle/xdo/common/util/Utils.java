package oracle.xdo.common.util;

import java.io.Closeable;
import java.io.IOException;

import oracle.xdo.common.log.Logger;

public class Utils
{
  /**
   * Closes the stream, if there is one, and logs a failure instead of
   * throwing it.
   */
  public static void safeClose(Closeable c)
  {
    if (c == null)
      return;
    try
    {
      c.close();
    }
    catch (IOException e)
    {
      Logger.log(e, 1);
    }
  }
}
