package oracle.xdo;

/**
 * The unchecked exception of the XDO classes.
 */
public class XDORuntimeException extends RuntimeException
{
  public XDORuntimeException(String msg)
  {
    super(msg);
  }
}
