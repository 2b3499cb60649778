/*
 * Builds a request to change the attributes of an open file through its handle, such as its
 * permissions. The server answers with SSH_FXP_STATUS under the same request id.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_FSETSTAT: changes the attributes of an open file (SFTP version 3).
 */
public class SshFxpFSetStat extends SSHMessage {
    private static final int SSH_FXP_FSETSTAT = 10;
    private UnsignedInteger32 mId;
    private byte[] mHandle;
    private FileAttributes mAttributes;

    public SshFxpFSetStat(UnsignedInteger32 pId, byte[] pHandle, FileAttributes pAttributes) {
        super(SSH_FXP_FSETSTAT);
        mId = pId;
        mHandle = pHandle;
        mAttributes = pAttributes;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        // The order is type byte 10, request id, handle string, then the attributes' flags word
        // and only the fields those flags mark. An attributes object with only permissions set
        // therefore writes flags 0x4 followed by the mode.
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_FSETSTAT);
        baw.writeUINT32(mId);
        baw.writeBinaryString(mHandle);
        mAttributes.write(baw);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
