package oracle.xdo.delivery.ssh2.hmac;

/**
 * A packet MAC (RFC 4253, section 6.4): MAC(key, sequence_number || unencrypted_packet).
 */
public interface SshHmac {
    /**
     * Sets the integrity key; the first getMacLength() bytes are used.
     */
    void init(byte[] pKey) throws Exception;

    int getMacLength();

    byte[] generate(int pSequenceNo, byte[] pData, int pOffset, int pLen);
}
