/*
 * Parses the server's acceptance of a channel open and exposes its four fields. The sender channel
 * goes into the recipient field of later outgoing messages on that channel. The initial window
 * size limits how many data bytes may be sent before a window adjust arrives. The maximum packet
 * size limits each data message.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION (RFC 4254, section 5.1). The recipient channel is the
 * client's own number; the sender channel is the server's number, to which the client sends.
 */
public class SshMsgChannelOpenConfirmation extends SSHMessage {
    private static final byte SSH_MSG_CHANNEL_OPEN_CONFIRMATION = 91;
    private UnsignedInteger32 mRecipientChannel;
    private UnsignedInteger32 mSenderChannel;
    private UnsignedInteger32 mInitialWindowSize;
    private UnsignedInteger32 mMaxPacketSize;

    /**
     * Fields are read in wire order: recipient, sender, window, then packet size. Any read failure
     * is rethrown as SSHMessageException, and no object is returned.
     */
    public SshMsgChannelOpenConfirmation(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_MSG_CHANNEL_OPEN_CONFIRMATION);
        try {
            mRecipientChannel = pBar.readUINT32();
            mSenderChannel = pBar.readUINT32();
            mInitialWindowSize = pBar.readUINT32();
            mMaxPacketSize = pBar.readUINT32();
        } catch (IOException ioe) {
            throw new SSHMessageException("Error in decrypting message");
        }
    }

    public UnsignedInteger32 getRecipientChannel() {
        return mRecipientChannel;
    }

    public UnsignedInteger32 getSenderChannel() {
        return mSenderChannel;
    }

    /**
     * This is the peer's receive allowance in bytes, as an unsigned 32-bit value.
     */
    public UnsignedInteger32 getInitialWindowSize() {
        return mInitialWindowSize;
    }

    public UnsignedInteger32 getMaxPacketSize() {
        return mMaxPacketSize;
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
