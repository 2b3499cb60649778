/*
 * Decodes the server's service accept reply, keeping the accepted service name for getServiceName.
 * The reader must be positioned just after the type byte.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_SERVICE_ACCEPT (RFC 4253, section 10).
 */
public class SshMsgServiceAccept extends SSHMessage {
  protected static final int SSH_MSG_SERVICE_ACCEPT = 6;

  private String mServiceName;

  // Constructor for the decoding case
  public SshMsgServiceAccept(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_SERVICE_ACCEPT);
    try {
      // The service name is the only field. A read failure is rethrown as SSHMessageException with
      // a fixed text, and the IOException is not kept.
      mServiceName = pBar.readString();
    } catch (IOException e) {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public String getServiceName() {
    return mServiceName;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
