/*
 * Builds the SFTP SETSTAT request: type byte, request id, the path, then the attribute block
 * written by FileAttributes. The server answers with a STATUS reply.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_SETSTAT: changes the attributes of a path (SFTP version 3).
 */
public class SshFxpSetStat extends SSHMessage {
    private static final int SSH_FXP_SETSTAT = 9;
    private UnsignedInteger32 mId;
    private String mPath;
    /**
     * Must not be null, since constructByteArray writes it with no check. Its fields decide what
     * the server changes.
     */
    private FileAttributes mAttributes;

    public SshFxpSetStat(UnsignedInteger32 pId, String pPath, FileAttributes pAttributes) {
        super(SSH_FXP_SETSTAT);
        mId = pId;
        mPath = pPath;
        mAttributes = pAttributes;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_SETSTAT);
        baw.writeUINT32(mId);
        baw.writeString(mPath);
        // Written last, after the path, in the order the server reads the fields.
        mAttributes.write(baw);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
