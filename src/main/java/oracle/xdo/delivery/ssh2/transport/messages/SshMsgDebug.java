/*
 * Decodes the body of an SSH debug message into its display flag, text and language tag, which the
 * getters return. The reader must already be past the packet header and type byte, as
 * AuthenticationClient.processMessages leaves it before constructing this message.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_DEBUG (RFC 4253, section 11.3).
 */
public class SshMsgDebug extends SSHMessage {
  protected static final int SSH_MSG_DEBUG = 4;

  private boolean mAlwaysDisplay;
  private String mMessage;
  private String mLanguage;

  // Constructor for the decoding case
  public SshMsgDebug(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_DEBUG);
    try {
      // Any nonzero byte counts as true, not only 1.
      mAlwaysDisplay = pBar.read() != 0;
      mMessage = pBar.readString();
      mLanguage = pBar.readString();
    } catch (IOException e) {
      // A read failure surfaces as SSHMessageException with a fixed text; the IOException itself
      // is not attached.
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public boolean isAlwaysDisplay() {
    return mAlwaysDisplay;
  }

  public String getMessage() {
    return mMessage;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
