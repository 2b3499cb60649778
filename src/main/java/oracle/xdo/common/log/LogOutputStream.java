package oracle.xdo.common.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A file of that name in the log directory.
 */
public class LogOutputStream extends FileOutputStream
{
  public LogOutputStream(String name) throws FileNotFoundException
  {
    super(new File(Logger.getLogDir(), name));
  }
}
