/*
 * Performs SSH public-key user authentication. It signs a user-auth request with the configured
 * key, sends it through the shared MessageProcessor, and reads replies until it sees success or
 * failure. On failure it tries the remaining authentication clients whose type appears in the
 * server's permitted list. Callers must set the user name and key before calling
 * authenticateClient, and should set the service, because it is written into both the request and
 * the signed data.
 */
package oracle.xdo.delivery.ssh2.userauth;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKey;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPublicKey;
import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPrivateKey;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthFailure;
import oracle.xdo.delivery.ssh2.userauth.messages.SshUserAuthRequest;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

public class PublicKeyAuthenticationClient
  extends AuthenticationClient
{
  private MessageProcessor mMessageProcessor;
  private static final String mAuthenticationType = "publickey"; //NoI18n
  private String mService;
  private String mUserName;
  /**
   * Must be set through setKey before authenticateClient, which rejects a null key. Its public
   * half supplies the key blob sent to the server.
   */
  protected SshPrivateKey mKey;
  private String mPrivateKeyFile = null;
  private String mPassphrase = null;

  public PublicKeyAuthenticationClient(MessageProcessor pMessageProcessor)
  {
    super();
    mMessageProcessor = pMessageProcessor;
  }

  public boolean authenticateClient() throws SSHAuthenticationException
  {
    // This check runs before anything is sent. A null service is not checked here and is passed
    // straight into the request.
    if ((getUserName() == null) || (mKey == null))
    {
      throw new SSHAuthenticationException(
        "You must supply a username and a key");
    }
    else
    {
      try
      {
        // Generate Data to sign
        ByteArrayWriter baw = new ByteArrayWriter();
        DeliveryUtil.log(this, "Generating data to sign", 1, null);

        SshPublicKey pub = mKey.getPublicKey();
        //Start Prapare PubKey Authtentication Request
        DeliveryUtil.log(this, "Preparing public key authentication request", 1, null);

        // Use the negotiated signature algorithm for RSA keys, otherwise the key's own algorithm name
        String algorithm = null;
        // The negotiated algorithm is used only for RSA keys, and is pushed into the key so the
        // name inside the signature blob matches the request. For example, "rsa-sha2-256" is
        // stored by setAlgorithmName and makes generateSignature sign with SHA256withRSA. A
        // negotiated name without the "rsa-sha2-" prefix is ignored by the key, which keeps its
        // current name.
        algorithm = mMessageProcessor.getSignatureAlgorithm();
        if (algorithm == null || !(mKey instanceof SshRsaPrivateKey)) {
          algorithm = pub.getAlgorithmName();
        } else {
          ((SshRsaPrivateKey)(mKey)).setAlgorithmName(algorithm);
        }

        DeliveryUtil.log(this, "Signature algorithm: " + algorithm, 1, null);

        baw.writeString(algorithm);
        baw.writeBinaryString(pub.getEncoded());

        // Prepare signing data
        ByteArrayWriter data = new ByteArrayWriter();
        // The server rebuilds these exact bytes to check the signature, so their order must not
        // change: session id, request type, user, service, method, signature flag, algorithm, and
        // then the same key blob written into the request.
        data.writeBinaryString(mMessageProcessor.getSessionIdentifier());
        data.write(50); // SSH_MSG_USERAUTH_REQUEST
        data.writeString(getUserName());
        data.writeString(mService);
        data.writeString(mAuthenticationType);
        data.write(1); // Signature Present
        data.writeString(algorithm);
        data.writeBinaryString(pub.getEncoded());

        // Sign the data
        baw.writeBinaryString(mKey.generateSignature(data.toByteArray()));

        ByteArrayWriter baw2 = new ByteArrayWriter();
        baw2.write(0); // Indicate we're not going to gethe signature
        baw2.writeString(pub.getAlgorithmName());
        baw2.writeBinaryString(pub.getEncoded());

        // Build the authentication request
        SSHMessage msg = new SshUserAuthRequest(mUserName, mService,
          mAuthenticationType, true, baw.toByteArray(), true);

        // The reply to the request comes back as raw bytes and is decoded at the top of the loop.
        byte[] res = mMessageProcessor.sendEncryptedMessage(msg.constructByteArray());

        // Each pass decodes one message. Success returns true and failure switches to the other
        // clients. Any other message, such as a debug message, is logged, and then the next
        // message is read.
        while (true)
        {
          DeliveryUtil.log(this, "Auth Channel Result is " + new String(res, "ISO-8859-1"), 1, null);
          try
          {
            msg = processMessages(new ByteArrayReader(res));
          }
          catch (SshException ssho)
          {
            throw new SSHAuthenticationException("Exception in processing messages");
          }

          if (msg.getMessageType() == 52) // SSH_MSG_USERAUTH_SUCCESS
          {
            // There was a successful authentication
            return true;
          }
            else if (msg.getMessageType() == 51) // SSH_MSG_USERAUTH_FAILURE
          {
            // The permitted list is matched with indexOf, so a client is tried whenever its type
            // occurs anywhere in this string.
            String authPermitted = ((SshUserAuthFailure) msg).getAutheticationsPermitted();
            DeliveryUtil.log(this, "Public key authenticating failed. Authentications that can be tried are " + authPermitted, 5, null);
            // Loop through each of the AuthenticationClient types and authenticate
            while (hasMoreAuthenticationClient())
            {
              AuthenticationClient client = getNextAuthenticationClient();
              // Because the && short-circuits, only clients of a permitted type are asked to
              // authenticate. Clients that are not permitted are still taken from the sequence and
              // skipped.
              if ((authPermitted.indexOf(client.getAuthenticationType()) >= 0)
                && client.authenticateClient())
              {
                // The authentication has completed successfully - return
                return true;
              }
            }
            // There are no more Authentication Clients to process so return a false
            return false;
          }

          if (msg.getMessageType() == 4) // SSH_MSG_DEBUG
          {
            String debugInfo = ((SshMsgDebug) msg).getMessage();
            DeliveryUtil.log(this, "Debug msg with info [" + debugInfo + "] received", 1, null);
          }

          DeliveryUtil.log(this, "Msg with ID "+ msg.getMessageType() + " caught.", 1, null);

          try
          {
            // Blocks for the next encrypted message from the transport input stream. A read
            // failure ends authentication with an exception.
            res = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
          }
          catch (SshException sshe)
          {
            throw new SSHAuthenticationException("Exception in reading.."+sshe.getMessage());
          }
        }
      }
      catch (Exception ioe)
      {
        // Exceptions raised in the steps above are logged at level 5, with their stack, and then
        // rethrown as an SSHAuthenticationException wrapping the cause.
        DeliveryUtil.log(this, "Exception occured during public key authentication: " + ioe.toString(), 5, null);
        DeliveryUtil.log(this, ioe, 5, null);
        throw new SSHAuthenticationException(ioe);
      }
    }
  }

  public String getAuthenticationType()
  {
    return mAuthenticationType;
  }

  public String getService()
  {
    return mService;
  }

  public void setService(String pService)
  {
    mService = pService;
  }

  public String getUserName()
  {
    return mUserName;
  }

  public void setUserName(String pUserName)
  {
    mUserName = pUserName;
  }

  public SshPrivateKey getKey()
  {
    return mKey;
  }

  public void setKey(SshPrivateKey key) {
    mKey = key;
  }

  public String getPassphrase()
  {
    return mPassphrase;
  }

  public void setPassphrase(String pPassphrase)
  {
    mPassphrase = pPassphrase;
  }

  public String getPrivateKeyFile() {
    return mPrivateKeyFile;
  }

  public void setPrivateKeyFile(String pPrivateKeyFile) {
    this.mPrivateKeyFile = pPrivateKeyFile;
  }

}
