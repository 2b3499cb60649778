/*
 * Builds an outgoing "pty-req" channel request asking for a pseudo-terminal on a channel. It gives
 * the terminal type, the size in characters and in pixels, and an encoded terminal-modes string.
 * The constructor stores the values as given, and constructByteArray writes them after the common
 * request header in the fixed order the receiver parses. The caller supplies the modes already
 * encoded, and this class writes them as one string without inspecting them.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshPseudoTerminalRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private String mTermEnvVariable;
    private UnsignedInteger32 mWidth;
    private UnsignedInteger32 mHeight;
    private UnsignedInteger32 mWidthPixels;
    private UnsignedInteger32 mHeightPixels;
    private String mEncodedTerminalModes;


    public SshPseudoTerminalRequest(UnsignedInteger32 pRecvChannel,
                                    boolean pWantReply,
                                    String pTermEnvVariable,
                                    UnsignedInteger32 pWidth,
                                    UnsignedInteger32 pHeight,
                                    UnsignedInteger32 pWidthPixels,
                                    UnsignedInteger32 pHeightPixels,
                                    String pEncodedTerminalModes) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "pty-req";
        // Unlike the exit, signal and window-change requests, this one keeps the caller's
        // want-reply choice.
        mWantReply = pWantReply;
        mTermEnvVariable = pTermEnvVariable;
        mWidth = pWidth;
        mHeight = pHeight;
        mWidthPixels = pWidthPixels;
        mHeightPixels = pHeightPixels;
        mEncodedTerminalModes = pEncodedTerminalModes;
    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The four dimension values are written as width, height, width-pixels, then
        // height-pixels. All four constructor arguments share the UnsignedInteger32 type, so
        // mixing them up at the call site swaps the reported terminal size without any error. The
        // modes string is written last, after the dimensions.
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Number
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel Number
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        //Terminal Environment Variable
        baw.writeString(mTermEnvVariable);
        //Width
        baw.writeUINT32(mWidth);
        //Height
        baw.writeUINT32(mHeight);
        //Width Pixels
        baw.writeUINT32(mWidthPixels);
        //Height Pixels
        baw.writeUINT32(mHeightPixels);
        //Encoded Terminal Mode
        baw.writeString(mEncodedTerminalModes);
        //Return the Byte Array Writer
        return baw;
    }

}
