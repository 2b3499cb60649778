/*
 * Parses a success reply to a channel request that was sent with want-reply set. Only the message
 * type matters to a caller, so the recipient channel is read and dropped.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_CHANNEL_SUCCESS (RFC 4254, section 5.4): the reply to a channel request.
 */
public class SshMsgChannelSuccess extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_SUCCESS = 99;

    /**
     * The type byte has already been read before this constructor runs. A failure to read the
     * channel becomes SSHMessageException.
     */
    public SshMsgChannelSuccess(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_SUCCESS);
        try {
            pBar.readUINT32(); // recipient channel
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
        return null;
    }
}
