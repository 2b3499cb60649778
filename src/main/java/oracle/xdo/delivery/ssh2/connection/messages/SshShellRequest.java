package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * A "shell" channel request that asks the peer to start the user's shell on the channel.
 */
public class SshShellRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;

    public SshShellRequest(UnsignedInteger32 pRecvChannel, boolean pWantReply) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mWantReply = pWantReply;
    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_CHANNEL_REQUEST);
        baw.writeUINT32(mReceivingChannel);
        baw.writeString("shell");
        baw.writeBoolean(mWantReply);
        return baw;
    }
}
