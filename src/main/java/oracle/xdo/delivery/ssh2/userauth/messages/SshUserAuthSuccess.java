/*
 * Stands for the server's report that authentication succeeded. The message has no fields, so
 * nothing is read, and both hooks return null.
 */
package oracle.xdo.delivery.ssh2.userauth.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_USERAUTH_SUCCESS (RFC 4252, section 5.1); it has no fields.
 */
public class SshUserAuthSuccess extends SSHMessage
{
  protected static final int SSH_MSG_USERAUTH_SUCCESS = 52;

  /**
   * The reader is never touched, so no bytes after the message number are consumed.
   */
  public SshUserAuthSuccess(ByteArrayReader pBar)
  {
    super(SSH_MSG_USERAUTH_SUCCESS);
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
