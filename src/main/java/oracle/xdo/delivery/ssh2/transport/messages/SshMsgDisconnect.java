/*
 * Carries an SSH disconnect message both ways: one constructor holds values to send, the other
 * decodes a received body, and constructByteArray serializes the fields. The decoding constructor
 * expects the reader positioned just after the type byte, while constructByteArray writes that
 * byte itself, so a serialized message can only be decoded again after skipping its first byte.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_DISCONNECT (RFC 4253, section 11.1).
 */
public class SshMsgDisconnect extends SSHMessage {
  protected static final int SSH_MSG_DISCONNECT = 1;

  private int mReasonCode;
  private String mDescription;
  private String mLanguage;

  public SshMsgDisconnect(int pReasonCode, String pDescription, String pLanguage) {
    super(SSH_MSG_DISCONNECT);
    mReasonCode = pReasonCode;
    mDescription = pDescription;
    mLanguage = pLanguage;
  }

  // Constructor for the decoding case
  public SshMsgDisconnect(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_DISCONNECT);
    try {
      // Fields are read in wire order (reason code, description, language tag), the same order
      // constructByteArray writes them; changing one order without the other breaks the round
      // trip.
      mReasonCode = (int)pBar.readInt();
      mDescription = pBar.readString();
      mLanguage = pBar.readString();
    } catch (IOException e) {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  public int getReasonCode() {
    return mReasonCode;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    ByteArrayWriter baw = new ByteArrayWriter();
    baw.write(SSH_MSG_DISCONNECT);
    baw.writeInt(mReasonCode);
    baw.writeString(mDescription);
    baw.writeString(mLanguage);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
