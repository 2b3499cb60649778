package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_LSTAT (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshFxpLstat extends SSHMessage {
    private static final int SSH_FXP_LSTAT = 7;

    public SshFxpLstat(UnsignedInteger32 pId, String pPath, UnsignedInteger32 pFlags) {
        super(SSH_FXP_LSTAT);
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshFxpLstat is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
