package oracle.xdo.delivery.ssh2.sftp.messages;

import java.util.Map;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_FXP_NAME (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpName extends SSHMessage {
    private static final int SSH_FXP_NAME = 104;

    public SshFxpName(ByteArrayReader pBar) {
        super(SSH_FXP_NAME);
    }

    public Map getLongFilenameMap() {
        return null;
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpName is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
