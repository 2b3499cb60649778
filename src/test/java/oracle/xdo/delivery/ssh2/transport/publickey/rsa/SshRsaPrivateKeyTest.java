/*
 * Wraps RSA pairs from the JDK generator in SshRsaPrivateKey and signs under each SSH algorithm
 * name. Each signature blob must read as the name string followed by a binary signature that both
 * the matching JDK algorithm and the key's own public key accept. A second test checks how the
 * fingerprint rounds the bit length and that the public key survives a round trip through its
 * encoding.
 */
package oracle.xdo.delivery.ssh2.transport.publickey.rsa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import oracle.xdo.delivery.ssh2.transport.publickey.SshPublicKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;

import org.junit.jupiter.api.Test;

public class SshRsaPrivateKeyTest {

    private static SshRsaPrivateKey newKey(int pBits) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(pBits);
        KeyPair kp = gen.generateKeyPair();
        return new SshRsaPrivateKey((RSAPrivateKey)kp.getPrivate(), (RSAPublicKey)kp.getPublic());
    }

    @Test
    public void signsAsSshRsaAndRsaSha2() throws Exception {
        SshRsaPrivateKey key = newKey(2048);
        byte[] data = "session data".getBytes("UTF-8");
        // Each row pairs an SSH signature name with the JDK algorithm that must verify it.
        String[][] algos = { { "ssh-rsa", "SHA1withRSA" },
                             { "rsa-sha2-256", "SHA256withRSA" },
                             { "rsa-sha2-512", "SHA512withRSA" } };
        for (String[] algo : algos) {
            // The name set on the key before each signing decides both the hash used and the name
            // written into the blob.
            key.setAlgorithmName(algo[0]);
            byte[] blob = key.generateSignature(data);
            ByteArrayReader bar = new ByteArrayReader(blob);
            assertEquals(algo[0], bar.readString());
            Signature sig = Signature.getInstance(algo[1]);
            // mPubKey is read directly as a field, so the JDK check does not go through the key's
            // own public key wrapper.
            sig.initVerify(key.mPubKey);
            sig.update(data);
            assertTrue(sig.verify(bar.readBinaryString()), algo[0]);
            SshPublicKey pub = key.getPublicKey();
            assertTrue(pub.verifySignature(data, blob));
            // A blob made over other data must not verify.
            assertFalse(pub.verifySignature("other data".getBytes("UTF-8"), blob));
        }
    }

    @Test
    public void fingerprintRoundsBitsUpToBytes() throws Exception {
        // A 2047-bit modulus makes the bit length different from a whole number of bytes.
        SshPublicKey pub = newKey(2047).getPublicKey();
        assertEquals(2047, pub.getBitLength());
        String fp = pub.getFingerprint();
        // 2047 bits take 256 bytes, so the fingerprint prefix shows 256 × 8 = 2048.
        assertTrue(fp.startsWith("2048: "), fp);
        // After the 6-character "2048: " prefix come 32 groups separated by spaces.
        assertEquals(32, fp.substring(6).split(" ").length);
        // A key rebuilt from getEncoded must be equal to the original.
        assertEquals(pub, new SshRsaPublicKey(pub.getEncoded()));
    }
}
