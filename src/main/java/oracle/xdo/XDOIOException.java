package oracle.xdo;

import java.io.IOException;

/**
 * An IOException carried as an XDOException.
 */
public class XDOIOException extends XDOException
{
  public XDOIOException(IOException cause)
  {
    super(cause);
  }
}
