package oracle.xdo;

/**
 * The checked exception of the XDO classes.
 */
public class XDOException extends Exception
{
  public XDOException(String msg)
  {
    super(msg);
  }

  public XDOException(Throwable cause)
  {
    super(cause);
  }
}
