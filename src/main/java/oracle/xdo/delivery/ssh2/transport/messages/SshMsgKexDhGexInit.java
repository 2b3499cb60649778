package oracle.xdo.delivery.ssh2.transport.messages;

import java.math.BigInteger;

/**
 * SSH_MSG_KEX_DH_GEX_INIT (RFC 4419, section 3): e in the group that the server chose.
 */
public class SshMsgKexDhGexInit extends SshMsgKexDhInit {
  protected static final int SSH_MSG_KEX_DH_GEX_INIT = 32;

  public SshMsgKexDhGexInit(BigInteger pE) {
    super(SSH_MSG_KEX_DH_GEX_INIT, pE);
  }
}
