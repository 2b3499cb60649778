/*
 * Builds an SFTP close request for a handle the server returned earlier, such as one from
 * SSH_FXP_HANDLE. The request id lets the client match the server's SSH_FXP_STATUS reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_CLOSE: closes a file or directory handle (SFTP version 3).
 */
public class SshFxpClose extends SSHMessage {
    private static final int SSH_FXP_CLOSE = 4;
    private UnsignedInteger32 mId;
    private byte[] mHandle;

    public SshFxpClose(UnsignedInteger32 pId, byte[] pHandle) {
        super(SSH_FXP_CLOSE);
        mId = pId;
        mHandle = pHandle;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        // The payload is type byte 4, the request id, then the handle as a length-prefixed string.
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_CLOSE);
        baw.writeUINT32(mId);
        baw.writeBinaryString(mHandle);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
