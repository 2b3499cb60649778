package oracle.xdo.common.log;

/**
 * Diagnostic settings of the running thread, kept in its ThreadContext under
 * "xdoDiag".
 */
public class DiagnosticUtil
{
  private String mLogFile;

  /**
   * The diagnostic log file, or null.
   */
  public String getLogFile()
  {
    return mLogFile;
  }
}
