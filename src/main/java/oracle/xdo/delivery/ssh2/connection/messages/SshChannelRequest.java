/*
 * Represents a generic SSH channel request whose type-specific payload is carried as opaque bytes.
 * It can be built from values to send, or parsed from an incoming payload. Sending goes through
 * constructByteArray, which writes the message number, recipient channel, request type, want-reply
 * flag and then the raw bytes unchanged. The reading constructor consumes the same fields in the
 * same order, except the message number.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class SshChannelRequest extends SSHMessage {
    /**
     * Message number 98, written as the first byte of every serialized request.
     */
    private static final byte SSH_CHANNEL_REQUEST = 98;
    private String mRequestType;
    private UnsignedInteger32 mReceivingChannel;
    private boolean mWantReply;
    private byte[] mRequestData;

    public SshChannelRequest(UnsignedInteger32 recvChannel, String reqType, boolean pWantReply, byte[] data) {
        super(SSH_CHANNEL_REQUEST);
        this.mReceivingChannel = recvChannel;
        this.mRequestType = reqType;
        this.mWantReply = pWantReply;
        this.mRequestData = data;
    }

    /**
     * Used for decrypting an incoming message.
     */

    public SshChannelRequest(ByteArrayReader pBar) throws SSHMessageException {
        super(SSH_CHANNEL_REQUEST);
        try {
            // The reader must already be past the message number byte, because the first read here
            // is the recipient channel.
            mReceivingChannel = pBar.readUINT32();
            mRequestType = pBar.readString();
            // Any nonzero flag byte counts as true: 0 gives false, and 1 or 7 both give true.
            if (pBar.read() != 0) {
                mWantReply = true;
            } else {
                mWantReply = false;
            }
            // The request-specific data is raw bytes in wire form (for exit-status a bare uint32),
            // as constructByteArray writes it.
            mRequestData = pBar.readRestOfPayload();

            DeliveryUtil.log(this, "Request Data is " + mRequestData, 1, null);
        }catch (IOException ioe) {
            // An IOException from any of the reads above surfaces as this SSHMessageException, so
            // callers handle one exception type.
            throw new SSHMessageException("Error in decrypting message");
        }

    }

    public void constructMessage(ByteArrayReader bar) throws Exception {

    }

    /**
     * Incoming messages are parsed by the ByteArrayReader constructor, and this override returns
     * null.
     */
    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_CHANNEL_REQUEST);
        baw.writeUINT32(mReceivingChannel);
        baw.writeString(mRequestType);
        baw.writeBoolean(mWantReply);

        DeliveryUtil.log(this, "Request Data is " + mRequestData, 1, null);
        // With null data nothing follows the want-reply flag, so the message ends there.
        if (mRequestData != null) {
            baw.write(mRequestData);
        }
        return baw;
    }
}
