/*
 * Builds an outgoing "signal" channel request that names one signal to deliver on the given
 * channel. constructByteArray writes the common request header followed by the signal name string.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshSignalRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private String mSignalName;

    public SshSignalRequest(UnsignedInteger32 pRecvChannel,
                            boolean pWantReply, String pSignalName) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "signal";
        // This request is always sent with want-reply false, so the signal name directly follows a
        // false flag byte.
        mWantReply = false;
        mSignalName = pSignalName;
    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // Field order matches the other channel requests: message number, recipient channel, type
        // and want-reply flag, then the signal name as the only request-specific field.
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Number
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        //Signal Name
        baw.writeString(mSignalName);
        return baw;
    }
}
