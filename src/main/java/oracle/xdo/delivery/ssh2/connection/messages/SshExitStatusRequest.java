/*
 * Builds an outgoing "exit-status" channel request that reports a command's exit code for a
 * channel. constructByteArray writes the common request header and then the status as one unsigned
 * 32-bit value.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshExitStatusRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    /**
     * Held as UnsignedInteger32 so the status goes out as a fixed four-byte value; a status of 0
     * and a status of 255 both take four bytes.
     */
    private UnsignedInteger32 mExitStatus;

    public SshExitStatusRequest(UnsignedInteger32 pRecvChannel,
                                boolean pWantReply,
                                UnsignedInteger32 pExitStatus) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "exit-status";
        // This request is always sent with want-reply false, so the status field directly follows
        // a false flag byte.
        mWantReply = false;
        mExitStatus = pExitStatus;

    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Number
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        //Exit Status
        baw.writeUINT32(mExitStatus);
        //Return the byte array
        return baw;
    }
}
