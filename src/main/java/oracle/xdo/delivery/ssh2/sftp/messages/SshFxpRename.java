package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_RENAME: renames a file or directory (SFTP version 3). Version 3 has no flags field, so
 * the flags are not sent; the server does not overwrite an existing target.
 */
public class SshFxpRename extends SSHMessage {
    private static final int SSH_FXP_RENAME = 18;
    private UnsignedInteger32 mId;
    private String mOldPath;
    private String mNewPath;

    public SshFxpRename(UnsignedInteger32 pId, String pOldPath, String pNewPath, UnsignedInteger32 pFlags) {
        super(SSH_FXP_RENAME);
        mId = pId;
        mOldPath = pOldPath;
        mNewPath = pNewPath;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_RENAME);
        baw.writeUINT32(mId);
        baw.writeString(mOldPath);
        baw.writeString(mNewPath);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
