package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_LSTAT: asks for the attributes of a path, not following a last symbolic link (SFTP
 * version 3). Version 3 has no flags field, so the flags are not sent.
 */
public class SshFxpLstat extends SSHMessage {
    private static final int SSH_FXP_LSTAT = 7;
    private UnsignedInteger32 mId;
    private String mPath;

    public SshFxpLstat(UnsignedInteger32 pId, String pPath, UnsignedInteger32 pFlags) {
        super(SSH_FXP_LSTAT);
        mId = pId;
        mPath = pPath;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_LSTAT);
        baw.writeUINT32(mId);
        baw.writeString(mPath);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
