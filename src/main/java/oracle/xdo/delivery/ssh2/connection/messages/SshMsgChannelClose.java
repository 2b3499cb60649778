/*
 * Carries SSH_MSG_CHANNEL_CLOSE in both directions. The first constructor prepares one to send for
 * a given channel. The second parses a received one from the field after the type byte.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_CLOSE (RFC 4254, section 5.3).
 */
public class SshMsgChannelClose extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_CLOSE = 97;
    private UnsignedInteger32 mRecipientChannel;

    public SshMsgChannelClose(UnsignedInteger32 pRecipientChannel) {
        super(SSH_MSG_CHANNEL_CLOSE);
        mRecipientChannel = pRecipientChannel;
    }

    /**
     * If the reader fails, the IOException is rethrown as SSHMessageException, so callers handle a
     * single exception type for bad messages.
     */
    public SshMsgChannelClose(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_CLOSE);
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
        // The payload is type byte 97 followed by the recipient channel, which must be the peer's
        // number for the channel.
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_MSG_CHANNEL_CLOSE);
        baw.writeUINT32(mRecipientChannel);
        return baw;
    }
}
