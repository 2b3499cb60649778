/*
 * Builds the SFTP READDIR request from a directory handle that an earlier OPENDIR returned. Each
 * request fetches the next batch of names, and READDIR is repeated until the server reports end of
 * file.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_READDIR: asks for the next names of an open directory (SFTP version 3).
 */
public class SshFxpReadDir extends SSHMessage {
    private static final int SSH_FXP_READDIR = 12;
    private UnsignedInteger32 mId;
    private byte[] mHandle;

    public SshFxpReadDir(UnsignedInteger32 pId, byte[] pHandle) {
        super(SSH_FXP_READDIR);
        mId = pId;
        mHandle = pHandle;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_READDIR);
        baw.writeUINT32(mId);
        // The handle is opaque bytes, so it goes out as a binary string rather than as text.
        baw.writeBinaryString(mHandle);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
