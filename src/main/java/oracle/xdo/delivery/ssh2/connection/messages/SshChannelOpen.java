package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * 
 * @see oracle.xdo.delivery.ssh2.SSHMessage
 */
public class SshChannelOpen extends SSHMessage {

    // Signifies Channel Open Message
    private static final byte SSH_MSG_CHANNEL_OPEN = 90;
    // Convey the Characteristics of the Channel
    private String mChannelType;
    /**
     * Our own channel number for this channel. The peer uses it to address its replies to this
     * channel, so each open channel on the connection needs its own value.
     */
    private UnsignedInteger32 mSenderChannel;
    /**
     * The window size and packet size are plain ints and go out through writeInt. Callers are
     * limited to the signed int range even though the wire fields are unsigned.
     */
    private int mInitialWindowSize;
    private int mMaxPacketSize;

    public SshChannelOpen(String pChannelType,
                          UnsignedInteger32 pSenderChannel,
                          int pInitialWindowSize, int pMaxPacketSize) {
        super(SSH_MSG_CHANNEL_OPEN);
        mChannelType = pChannelType;
        mSenderChannel = pSenderChannel;
        mInitialWindowSize = pInitialWindowSize;
        mMaxPacketSize = pMaxPacketSize;
    }

    /**
     * This is a Dummy Method
     */
    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    /**
     * This is a Dummy Method
     */
    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    /**
     * Constructs the Message as a ByteArrayWriter Object
     */
    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // Create a ByteArrayWriter Object and write the message number
        ByteArrayWriter baw = new ByteArrayWriter();
        // The order is fixed by the SSH channel-open layout: type byte, channel type, sender
        // channel, initial window, max packet size. Changing it breaks parsing on the peer.
        baw.write(SSH_MSG_CHANNEL_OPEN);
        // channel type
        baw.writeString(mChannelType);
        // Sender Channnel
        baw.writeUINT32(mSenderChannel);
        // window size
        baw.writeInt(mInitialWindowSize);
        // Max packet size
        baw.writeInt(mMaxPacketSize);
        // return the ByteArrayWriter
        return baw;
    }
}
