/*
 * Drives SFTP delivery end to end against a local OpenSSH server that is started once for the
 * whole class. The request helper fills in the connection properties and uses 300000 seeded random
 * bytes as the document. Each test submits requests, then checks the result on the local disk
 * through the remote directory. The shared byte buffer is changed in place by the first test, so
 * every request carries whatever bytes the buffer holds when it is built.
 */
package oracle.xdo.delivery.ssh2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.MissingRequiredPropertyException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class SFTPDeliveryRequestHandlerTest {
    private static SshdServer sServer;
    private static File sRemote;
    /**
     * Filled once by a Random seeded with 3, so the content is the same on every run.
     */
    private static byte[] sData = new byte[300000];

    @BeforeAll
    public static void startServer() throws Exception {
        sServer = new SshdServer();
        sRemote = sServer.file("remote");
        sRemote.mkdir();
        // Gives the directory to the account the server logs in as, so that uploads made under
        // that account can create files in it.
        Files.setOwner(sRemote.toPath(), sRemote.toPath().getFileSystem().getUserPrincipalLookupService()
                       .lookupPrincipalByName(SshdServer.USER));
        // Fills the buffer after the server is up; no request is built before this line runs.
        new Random(3).nextBytes(sData);
    }

    @AfterAll
    public static void stopServer() throws Exception {
        sServer.close();
    }

    /**
     * A null password leaves SFTP_PASSWORD out, which the key case needs. A null file name leaves
     * out the remote name, which makes the third refusal case fail on a missing property. Each
     * call wraps the shared bytes in a new stream, so every request reads them from the first
     * byte.
     */
    private DeliveryRequest request(String pFileName, String pPassword) throws Exception {
        DeliveryRequest req = new DeliveryManager().createRequest("sftp");
        req.addProperty("SFTP_HOST:String", "127.0.0.1");
        req.addProperty("SFTP_PORT:Integer", sServer.getPort());
        req.addProperty("SSH_USERNAME:String", SshdServer.USER);
        if (pPassword != null) {
            req.addProperty("SFTP_PASSWORD:String", pPassword);
        }
        req.addProperty("SFTP_REMOTE_DIRECTORY:String", sRemote.getPath());
        if (pFileName != null) {
            req.addProperty("SFTP_REMOTE_FILENAME:String", pFileName);
        }
        req.setDocument(new ByteArrayInputStream(sData));
        return req;
    }

    /**
     * With a password and a permission; then with a passphrase-protected key over the file just
     * written, by way of a ".part" file.
     */
    @Test
    public void deliversWithAPasswordAndWithAKey() throws Exception {
        DeliveryRequest req = request("report.pdf", SshdServer.PASSWORD);
        // 640 is taken digit by digit as an octal mode: owner read and write, group read, others
        // nothing, which gives the "rw-r-----" checked below.
        req.addProperty("SFTP_FILE_PERMISSION:Integer", 640);
        req.submit();
        assertEquals(0, req.getStatus());
        File file = new File(sRemote, "report.pdf");
        assertArrayEquals(sData, Files.readAllBytes(file.toPath()));
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        // After connecting, the handler writes the server's identification line back into the
        // request as a property.
        assertTrue(((String)req.getProperty("SFTP_SERVER_SSH_VERSION:String")).startsWith("SSH-2.0-OpenSSH"));

        // Changes the content so the check below shows that the second delivery replaced the first
        // file.
        sData[0]++;
        req = request("report.pdf", null);
        // Auth type 1 selects the private key file named below, since this request carries no
        // password.
        req.addProperty("SFTP_AUTH_TYPE:Integer", "1");
        req.addProperty("SSH_PRIVATEKEY_FILE:String", sServer.file("secret").getPath());
        req.addProperty("SSH_PRIVATEKEY_PASSWORD:String", SshdServer.PASSPHRASE);
        req.addProperty("ADD_PARTEXT_IN_TRANSFER:String", "true");
        // With the server's real fingerprint the host key check passes; the second refusal case
        // shows it failing with a wrong one.
        req.addProperty("SFTP_HOSTKEY_FINGERPRINT:String", sServer.getHostKeyFingerprint());
        req.submit();
        assertEquals(0, req.getStatus());
        assertArrayEquals(sData, Files.readAllBytes(file.toPath()));
        // The listing holds only the final name, so no ".part" file is left behind after the
        // transfer.
        assertEquals("[report.pdf]", java.util.Arrays.toString(sRemote.list()));
    }

    @Test
    public void reportsARefusal() throws Exception {
        DeliveryRequest req = request("refused.pdf", "wrong");
        assertThrows(DeliveryException.class, () -> req.submit());
        // 17 is the status the handler sets together with the "Unauthorized" message checked on
        // the next line.
        assertEquals(17, req.getStatus());
        assertEquals("Failed : Unauthorized : The server refused user " + SshdServer.USER, req.getStatusMessage());

        DeliveryRequest req2 = request("refused.pdf", SshdServer.PASSWORD);
        // A fingerprint that cannot match the host key, so the check fails with status 19 and the
        // message quotes the real one.
        req2.addProperty("SFTP_HOSTKEY_FINGERPRINT:String", "2048: 0 1 2");
        assertThrows(DeliveryException.class, () -> req2.submit());
        assertEquals(19, req2.getStatus());
        assertTrue(req2.getStatusMessage().contains(sServer.getHostKeyFingerprint()), req2.getStatusMessage());

        DeliveryRequest req3 = request(null, SshdServer.PASSWORD);
        assertThrows(MissingRequiredPropertyException.class, () -> req3.submit());
        // The required-property check rejects the request without recording a delivery status, so
        // the status stays -1.
        assertEquals(-1, req3.getStatus());
        // None of the three failed requests may leave a file behind.
        assertEquals(0, sRemote.list((d, n) -> n.startsWith("refused")).length);
    }
}
