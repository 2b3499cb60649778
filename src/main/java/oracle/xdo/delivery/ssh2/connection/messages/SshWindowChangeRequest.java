/*
 * Builds an outgoing "window-change" channel request that reports new terminal dimensions for a
 * channel, in characters and in pixels, after the common request header. The constructor takes no
 * want-reply argument, and the flag is always sent as false.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshWindowChangeRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    /**
     * The four dimension fields share one type, so the constructor's argument order (width,
     * height, width pixels, height pixels) is the only thing that keeps them apart.
     */
    private UnsignedInteger32 mWidth;
    private UnsignedInteger32 mHeight;
    private UnsignedInteger32 mWidthPixels;
    private UnsignedInteger32 mHeightPixels;

    public SshWindowChangeRequest(UnsignedInteger32 pRecvChannel,
                                  UnsignedInteger32 pWidth,
                                  UnsignedInteger32 pHeight,
                                  UnsignedInteger32 pWidthPixels,
                                  UnsignedInteger32 pHeightPixels) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "window-change";
        mWantReply = false;
        mWidth = pWidth;
        mHeight = pHeight;
        mWidthPixels = pWidthPixels;
        mHeightPixels = pHeightPixels;
    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // Dimensions follow the header in the same order as in the pty-req message. For example,
        // an 80 by 24 terminal of 640 by 384 pixels is written as 80, 24, 640, 384, each as a
        // four-byte unsigned value.
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Type
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel Number
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        //Width
        baw.writeUINT32(mWidth);
        //Height
        baw.writeUINT32(mHeight);
        //Width Pixels
        baw.writeUINT32(mWidthPixels);
        //Height Pixels
        baw.writeUINT32(mHeightPixels);
        //return byte array
        return baw;
    }
}
