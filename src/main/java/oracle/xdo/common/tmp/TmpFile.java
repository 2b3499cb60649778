package oracle.xdo.common.tmp;

import java.io.File;
import java.io.IOException;

public class TmpFile
{
  /**
   * Creates an empty temporary file in the directory, or in the system's
   * temporary directory when it is null.
   */
  public static File createTmpFile(String prefix, String suffix, String dir) throws IOException
  {
    return File.createTempFile(prefix, suffix, dir == null ? null : new File(dir));
  }
}
