/*
 * Decodes the unimplemented reply, which holds the packet sequence number of a message the peer
 * did not recognize; getRejectedMsgNumber returns it. As with the other decoders here, reading
 * starts just after the type byte.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_UNIMPLEMENTED (RFC 4253, section 11.4): the sequence number of the rejected packet.
 */
public class SshMsgUnimplemented extends SSHMessage {
  protected static final int SSH_MSG_UNIMPLEMENTED = 3;

  private long mRejectedMsgNumber;

  // Constructor for the decoding case
  public SshMsgUnimplemented(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_UNIMPLEMENTED);
    try {
      mRejectedMsgNumber = pBar.readInt();
    } catch (IOException e) {
      // Any read failure becomes SSHMessageException without its cause.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public long getRejectedMsgNumber() {
    return mRejectedMsgNumber;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
