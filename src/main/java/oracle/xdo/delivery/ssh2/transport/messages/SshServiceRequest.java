/*
 * Builds a service request naming the service the client wants next. constructByteArray writes the
 * type byte 5, then the name as an SSH string, and the server answers with a service accept.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_SERVICE_REQUEST (RFC 4253, section 10).
 */
public class SshServiceRequest extends SSHMessage {
  protected static final int SSH_MSG_SERVICE_REQUEST = 5;

  private String mServiceName;

  public SshServiceRequest(String pServiceName) {
    super(SSH_MSG_SERVICE_REQUEST);
    mServiceName = pServiceName;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_SERVICE_REQUEST);
    baw.writeString(mServiceName);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
