/*
 * Parses received extended data, such as a remote command's standard error. The channel number and
 * the data type code are read only to advance the reader, and the string after them is kept.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_CHANNEL_EXTENDED_DATA (RFC 4254, section 5.2), such as a command's standard error.
 */
public class SshMsgChannelExtendedData extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_EXTENDED_DATA = 95;
    private byte[] mChannelData;

    /**
     * Fields are read in wire order, so both uint32 values must be consumed before the string can
     * be read. Any read failure becomes SSHMessageException.
     */
    public SshMsgChannelExtendedData(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_EXTENDED_DATA);
        try {
            pBar.readUINT32(); // recipient channel
            pBar.readUINT32(); // data type code, 1 for stderr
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
