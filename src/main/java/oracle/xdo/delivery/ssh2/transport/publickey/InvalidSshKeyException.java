package oracle.xdo.delivery.ssh2.transport.publickey;

/**
 * A key that cannot be read or used.
 */
public class InvalidSshKeyException extends Exception
{
  public InvalidSshKeyException()
  {
    super();
  }

  public InvalidSshKeyException(String pMessage)
  {
    super(pMessage);
  }
}
