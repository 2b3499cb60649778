/*
 * Authenticates a user by password. Once the user name, password and service are set,
 * authenticateClient sends one request through the shared MessageProcessor and reads replies until
 * the server accepts or refuses. Acceptance gives true and refusal gives false. Any error while
 * sending, reading or parsing is logged and rethrown as SSHAuthenticationException.
 */
package oracle.xdo.delivery.ssh2.userauth;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthRequest;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Password user authentication (RFC 4252, section 8).
 */
public class PasswordAuthenticationClient
  extends AuthenticationClient
{
  private MessageProcessor mMessageProcessor;
  private static final String mAuthenticationType = "password"; //NoI18n
  private String mService;
  private String mUserName;
  private String mPassword;

  public PasswordAuthenticationClient(MessageProcessor pMessageProcessor)
  {
    super();
    mMessageProcessor = pMessageProcessor;
  }

  public boolean authenticateClient() throws SSHAuthenticationException
  {
    // Both values must be set through the setters first; mService is not checked here.
    if ((mUserName == null) || (mPassword == null))
    {
      throw new SSHAuthenticationException("You must supply a username and a password");
    }
    try
    {
      // The method data is the password as a string, after the FALSE of "no new password".
      ByteArrayWriter baw = new ByteArrayWriter();
      baw.writeString(mPassword);
      SSHMessage msg = new SshUserAuthRequest(mUserName, mService,
        mAuthenticationType, false, baw.toByteArray(), true);
      // sendEncryptedMessage returns the server's first reply packet, which processMessages then
      // parses.
      byte[] res = mMessageProcessor.sendEncryptedMessage(msg.constructByteArray());
      while (true)
      {
        msg = processMessages(new ByteArrayReader(res));
        if (msg.getMessageType() == 52) // SSH_MSG_USERAUTH_SUCCESS
        {
          return true;
        }
        else if (msg.getMessageType() == 51) // SSH_MSG_USERAUTH_FAILURE
        {
          DeliveryUtil.log(this, "Password authentication failed", 5, null);
          return false;
        }
        // Any other message, such as ignore, debug or a banner, is logged and skipped, and the
        // loop reads the next packet. It keeps waiting until a success or failure arrives.
        DeliveryUtil.log(this, "Msg with ID " + msg.getMessageType() + " caught.", 1, null);
        res = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
      }
    }
    catch (Exception e)
    {
      DeliveryUtil.log(this, "Exception occured during password authentication: " + e, 5, null);
      // This also covers the SshException that processMessages throws when no reply can be read.
      throw new SSHAuthenticationException(e);
    }
  }

  public String getAuthenticationType()
  {
    return mAuthenticationType;
  }

  public void setService(String pService)
  {
    mService = pService;
  }

  public void setUserName(String pUserName)
  {
    mUserName = pUserName;
  }

  public void setPassword(String pPassword)
  {
    mPassword = pPassword;
  }
}
