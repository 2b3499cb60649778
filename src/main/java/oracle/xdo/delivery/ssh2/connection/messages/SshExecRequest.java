/*
 * Builds an outgoing "exec" channel request carrying one command string for the given recipient
 * channel, serialized by constructByteArray in the field order the receiver reads.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshExecRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private String mCommand;


    /**
     * The data argument becomes the command text, and whether it is null changes the serialized
     * layout.
     */
    public SshExecRequest(UnsignedInteger32 recvChannel, boolean pWantReply, String data) {
        super(SSH_CHANNEL_REQUEST);
        this.mReceivingChannel = recvChannel;
        this.mRequestType = "exec";
        this.mWantReply = pWantReply;
        this.mCommand = data;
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
        //Receiving Channel ID
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);

        // A null command leaves out the command field entirely, so the message ends right after
        // the want-reply flag instead of carrying an empty string.
        if (mCommand != null) {
            //Command
            baw.writeString(mCommand);
        }
        //Return the byte array
        return baw;
    }
}
