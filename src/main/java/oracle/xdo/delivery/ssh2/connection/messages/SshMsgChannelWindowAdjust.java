/*
 * Carries SSH_MSG_CHANNEL_WINDOW_ADJUST in both directions. It is sent to let the peer send more
 * data on a channel, and received to learn how many more bytes this side may send. The first
 * constructor builds an outgoing message; the second parses one after its type byte.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST (RFC 4254, section 5.2).
 */
public class SshMsgChannelWindowAdjust extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_WINDOW_ADJUST = 93;
    private UnsignedInteger32 mRecipientChannel;
    private UnsignedInteger32 mBytesToAdd;

    public SshMsgChannelWindowAdjust(UnsignedInteger32 pRecipientChannel,
                                     UnsignedInteger32 pBytesToAdd) {
        super(SSH_MSG_CHANNEL_WINDOW_ADJUST);
        mRecipientChannel = pRecipientChannel;
        mBytesToAdd = pBytesToAdd;
    }

    /**
     * Reads the channel, then the byte count. A read failure becomes SSHMessageException.
     */
    public SshMsgChannelWindowAdjust(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_WINDOW_ADJUST);
        try {
            mRecipientChannel = pBar.readUINT32();
            mBytesToAdd = pBar.readUINT32();
        } catch (IOException ioe) {
            throw new SSHMessageException("Error in decrypting message");
        }
    }

    /**
     * The bytes to add to the send window: for example, 1000 bytes left in the window plus an
     * adjust of 500 allows 1500 more.
     */
    public UnsignedInteger32 getBytesToAdd() {
        return mBytesToAdd;
    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The payload is type byte 93, the recipient channel, then the bytes to add, in that
        // order.
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_MSG_CHANNEL_WINDOW_ADJUST);
        baw.writeUINT32(mRecipientChannel);
        baw.writeUINT32(mBytesToAdd);
        return baw;
    }
}
