/*
 * Reports failures of the connection protocol, made from a message or wrapping a cause, and caught
 * as any SshException.
 */
package oracle.xdo.delivery.ssh2.connection;

import oracle.xdo.delivery.ssh2.SshException;

/**
 * A failure of the connection protocol.
 */
public class SSHConnectionException extends SshException {
    public SSHConnectionException(String pMessage) {
        super(pMessage);
    }

    public SSHConnectionException(Throwable pCause) {
        super(pCause);
    }
}
