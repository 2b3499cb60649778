package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_NAME: names of a directory listing, or the one name that REALPATH and READLINK give
 * (SFTP version 3), read from the field after the type byte. Each name comes with its long
 * form, as "ls -l" prints it, and its attributes.
 */
public class SshFxpName extends SSHMessage {
    private static final int SSH_FXP_NAME = 104;
    private Map mLongFilenameMap = new LinkedHashMap();

    public SshFxpName(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_NAME);
        pBar.readUINT32(); // request id
        for (long count = pBar.readInt(); count > 0; count--) {
            String filename = pBar.readString();
            mLongFilenameMap.put(pBar.readString(), filename);
            new FileAttributes(pBar);
        }
    }

    /**
     * @return the long names, in the server's order, each to its file name
     */
    public Map getLongFilenameMap() {
        return mLongFilenameMap;
    }

    /**
     * @return the first file name
     */
    public String toString() {
        return mLongFilenameMap.isEmpty() ? "" : (String)mLongFilenameMap.values().iterator().next();
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
