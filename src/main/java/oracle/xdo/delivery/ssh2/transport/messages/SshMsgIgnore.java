/*
 * Decodes an SSH ignore message, keeping its single string payload for getData. The reader must
 * sit just past the type byte, as processMessages leaves it.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_IGNORE (RFC 4253, section 11.2).
 */
public class SshMsgIgnore extends SSHMessage {
  protected static final int SSH_MSG_IGNORE = 2;

  private String mData;

  // Constructor for the decoding case
  public SshMsgIgnore(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_IGNORE);
    try {
      mData = pBar.readString();
    } catch (IOException e) {
      // Any read failure becomes SSHMessageException, dropping the original IOException.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public String getData() {
    return mData;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
