package oracle.xdo.delivery.ssh2.sftp.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SSH_FXP_SYMLINK (SFTP version 3): smallest compiling form, so that TransportProtocolClient and
 * MessageProcessor build; the SFTP part writes its fields.
 */
public class SshSymLink extends SSHMessage {
    private static final int SSH_FXP_SYMLINK = 20;

    public SshSymLink(UnsignedInteger32 pId, String pLinkPath, String pTargetPath) {
        super(SSH_FXP_SYMLINK);
    }

    public ByteArrayWriter constructByteArray() throws Exception {
        throw new SSHMessageException("SshSymLink is not written yet");
    }

    public SSHMessage decryptMessage(ByteArrayReader pBar) {
        return null;
    }
}
