/*
 * Makes RSA key files with the ssh-keygen and openssl commands, which must be on the path. It then
 * parses each file with SshPrivateKeyFile and checks that the public key derived from it encodes
 * to the same blob as the matching .pub file. A wrong passphrase and bytes that hold no key must
 * both raise InvalidSshKeyException.
 */
package oracle.xdo.delivery.ssh2.transport.publickey;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reads key files made by ssh-keygen (PKCS#1 PEM) and openssl (encrypted PKCS#8).
 */
public class SshPrivateKeyFileTest {
    /**
     * The path is relative to the working directory of the test run.
     */
    private static File sDir = new File("target/ssh-keyfile");

    private static void run(String... pCmd) throws Exception {
        // Error output is merged into the same stream, and all of it is read before waitFor, so
        // the tool's messages show up in a failed assertion.
        Process p = new ProcessBuilder(pCmd).directory(sDir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The exit code must be 0, and the message of a failed assertion is the tool's output.
        assertEquals(0, p.waitFor(), out);
    }

    @BeforeAll
    public static void makeKeys() throws Exception {
        sDir.mkdirs();
        for (String f : new String[] { "plain", "plain.pub", "secret", "secret.pub", "p8" }) {
            // Old files are deleted first so that ssh-keygen never finds an existing file to ask
            // about.
            new File(sDir, f).delete();
        }
        // -N "" writes the key with no passphrase.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", "plain");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "pass phrase", "-f", "secret");
        // Re-encrypts the plain key as PKCS#8 under AES-256-CBC, so p8 holds the same key as
        // plain.
        run("openssl", "pkcs8", "-topk8", "-in", "plain", "-out", "p8", "-v2", "aes-256-cbc",
            "-passout", "pass:p8pass");
    }

    private static byte[] read(String pName) throws Exception {
        return Files.readAllBytes(new File(sDir, pName).toPath());
    }

    private static byte[] pubBlob(String pName) throws Exception {
        // A .pub line is "type base64 comment", and the second field decodes to the wire-format
        // public key blob.
        return Base64.getDecoder().decode(new String(read(pName + ".pub")).split(" ")[1]);
    }

    @Test
    public void readsPlainAndProtectedKeys() throws Exception {
        assertArrayEquals(pubBlob("plain"),
                          SshPrivateKeyFile.parse(read("plain")).toPrivateKey(null).getPublicKey().getEncoded());
        assertArrayEquals(pubBlob("secret"),
                          SshPrivateKeyFile.parse(read("secret")).toPrivateKey("pass phrase").getPublicKey().getEncoded());
        // p8 is checked against plain.pub because it was made from the plain key.
        assertArrayEquals(pubBlob("plain"),
                          SshPrivateKeyFile.parse(read("p8")).toPrivateKey("p8pass").getPublicKey().getEncoded());
    }

    @Test
    public void refusesWrongPassphraseAndNonKeys() throws Exception {
        SshPrivateKeyFile file = SshPrivateKeyFile.parse(read("secret"));
        assertThrows(InvalidSshKeyException.class, () -> file.toPrivateKey("wrong"));
        // parse rejects non-key bytes at once, while a wrong passphrase is found only by
        // toPrivateKey.
        assertThrows(InvalidSshKeyException.class, () -> SshPrivateKeyFile.parse("no key".getBytes()));
    }
}
