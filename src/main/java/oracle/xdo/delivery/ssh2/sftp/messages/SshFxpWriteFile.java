/*
 * Builds the SFTP WRITE request: type byte, request id, a file handle from an earlier OPEN, a
 * 64-bit offset and the data as a length-prefixed block. The server answers each write with a
 * STATUS reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * SSH_FXP_WRITE: writes data into an open file at an offset (SFTP version 3).
 */
public class SshFxpWriteFile extends SSHMessage {
    private static final int SSH_FXP_WRITE = 6;
    private UnsignedInteger32 mId;
    private byte[] mHandle;
    private UnsignedInteger64 mOffset;
    private byte[] mData;

    public SshFxpWriteFile(UnsignedInteger32 pId, byte[] pHandle, UnsignedInteger64 pOffset, byte[] pData) {
        super(SSH_FXP_WRITE);
        mId = pId;
        mHandle = pHandle;
        mOffset = pOffset;
        mData = pData;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_WRITE);
        baw.writeUINT32(mId);
        baw.writeBinaryString(mHandle);
        // The offset is split into two 32-bit words, high word first. For example, offset
        // 8589934592 (2 × 2^32) gives 2 here and a low word of 0.
        baw.writeInt(mOffset.longValue() >>> 32);
        baw.writeInt(mOffset.longValue());
        baw.writeBinaryString(mData);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
