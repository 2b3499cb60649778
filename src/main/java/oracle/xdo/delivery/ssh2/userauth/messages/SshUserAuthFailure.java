/*
 * Decodes the server's answer that an authentication attempt failed: the constructor reads one SSH
 * string from where the reader stands, and getAutheticationsPermitted hands it back. The message
 * is only ever read, so both the encoding and the decoding hooks return null.
 */
package oracle.xdo.delivery.ssh2.userauth.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_USERAUTH_FAILURE (RFC 4252, section 5.1): the methods that can continue.
 */
public class SshUserAuthFailure extends SSHMessage
{
  protected static final int SSH_MSG_USERAUTH_FAILURE = 51;

  private String mAuthenticationsPermitted;

  // Constructor for the decoding case
  public SshUserAuthFailure(ByteArrayReader pBar) throws SSHMessageException
  {
    super(SSH_MSG_USERAUTH_FAILURE);
    try
    {
      // A length prefix larger than the bytes left, or data that ends early, raises an IOException
      // here, which becomes an SSHMessageException.
      mAuthenticationsPermitted = pBar.readString();
    }
    catch (IOException e)
    {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  /**
   * @return the comma-separated method names
   */
  public String getAutheticationsPermitted()
  {
    return mAuthenticationsPermitted;
  }

  public ByteArrayWriter constructByteArray() throws Exception
  {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
