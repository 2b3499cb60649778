package oracle.xdo.delivery.ssh2.transport.publickey;

/**
 * A signature that cannot be checked.
 */
public class InvalidSshKeySignatureException extends Exception
{
  public InvalidSshKeySignatureException(String pMessage)
  {
    super(pMessage);
  }
}
