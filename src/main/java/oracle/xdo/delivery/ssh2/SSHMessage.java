package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * Base type of the SSH and SFTP messages. constructByteArray gives the payload that is sent:
 * the message type byte and the fields. The constructors that take a ByteArrayReader parse a
 * received message from the field after the type byte.
 */
public abstract class SSHMessage {
    private int mMessageType;

    public SSHMessage(int pType) {
        mMessageType = pType;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public abstract ByteArrayWriter constructByteArray() throws Exception;

    public abstract SSHMessage decryptMessage(ByteArrayReader pBar);
}
