package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_RENAME (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpRename extends SSHMessage {
    private static final int SSH_FXP_RENAME = 18;

    public SshFxpRename(UnsignedInteger32 pId, String pOldPath, String pNewPath, UnsignedInteger32 pFlags) {
        super(SSH_FXP_RENAME);
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpRename is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
