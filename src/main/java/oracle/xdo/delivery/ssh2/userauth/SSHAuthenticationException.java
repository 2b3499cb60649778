package oracle.xdo.delivery.ssh2.userauth;

import oracle.xdo.delivery.ssh2.SshException;

/**
 * A user authentication that could not be carried out.
 */
public class SSHAuthenticationException extends SshException
{
  public SSHAuthenticationException(String pMessage)
  {
    super(pMessage);
  }

  public SSHAuthenticationException(Exception pCause)
  {
    super(pCause);
  }
}
