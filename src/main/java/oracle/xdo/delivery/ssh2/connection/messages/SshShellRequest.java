package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * A "shell" channel request that asks the peer to start the user's shell on the channel. It has
 * no type-specific fields.
 */
public class SshShellRequest extends SshChannelRequest {

    public SshShellRequest(UnsignedInteger32 pRecvChannel, boolean pWantReply) {
        super(pRecvChannel, "shell", pWantReply, null);
    }
}
