/*
 * Builds the SFTP OPEN request: type byte, request id, file name, the open flags as a 32-bit word,
 * then the attribute block used if the open creates the file. The server answers with a handle
 * that later reads and writes use.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_OPEN: opens a file with the given pflags and, for a new file, attributes (SFTP version
 * 3).
 */
public class SshFxpOpen extends SSHMessage {
    private static final int SSH_FXP_OPEN = 3;
    private UnsignedInteger32 mId;
    private String mFileName;
    /**
     * Bit mask of open flags such as read, write, create and truncate, sent as given with no check
     * on which bits are set.
     */
    private UnsignedInteger32 mFlags;
    private FileAttributes mAttributes;

    public SshFxpOpen(UnsignedInteger32 pId, String pFileName, UnsignedInteger32 pFlags, FileAttributes pAttributes) {
        super(SSH_FXP_OPEN);
        mId = pId;
        mFileName = pFileName;
        mFlags = pFlags;
        mAttributes = pAttributes;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_OPEN);
        baw.writeUINT32(mId);
        baw.writeString(mFileName);
        baw.writeUINT32(mFlags);
        // A null attribute object fails here with a NullPointerException.
        mAttributes.write(baw);
        return baw;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
