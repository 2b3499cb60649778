package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_ATTRS: the attributes of a file (SFTP version 3), read from the field after the type
 * byte.
 */
public class SshFxpAttributes extends SSHMessage {
    private static final int SSH_FXP_ATTRS = 105;
    private FileAttributes mAttributes;

    public SshFxpAttributes(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_ATTRS);
        pBar.readUINT32(); // request id
        mAttributes = new FileAttributes(pBar);
    }

    public FileAttributes getAttributes() {
        return mAttributes;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
