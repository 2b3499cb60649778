/*
 * Serializes the client's Diffie-Hellman public value e as a key exchange message. The type byte
 * is chosen by the constructor, so SshMsgKexDhGexInit reuses this same layout with type 32.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.math.BigInteger;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_KEXDH_INIT (RFC 4253, section 8): the client's public value e.
 */
public class SshMsgKexDhInit extends SSHMessage {
  protected static final int SSH_MSG_KEXDH_INIT = 30;

  private BigInteger mE;

  public SshMsgKexDhInit(BigInteger pE) {
    this(SSH_MSG_KEXDH_INIT, pE);
  }

  protected SshMsgKexDhInit(int pType, BigInteger pE) {
    super(pType);
    mE = pE;
  }

  public ByteArrayWriter constructByteArray() throws Exception {
    ByteArrayWriter baw = new ByteArrayWriter();
    // Uses getMessageType rather than the constant so that a subclass's type reaches the wire.
    baw.write(getMessageType());
    baw.writeBigInteger(mE);
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
