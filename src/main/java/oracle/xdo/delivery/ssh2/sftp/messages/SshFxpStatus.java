package oracle.xdo.delivery.ssh2.sftp.messages;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_STATUS: the result of a request, as an error code (0 ok, 1 end of file, 2 no such file,
 * 3 permission denied, 4 failure, ...) and a message (SFTP version 3), read from the field after
 * the type byte.
 */
public class SshFxpStatus extends SSHMessage {
    private static final int SSH_FXP_STATUS = 101;
    private UnsignedInteger32 mErrorCode;
    private String mErrorString;

    public SshFxpStatus(ByteArrayReader pBar) throws IOException {
        super(SSH_FXP_STATUS);
        pBar.readUINT32(); // request id
        mErrorCode = pBar.readUINT32();
        mErrorString = pBar.readString();
    }

    public UnsignedInteger32 getErrorCode() {
        return mErrorCode;
    }

    public String getErrorString() {
        return mErrorString;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
