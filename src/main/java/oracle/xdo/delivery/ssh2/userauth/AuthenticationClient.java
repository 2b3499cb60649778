package oracle.xdo.delivery.ssh2.userauth;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthFailure;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthSuccess;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * A user authentication method (RFC 4252). Further clients can be added, to be tried in turn
 * when the server refuses this one.
 */
public abstract class AuthenticationClient
{
  private Vector mAuthenticationClients = new Vector();

  /**
   * @return true if the server accepted the user
   */
  public abstract boolean authenticateClient() throws SSHAuthenticationException;

  /**
   * @return the method name, e.g. "publickey"
   */
  public abstract String getAuthenticationType();

  public void addAuthenticationClient(AuthenticationClient pClient)
  {
    mAuthenticationClients.addElement(pClient);
  }

  public boolean hasMoreAuthenticationClient()
  {
    return !mAuthenticationClients.isEmpty();
  }

  public AuthenticationClient getNextAuthenticationClient()
  {
    return (AuthenticationClient) mAuthenticationClients.remove(0);
  }

  /**
   * Parses a reply packet as MessageProcessor.readEncryptedMessage returns it: failure (51),
   * success (52), ignore (2) or debug (4). Other messages, such as the banner (53), come back
   * with their type only.
   */
  public SSHMessage processMessages(ByteArrayReader pBar) throws SshException
  {
    int type;
    try
    {
      pBar.readInt(); // packet length
      pBar.read(); // padding length
      type = pBar.read();
    }
    catch (IOException e)
    {
      throw new SshException("No reply received from the server");
    }
    switch (type)
    {
      case 2:
        return new SshMsgIgnore(pBar);
      case 4:
        return new SshMsgDebug(pBar);
      case 51:
        return new SshUserAuthFailure(pBar);
      case 52:
        return new SshUserAuthSuccess(pBar);
      default:
        return new SSHMessage(type)
        {
          public ByteArrayWriter constructByteArray()
          {
            return null;
          }

          public SSHMessage decryptMessage(ByteArrayReader pReader)
          {
            return null;
          }
        };
    }
  }
}
