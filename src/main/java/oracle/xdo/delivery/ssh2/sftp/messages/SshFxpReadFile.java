/*
 * Builds the SFTP READ request: type byte, request id, file handle, a 64-bit offset and the most
 * bytes wanted. The server may return fewer bytes than asked for, so a caller reads on from a
 * larger offset.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * SSH_FXP_READ: asks for up to a length of bytes of an open file from an offset (SFTP version 3).
 */
public class SshFxpReadFile extends SSHMessage {
    private static final int SSH_FXP_READ = 5;
    private UnsignedInteger32 mId;
    private byte[] mHandle;
    private UnsignedInteger64 mOffset;
    private UnsignedInteger32 mLength;

    public SshFxpReadFile(UnsignedInteger32 pId, byte[] pHandle, UnsignedInteger64 pOffset, UnsignedInteger32 pLength) {
        super(SSH_FXP_READ);
        mId = pId;
        mHandle = pHandle;
        mOffset = pOffset;
        mLength = pLength;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_READ);
        baw.writeUINT32(mId);
        baw.writeBinaryString(mHandle);
        // The 64-bit offset goes out as two 32-bit words, high word first. For offset 4294967298
        // (2^32 + 2), the unsigned shift gives 1 here, and the next line's value, written in four
        // bytes, gives the low word 2.
        baw.writeInt(mOffset.longValue() >>> 32);
        baw.writeInt(mOffset.longValue());
        baw.writeUINT32(mLength);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
