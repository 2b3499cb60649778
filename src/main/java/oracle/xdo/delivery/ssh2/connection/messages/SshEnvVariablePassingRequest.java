/*
 * Builds an outgoing "env" channel request that asks the peer to set one named environment
 * variable on the given channel. The constructor fixes the request type and stores the name and
 * value. constructByteArray then writes the message number, recipient channel, type, want-reply
 * flag, name and value in that fixed order, which the receiver reads by position.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshEnvVariablePassingRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private String mVariableName;
    private String mVariableValue;


    public SshEnvVariablePassingRequest(UnsignedInteger32 pRecvChannel,
                                        boolean pWantReply,
                                        String pVariableName,
                                        String pVariableValue) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "env";
        mWantReply = pWantReply;
        mVariableName = pVariableName;
        mVariableValue = pVariableValue;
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
        // Name comes before value; swapping these two writes would set a variable named after the
        // value.
        baw.writeString(mVariableName);
        baw.writeString(mVariableValue);
        return baw;
    }


}
