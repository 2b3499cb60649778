package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_HANDLE (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpHandle extends SSHMessage {
    private static final int SSH_FXP_HANDLE = 102;

    public SshFxpHandle(ByteArrayReader pBar) {
        super(SSH_FXP_HANDLE);
    }

    public byte[] getHandle() {
        return null;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpHandle is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
