package oracle.xdo.delivery.ssh2.hmac;

import java.util.List;

/**
 * Makes the MACs of the transport and verifies host key signatures.
 */
public interface HMACFactory {
    String getFactoryName();

    void initialize();

    /**
     * @return the MAC names, in order of preference
     */
    List getSupportedMacs();

    SshHmac newInstance(String pMethodName) throws Exception;

    /**
     * Verifies the server's signature blob over the exchange hash with its host key blob.
     */
    boolean verifyHostKey(byte[] pKey, byte[] pSig, byte[] pSigdata, String pkAlgo) throws Exception;
}
