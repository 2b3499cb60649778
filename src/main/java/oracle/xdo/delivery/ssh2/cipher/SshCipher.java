package oracle.xdo.delivery.ssh2.cipher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SSH cipher in counter mode (RFC 4344) on JCE AES. One instance serves one direction and
 * keeps its counter from one packet to the next, as the whole stream is one encryption.
 */
public class SshCipher {
    private static final String[] CIPHERS = { "aes128-ctr", "aes192-ctr", "aes256-ctr" };

    private Cipher mCipher;

    /**
     * @param pName one of getSupportedCiphers()
     * @param pEncrypt true to encrypt, false to decrypt
     * @param pIV the initial counter; its first 16 bytes are used
     * @param pKey the key; its first getKeyLength(pName) bytes are used
     */
    public SshCipher(String pName, boolean pEncrypt, byte[] pIV, byte[] pKey) throws Exception {
        mCipher = Cipher.getInstance("AES/CTR/NoPadding");
        mCipher.init(pEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                     new SecretKeySpec(pKey, 0, getKeyLength(pName), "AES"),
                     new IvParameterSpec(pIV, 0, 16));
    }

    /**
     * @return the cipher names, in order of preference
     */
    public static String[] getSupportedCiphers() {
        return CIPHERS.clone();
    }

    /**
     * @return the key length in bytes, e.g. 16 for aes128-ctr
     */
    public static int getKeyLength(String pName) {
        return Integer.parseInt(pName.substring(3, 6)) / 8;
    }

    public int getBlockSize() {
        return mCipher.getBlockSize();
    }

    public byte[] transform(byte[] pData) throws Exception {
        return mCipher.update(pData);
    }
}
