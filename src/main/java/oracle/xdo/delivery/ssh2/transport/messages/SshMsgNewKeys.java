package oracle.xdo.delivery.ssh2.transport.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_NEWKEYS (RFC 4253, section 7.3): the new keys are used from the next message on.
 */
public class SshMsgNewKeys extends SSHMessage {
  protected static final int SSH_MSG_NEWKEYS = 21;

  public SshMsgNewKeys() {
    super(SSH_MSG_NEWKEYS);
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_NEWKEYS);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
