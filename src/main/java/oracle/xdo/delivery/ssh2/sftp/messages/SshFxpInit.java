/*
 * Builds the SFTP INIT request that opens an SFTP session: a type byte followed by the client's
 * version as a four-byte integer, with no request id, since INIT carries none.
 */
package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_INIT: the first message of the client, with the protocol version it speaks (SFTP
 * version 3).
 */
public class SshFxpInit extends SSHMessage {
    private static final int SSH_FXP_INIT = 1;
    private long mVersion;

    public SshFxpInit(long pVersion) {
        super(SSH_FXP_INIT);
        mVersion = pVersion;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        baw.write(SSH_FXP_INIT);
        baw.writeInt(mVersion);
        return baw;
    }

    /**
     * Only builds the request; it reads nothing back and gives null.
     */
    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
