package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_INIT (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpInit extends SSHMessage {
    private static final int SSH_FXP_INIT = 1;

    public SshFxpInit(long pVersion) {
        super(SSH_FXP_INIT);
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpInit is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
