package oracle.xdo.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile opened with a buffer size. The file is read and
 * written directly, so length(), seek() and getFilePointer() always agree
 * with what was written.
 */
public class BufferedRandomAccessFile extends RandomAccessFile
{
  public BufferedRandomAccessFile(File file, String mode, int bufferSize)
    throws FileNotFoundException
  {
    super(file, mode);
  }
}
