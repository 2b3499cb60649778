/*
 * Generates a 2048-bit RSA key and signs a fixed hash under each of the three RSA signature names.
 * For each name, JceHMACFactory.verifyHostKey must accept the signature with the hash it was made
 * over and reject it with a different hash. Verification is given the encoded SSH public key blob
 * of the same key pair.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPrivateKey;

import org.junit.jupiter.api.Test;

public class JceHMACFactoryTest {

    @Test
    public void verifiesRsaHostKeySignatures() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        SshRsaPrivateKey key = new SshRsaPrivateKey((RSAPrivateKey)kp.getPrivate(), (RSAPublicKey)kp.getPublic());
        byte[] blob = key.getPublicKey().getEncoded();
        byte[] h = "exchange hash".getBytes("UTF-8");
        JceHMACFactory factory = new JceHMACFactory();
        for (String algo : new String[] { "ssh-rsa", "rsa-sha2-256", "rsa-sha2-512" }) {
            // The name set on the key chooses the signature form, and verifyHostKey is given the
            // same name.
            key.setAlgorithmName(algo);
            byte[] sig = key.generateSignature(h);
            assertTrue(factory.verifyHostKey(blob, sig, h, algo), algo);
            // The same signature over a different hash must not verify.
            assertFalse(factory.verifyHostKey(blob, sig, "changed hash".getBytes("UTF-8"), algo), algo);
        }
    }
}
