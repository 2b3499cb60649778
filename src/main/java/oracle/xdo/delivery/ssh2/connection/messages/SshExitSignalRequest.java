/*
 * Builds an outgoing "exit-signal" channel request reporting that the process on a channel ended
 * by a signal. It carries the signal name, a core-dump flag, an error message and a language tag.
 * constructByteArray writes these after the common request header, in a fixed order that the
 * receiver parses by position.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshExitSignalRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private String mSignalName;
    private boolean mCoreDumped;
    private String mErrorMsg;
    private String mLang;

    public SshExitSignalRequest(UnsignedInteger32 pRecvChannel,
                                boolean pWantReply,
                                String pSignalName,
                                boolean pCoreDumped,
                                String pErrorMsg,
                                String pLang) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "exit-signal";
        // This request is always sent with want-reply false.
        mWantReply = false;
        mSignalName = pSignalName;
        mCoreDumped = pCoreDumped;
        mErrorMsg = pErrorMsg;
        mLang = pLang;

    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The two booleans sit at different positions: the want-reply flag follows the request
        // type, and the core-dump flag follows the signal name, so reordering the writes changes
        // which flag the receiver sees.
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
        //Core dump
        baw.writeBoolean(mCoreDumped);
        //Error Message
        baw.writeString(mErrorMsg);
        //Language
        baw.writeString(mLang);
        //Return the byte array
        return baw;
    }
}
