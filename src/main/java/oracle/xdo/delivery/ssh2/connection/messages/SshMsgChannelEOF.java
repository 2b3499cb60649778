/*
 * Carries SSH_MSG_CHANNEL_EOF, which tells the peer that no more data will be sent on a channel.
 * One constructor builds it for sending, and the other parses a received one after its type byte.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_EOF (RFC 4254, section 5.3).
 */
public class SshMsgChannelEOF extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_EOF = 96;
    private UnsignedInteger32 mRecipientChannel;

    public SshMsgChannelEOF(UnsignedInteger32 pRecipientChannel) {
        super(SSH_MSG_CHANNEL_EOF);
        mRecipientChannel = pRecipientChannel;
    }

    /**
     * A read failure is rethrown as SSHMessageException, so callers handle a single exception type
     * for bad messages.
     */
    public SshMsgChannelEOF(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_EOF);
        try {
            mRecipientChannel = pBar.readUINT32();
        } catch (IOException ioe) {
            throw new SSHMessageException("Error in decrypting message");
        }
    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The payload is type byte 96, then the recipient channel. Sending EOF leaves the channel
        // open until a close message follows.
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_MSG_CHANNEL_EOF);
        baw.writeUINT32(mRecipientChannel);
        return baw;
    }
}
