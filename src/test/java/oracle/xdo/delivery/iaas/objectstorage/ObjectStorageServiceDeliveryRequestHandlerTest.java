/*
 * Runs the object storage delivery channel end to end against a local IAASFixture server that
 * holds the bucket "reports". The fixture and a direct ObjectStorageServiceClient are built once
 * before all tests and closed after them. Each test builds a request with request(), submits it,
 * and then reads the stored object back with get() to compare bytes. The tests cover a single
 * upload from a file with a key file and passphrase, a multipart upload signed with key data, the
 * connection test, and the statuses set for an unknown key, a missing bucket and a request of
 * another channel.
 */
package oracle.xdo.delivery.iaas.objectstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.http.HTTPDeliveryRequest;
import oracle.xdo.delivery.iaas.IAASFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Delivery to the object storage stand-in: single put, multipart, test connection and refusals.
 */
public class ObjectStorageServiceDeliveryRequestHandlerTest implements ObjectStorageServicePropertyDefinitions
{
    /**
     * Shared by every test and closed only in stop(), so the tests must not close it themselves.
     */
    private static IAASFixture sFix;
    private static ObjectStorageServiceClient sClient;

    @BeforeAll
    public static void start() throws Exception
    {
        // The fixture has to exist before the client is built, because the client takes its URL
        // and key file.
        sFix = new IAASFixture();
        sFix.server.addBucket("c1", "reports");
        sClient = new ObjectStorageServiceClient(sFix.url, IAASFixture.TENANCY, IAASFixture.USER,
            IAASFixture.FINGERPRINT, sFix.keyFile, IAASFixture.PASSPHRASE);
    }

    @AfterAll
    public static void stop()
    {
        sFix.close();
    }

    /**
     * With pKeyData null the request signs with the fixture's key file and passphrase; otherwise
     * it uses the key given as data and sets no passphrase. The namespace is never set here, so a
     * submit or connection test has to look it up itself.
     */
    private static DeliveryRequest request(String pBucket, String pKeyData) throws Exception
    {
        DeliveryRequest req = new DeliveryManager().createRequest("oss_objectstorage");
        req.addProperty(OSS_URL, sFix.url);
        req.addProperty(OSS_TENANCY_OCID, IAASFixture.TENANCY);
        req.addProperty(OSS_USER_OCID, IAASFixture.USER);
        req.addProperty(OSS_PUBLICKEY_FINGERPRINT, IAASFixture.FINGERPRINT);
        if (pKeyData != null)
            req.addProperty(OSS_PRIVATEKEY_DATA, pKeyData);
        else
        {
            req.addProperty(OSS_PRIVATEKEY_FILE, sFix.keyFile);
            req.addProperty(OSS_PRIVATEKEY_PASSPHRASE, IAASFixture.PASSPHRASE);
        }
        req.addProperty(OSS_BUCKET_NAME, pBucket);
        return req;
    }

    /**
     * Reads through the direct client rather than the delivery path, so the byte check does not
     * depend on the code under test.
     */
    private static byte[] get(String pName) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sClient.getObject(IAASFixture.NAMESPACE, "reports", pName, out);
        return out.toByteArray();
    }

    @Test
    public void singlePutAndTestConnection() throws Exception
    {
        byte[] data = new byte[3000];
        new Random(1).nextBytes(data);
        // Creates the document in the directory of the fixture's key file, which the fixture
        // already owns.
        Path f = Files.createTempFile(Path.of(sFix.keyFile).getParent(), "doc", ".pdf");
        Files.write(f, data);
        DeliveryRequest req = request("reports", null);
        // The directory has leading and trailing slashes. The expected object name "daily/report
        // 1.pdf" shows that the leading slash is dropped and the name is joined on once.
        req.addProperty(OSS_REMOTE_DIRECTORY, "/daily/");
        req.addProperty(OSS_REMOTE_FILENAME, "report 1.pdf");
        req.addProperty("CONTENT_TYPE:String", "application/pdf");
        Hashtable<String, String> meta = new Hashtable<String, String>();
        meta.put("owner", "ops");
        req.addProperty(OSS_OBJECT_METADATA, meta);
        req.setDocument(f.toString());
        req.submit();
        assertEquals(0, req.getStatus());
        // No namespace was given, so finding this value proves that submit looked it up and stored
        // it on the request.
        assertEquals(IAASFixture.NAMESPACE, req.getProperty(OSS_NAMESPACE_NAME));
        assertArrayEquals(data, get("daily/report 1.pdf"));

        DeliveryRequest test = request("reports", null);
        // The cast is needed because testConnection is called on
        // ObjectStorageServiceDeliveryRequest.
        assertTrue(((ObjectStorageServiceDeliveryRequest) test).testConnection());
        assertEquals(IAASFixture.NAMESPACE, test.getProperty(OSS_NAMESPACE_NAME));
    }

    @Test
    public void multipartFromKeyData() throws Exception
    {
        byte[] data = new byte[25];
        new Random(2).nextBytes(data);
        DeliveryRequest req = request("reports", sFix.keyData);
        req.addProperty(OSS_NAMESPACE_NAME, IAASFixture.NAMESPACE);
        req.addProperty(OSS_REMOTE_FILENAME, "big.bin");
        // A threshold of 10 bytes against a 25-byte document puts the upload on the multipart
        // path.
        req.addProperty(OSS_MULTIPART_UPLOAD_THRESHOLD, 10L);
        req.setDocument(new ByteArrayInputStream(data));
        // The document is a bare stream, so its length is passed separately as CONTENT_LENGTH.
        req.addProperty("CONTENT_LENGTH:Long", 25L);
        req.submit();
        assertEquals(0, req.getStatus());
        assertArrayEquals(data, get("big.bin"));
        // No multipart upload may be left open in the bucket once the object is complete.
        assertEquals(0, sClient.listMultipartUploads(IAASFixture.NAMESPACE, "reports", null, null).length);
    }

    @Test
    public void wrongKeyAndMissingBucketAreRejected() throws Exception
    {
        // A newly generated key does not match the registered fingerprint, so the signed calls are
        // refused and the request ends with status 16.
        DeliveryRequest req = request("reports", IAASFixture.pkcs8(IAASFixture.newKeyPair()));
        req.addProperty(OSS_REMOTE_FILENAME, "x.txt");
        req.setDocument(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        assertThrows(DeliveryException.class, req::submit);
        assertEquals(16, req.getStatus());

        // This uses the valid key file, so the only cause of failure is the unknown bucket, and
        // the message must name it.
        req = request("nobucket", null);
        req.addProperty(OSS_REMOTE_FILENAME, "x.txt");
        req.setDocument(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
        assertThrows(DeliveryException.class, req::submit);
        assertEquals(16, req.getStatus());
        assertTrue(req.getStatusMessage().contains("bucket"), req.getStatusMessage());

        // a request of another channel
        HTTPDeliveryRequest other = new HTTPDeliveryRequest();
        assertThrows(DeliveryException.class,
                     () -> new ObjectStorageServiceDeliveryRequestHandler().submitRequest(other));
        // The handler refuses a request type it does not handle and records status 19 on that
        // request.
        assertEquals(19, other.getStatus());
    }
}
