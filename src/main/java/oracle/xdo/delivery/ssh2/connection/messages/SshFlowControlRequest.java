/*
 * Builds an outgoing "xon-xoff" channel request for a channel. After the common header it writes a
 * single boolean stating whether the client can do flow control.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshFlowControlRequest extends SSHMessage {
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    /**
     * Set to false by the constructor and never changed, so every serialized message carries false
     * here.
     */
    private boolean mCanClientDoFlowControl;
    private static final byte SSH_CHANNEL_REQUEST = 98;

    public SshFlowControlRequest(UnsignedInteger32 pRecvChannel,
                                 boolean pWantReply) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "xon-xoff";
        // Both booleans in this message are fixed to false by the constructor.
        mWantReply = false;
        mCanClientDoFlowControl = false;

    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The receiver reads the message number, recipient channel, type string, want-reply flag
        // and then the flow-control flag, in that order.
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Number
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel Number
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        //Can Client do flow control
        baw.writeBoolean(mCanClientDoFlowControl);
        return baw;
    }
}
