package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_VERSION: the server's protocol version; the extension pairs that may follow are not
 * read (SFTP version 3), read from the field after the type byte.
 */
public class SshFxpVersion extends SSHMessage {
    private static final int SSH_FXP_VERSION = 2;
    private long mVersion;

    public SshFxpVersion(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_VERSION);
        mVersion = pBar.readInt();
    }

    public long getSshVersion() {
        return mVersion;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
