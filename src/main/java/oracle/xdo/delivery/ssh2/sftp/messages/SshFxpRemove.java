package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_REMOVE (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpRemove extends SSHMessage {
    private static final int SSH_FXP_REMOVE = 13;

    public SshFxpRemove(UnsignedInteger32 pId, String pFileName) {
        super(SSH_FXP_REMOVE);
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpRemove is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
