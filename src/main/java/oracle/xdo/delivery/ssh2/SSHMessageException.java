package oracle.xdo.delivery.ssh2;

/**
 * A message that cannot be parsed or built.
 */
public class SSHMessageException extends SshException {
    public SSHMessageException(String pMessage) {
        super(pMessage);
    }
}
