/*
 * Computes SSH packet MACs on a JCE Mac. init must run before generate, and each generate call
 * covers one packet.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.delivery.ssh2.hmac.SshHmac;

/**
 * An SshHmac on a JCE Mac whose key length equals its output length.
 */
public abstract class JceHmac implements SshHmac {
    private String mAlgorithm;
    private int mLength;
    private Mac mMac;

    protected JceHmac(String pAlgorithm, int pLength) {
        mAlgorithm = pAlgorithm;
        mLength = pLength;
    }

    public void init(byte[] pKey) throws Exception {
        mMac = Mac.getInstance(mAlgorithm);
        // A key shorter than mLength makes SecretKeySpec throw IllegalArgumentException.
        mMac.init(new SecretKeySpec(pKey, 0, mLength, mAlgorithm));
    }

    public int getMacLength() {
        return mLength;
    }

    /**
     * The sequence number goes in first as four big-endian bytes; for example, 258 gives 00 00 01
     * 02. doFinal then resets the Mac for the next packet.
     */
    public byte[] generate(int pSequenceNo, byte[] pData, int pOffset, int pLen) {
        mMac.update(new byte[] { (byte)(pSequenceNo >>> 24), (byte)(pSequenceNo >>> 16),
                                 (byte)(pSequenceNo >>> 8), (byte)pSequenceNo });
        mMac.update(pData, pOffset, pLen);
        return mMac.doFinal();
    }
}
