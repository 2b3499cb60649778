package oracle.xdo.delivery.ssh2;

/**
 * A failure of the SSH protocol or of its transport.
 */
public class SshException extends Exception {
    public SshException(String pMessage) {
        super(pMessage);
    }

    public SshException(Throwable pCause) {
        super(pCause);
    }
}
