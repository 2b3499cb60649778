package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_SYMLINK: makes a symbolic link to a target (SFTP version 3). OpenSSH's server reads the
 * target first and the link path second, the reverse of the draft, and is followed here.
 */
public class SshSymLink extends SSHMessage {
    private static final int SSH_FXP_SYMLINK = 20;
    private UnsignedInteger32 mId;
    private String mLinkPath;
    private String mTargetPath;

    public SshSymLink(UnsignedInteger32 pId, String pLinkPath, String pTargetPath) {
        super(SSH_FXP_SYMLINK);
        mId = pId;
        mLinkPath = pLinkPath;
        mTargetPath = pTargetPath;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_SYMLINK);
        baw.writeUINT32(mId);
        baw.writeString(mTargetPath);
        baw.writeString(mLinkPath);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
