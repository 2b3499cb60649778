package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_DATA: the bytes read from a file (SFTP version 3), read from the field after the type
 * byte.
 */
public class SshFxpData extends SSHMessage {
    private static final int SSH_FXP_DATA = 103;
    private byte[] mData;

    public SshFxpData(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_DATA);
        pBar.readUINT32(); // request id
        mData = pBar.readBinaryString();
    }

    public byte[] getData() {
        return mData;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
