/*
 * Builds the SFTP REMOVE request: type byte, request id and the name of the file to delete.
 * Directories are removed with RMDIR instead, and the server reports the outcome in a STATUS
 * reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_REMOVE: removes a file (SFTP version 3).
 */
public class SshFxpRemove extends SSHMessage {
    private static final int SSH_FXP_REMOVE = 13;
    private UnsignedInteger32 mId;
    private String mFileName;

    public SshFxpRemove(UnsignedInteger32 pId, String pFileName) {
        super(SSH_FXP_REMOVE);
        mId = pId;
        mFileName = pFileName;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_REMOVE);
        baw.writeUINT32(mId);
        // The file name is written as a length-prefixed string, with no check on its form.
        baw.writeString(mFileName);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
