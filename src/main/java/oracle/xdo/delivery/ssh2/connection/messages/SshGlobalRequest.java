package oracle.xdo.delivery.ssh2.connection.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_GLOBAL_REQUEST (RFC 4254, section 4), as received, such as OpenSSH's host key list.
 * The client takes part in no global request, so its fields are not read.
 */
public class SshGlobalRequest extends SSHMessage {
    private static final byte SSH_MSG_GLOBAL_REQUEST = 80;

    public SshGlobalRequest(ByteArrayReader pBar) {
        super(SSH_MSG_GLOBAL_REQUEST);
    }

    @Override
    public SSHMessage decryptMessage(ByteArrayReader bar) {
        return null;
    }

    @Override
    public ByteArrayWriter constructByteArray() throws Exception {
        return null;
    }
}
