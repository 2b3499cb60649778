/*
 * Parses received channel data. The recipient channel is read and dropped, and the payload string
 * is kept for getChannelData.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_CHANNEL_DATA (RFC 4254, section 5.2), as received.
 */
public class SshMsgChannelData extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_DATA = 94;
    private byte[] mChannelData;

    /**
     * The recipient channel is consumed only to reach the data string, and the string's length
     * prefix decides how many bytes are kept. A read failure becomes SSHMessageException.
     */
    public SshMsgChannelData(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_DATA);
        try {
            pBar.readUINT32(); // recipient channel
            mChannelData = pBar.readBinaryString();
        } catch (IOException ioe) {
            throw new SSHMessageException("Error in decrypting message");
        }
    }

    public byte[] getChannelData() {
        return mChannelData;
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
