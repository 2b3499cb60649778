/*
 * Builds the SFTP RMDIR request: type byte, request id and the path of the directory to remove.
 * The server answers with a STATUS reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_RMDIR: removes an empty directory (SFTP version 3).
 */
public class SshFxpRmdir extends SSHMessage {
    private static final int SSH_FXP_RMDIR = 15;
    private UnsignedInteger32 mId;
    private String mPath;

    public SshFxpRmdir(UnsignedInteger32 pId, String pPath) {
        super(SSH_FXP_RMDIR);
        mId = pId;
        mPath = pPath;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_RMDIR);
        baw.writeUINT32(mId);
        // The path is sent unchanged as a length-prefixed string.
        baw.writeString(mPath);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
