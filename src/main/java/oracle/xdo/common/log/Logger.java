package oracle.xdo.common.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The XDO log. Messages carry a level from 1 (debug) to 6 (fatal); those at
 * or above the threshold are written to standard error. The threshold comes
 * from the system property <code>xdo.log.level</code> (default 5), the log
 * directory from <code>xdo.log.dir</code> (default the temporary directory).
 */
public class Logger
{
  private static int sLevel = 5;
  private static String sLogDir = System.getProperty("java.io.tmpdir");
  private static PrintStream sOut = System.err;

  static
  {
    init();
  }

  /**
   * Reads the level and the log directory from the system properties.
   */
  public static synchronized void init()
  {
    try
    {
      sLevel = Integer.parseInt(System.getProperty("xdo.log.level", "5").trim());
    }
    catch (NumberFormatException e)
    {
      sLevel = 5;
    }
    sLogDir = System.getProperty("xdo.log.dir", System.getProperty("java.io.tmpdir"));
  }

  public static boolean isEnabled(int level)
  {
    return level >= sLevel;
  }

  public static boolean isDebugMode()
  {
    return sLevel <= 1;
  }

  public static String getLogDir()
  {
    return sLogDir;
  }

  /**
   * The current time as yyyyMMdd_HHmmss_SSS, fit for a file name.
   */
  public static String getTimeStampStr()
  {
    return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
  }

  public static void log(String msg, int level)
  {
    if (isEnabled(level))
      write(null, msg, level);
  }

  public static void log(Object src, String msg, int level)
  {
    if (isEnabled(level))
      write(src, msg, level);
  }

  public static void log(Throwable t)
  {
    log(null, t, 5);
  }

  public static void log(Throwable t, int level)
  {
    log(null, t, level);
  }

  public static void log(Object src, Throwable t)
  {
    log(src, t, 5);
  }

  public static void log(Object src, Throwable t, int level)
  {
    if (isEnabled(level))
    {
      synchronized (Logger.class)
      {
        write(src, String.valueOf(t), level);
        t.printStackTrace(sOut);
      }
    }
  }

  private static synchronized void write(Object src, String msg, int level)
  {
    StringBuilder sb = new StringBuilder();
    sb.append('[').append(getTimeStampStr()).append("][").append(level).append("] ");
    if (src != null)
    {
      Class<?> c = src instanceof Class ? (Class<?>)src : src.getClass();
      sb.append(c.getName()).append(": ");
    }
    sb.append(msg);
    sOut.println(sb);
  }
}
