/*
 * Builds an outgoing "x11-req" channel request asking the peer to forward X11 connections for a
 * channel. After the common request header, constructByteArray writes a single-connection flag,
 * the authentication protocol name, the authentication cookie and the screen number, in the order
 * the receiver parses them.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshX11ForwardingRequest extends SSHMessage {
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    /**
     * When true, the peer is asked to forward only one X11 connection on this channel.
     */
    private boolean mSingleConnection;
    private String mX11AuthenticationProtocol;
    /**
     * Passed through as a string exactly as the caller gives it; this class does no encoding of
     * the cookie.
     */
    private String mX11AuthenticationCookie;
    /**
     * The screen number is written last as an unsigned 32-bit value; screen 0 goes out as four
     * zero bytes.
     */
    private UnsignedInteger32 mX11ScreenNumber;

    public SshX11ForwardingRequest(UnsignedInteger32 pRecvChannel,
                                   String pReqType,
                                   boolean pWantReply,
                                   boolean pSingleConnection,
                                   String pX11AuthenticationProtocol,
                                   String pX11AuthenticationCookie,
                                   UnsignedInteger32 pX11ScreenNumber) {
        super(SSH_CHANNEL_REQUEST);
        mReceivingChannel = pRecvChannel;
        mRequestType = "x11-req";
        mWantReply = pWantReply;
        mSingleConnection = pSingleConnection;
        mX11AuthenticationProtocol = pX11AuthenticationProtocol;
        mX11AuthenticationCookie = pX11AuthenticationCookie;
        mX11ScreenNumber = pX11ScreenNumber;
    }

    public void constructMessage(ByteArrayReader bar) throws Exception {
    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        // The two booleans sit back to back, want-reply first and then single-connection, so
        // swapping these writes would silently exchange the meaning of both flags for the
        // receiver.
        ByteArrayWriter baw = new ByteArrayWriter();
        //Message Number
        baw.write(SSH_CHANNEL_REQUEST);
        //Receiving Channel Number
        baw.writeUINT32(mReceivingChannel);
        //Request Type
        baw.writeString(mRequestType);
        //Want Reply
        baw.writeBoolean(mWantReply);
        // Single Connection
        baw.writeBoolean(mSingleConnection);
        //X11 Authentication Protocol
        baw.writeString(mX11AuthenticationProtocol);
        // X11 Authentication Cookie
        baw.writeString(mX11AuthenticationCookie);
        // X11 Screen Number
        baw.writeUINT32(mX11ScreenNumber);
        //Return the Byte Array Writer
        return baw;
    }
}
