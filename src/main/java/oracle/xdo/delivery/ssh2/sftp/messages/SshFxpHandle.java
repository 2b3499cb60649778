package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_HANDLE: the handle of an opened file or directory (SFTP version 3), read from the field
 * after the type byte.
 */
public class SshFxpHandle extends SSHMessage {
    private static final int SSH_FXP_HANDLE = 102;
    private byte[] mHandle;

    public SshFxpHandle(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_HANDLE);
        pBar.readUINT32(); // request id
        mHandle = pBar.readBinaryString();
    }

    public byte[] getHandle() {
        return mHandle;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
