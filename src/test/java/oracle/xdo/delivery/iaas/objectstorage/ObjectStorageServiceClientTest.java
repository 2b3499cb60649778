package oracle.xdo.delivery.iaas.objectstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.delivery.iaas.IAASFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The object storage API against the stand-in, which pages its listings by two entries.
 */
public class ObjectStorageServiceClientTest
{
    private static final String NS = IAASFixture.NAMESPACE;
    private static IAASFixture sFix;
    private static ObjectStorageServiceClient sClient;

    @BeforeAll
    public static void start() throws Exception
    {
        sFix = new IAASFixture();
        for (String b : new String[] { "b1", "b2", "b3" })
            sFix.server.addBucket("c1", b);
        sFix.server.addBucket("c2", "other");
        sClient = new ObjectStorageServiceClient(sFix.url, IAASFixture.TENANCY, IAASFixture.USER,
            IAASFixture.FINGERPRINT, sFix.keyFile, IAASFixture.PASSPHRASE);
    }

    @AfterAll
    public static void stop()
    {
        sFix.close();
    }

    private static void put(String pBucket, String pName, String pText, String pKey) throws Exception
    {
        byte[] b = pText.getBytes(StandardCharsets.UTF_8);
        Hashtable<String, String> meta = new Hashtable<String, String>();
        meta.put("k", "v");
        sClient.putObject(NS, pBucket, pName, new ByteArrayInputStream(b), b.length, "text/plain", "en", null, pKey, meta);
    }

    private static String get(String pBucket, String pName, Long pStart, Long pEnd, String pKey) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sClient.getObject(NS, pBucket, pName, pStart, pEnd, pKey, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void namespaceBucketsAndBrowsing() throws Exception
    {
        assertEquals(NS, sClient.getNamespace("c1"));
        assertArrayEquals(new String[] { "b1", "b2", "b3" }, sClient.listBuckets(NS, "c1"));
        for (String n : new String[] { "a.txt", "d/x", "d/y", "d/z/1", "e/z", "f.txt" })
            put("b1", n, n, null);
        assertArrayEquals(new String[] { "a.txt", "f.txt" }, sClient.listObjects(NS, "b1", null));
        assertArrayEquals(new String[] { "d/", "e/" }, sClient.listPrefixes(NS, "b1", null));
        assertArrayEquals(new String[] { "d/x", "d/y" }, sClient.listObjects(NS, "b1", "d/"));
        assertArrayEquals(new String[] { "d/z/" }, sClient.listPrefixes(NS, "b1", "d/"));
    }

    @Test
    public void signsInGermanLocaleAndZone() throws Exception
    {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try
        {
            Locale.setDefault(Locale.GERMANY);
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(NS, sClient.getNamespace("c1"));
        }
        finally
        {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void putGetRangesSizeAndDelete() throws Exception
    {
        put("b2", "dir/t x.txt", "0123456789", null);
        assertEquals("0123456789", get("b2", "dir/t x.txt", null, null, null));
        assertEquals("2345", get("b2", "dir/t x.txt", 2L, 5L, null));
        assertEquals("789", get("b2", "dir/t x.txt", 7L, null, null));
        assertEquals("6789", get("b2", "dir/t x.txt", null, 4L, null));
        assertEquals(10, sClient.getObjectSize(NS, "b2", "dir/t x.txt"));
        sClient.deleteObject(NS, "b2", "dir/t x.txt");
        assertEquals(-1, sClient.getObjectSize(NS, "b2", "dir/t x.txt"));
        ObjectStorageServiceException e = assertThrows(ObjectStorageServiceException.class,
            () -> sClient.deleteObject(NS, "b2", "dir/t x.txt"));
        assertEquals("404", e.getCode());
    }

    @Test
    public void keepsStatusOfHtmlErrorPage() throws Exception
    {
        sFix.server.setGatewayError(true);
        try
        {
            ObjectStorageServiceException e = assertThrows(ObjectStorageServiceException.class,
                () -> sClient.getNamespace("c1"));
            assertEquals("502", e.getCode());
        }
        finally
        {
            sFix.server.setGatewayError(false);
        }
    }

    @Test
    public void customerKey() throws Exception
    {
        String key = Base64.getEncoder().encodeToString(new byte[32]);
        put("b2", "secret.txt", "hidden", key);
        assertEquals("hidden", get("b2", "secret.txt", null, null, key));
        assertEquals(6, sClient.getObjectSize(NS, "b2", "secret.txt", key));
        ObjectStorageServiceException e = assertThrows(ObjectStorageServiceException.class,
            () -> get("b2", "secret.txt", null, null, null));
        assertEquals("400", e.getCode());
    }

    @Test
    public void multipartUploads() throws Exception
    {
        String id = sClient.createMultipartUpload(NS, "b3", "m.txt", "text/plain", null, null, null);
        String other = sClient.createMultipartUpload(NS, "b3", "n.txt", null, null, null, null);
        String e1 = sClient.uploadPart(NS, "b3", "m.txt", id, 1, new ByteArrayInputStream("abc".getBytes()), 3);
        String e2 = sClient.uploadPart(NS, "b3", "m.txt", id, 2, new ByteArrayInputStream("def".getBytes()), 3);
        String e3 = sClient.uploadPart(NS, "b3", "m.txt", id, 3, new ByteArrayInputStream("g".getBytes()), 1);
        assertArrayEquals(new String[] { id }, sClient.listMultipartUploads(NS, "b3", "m.txt", null));
        assertEquals(2, sClient.listMultipartUploads(NS, "b3", null, new Date()).length);
        assertEquals(0, sClient.listMultipartUploads(NS, "b3", null, new Date(0)).length);
        assertArrayEquals(new String[] { e1, e2, e3 }, sClient.listMultipartUploadParts(NS, "b3", "m.txt", id));
        assertThrows(ObjectStorageServiceException.class,
            () -> sClient.commitMultipartUpload(NS, "b3", "m.txt", id, new String[] { e2, e1 }));
        sClient.commitMultipartUpload(NS, "b3", "m.txt", id, new String[] { e1, e2, e3 });
        assertEquals("abcdefg", get("b3", "m.txt", null, null, null));
        sClient.abortMultipartUpload(NS, "b3", "n.txt", other);
        assertEquals(0, sClient.listMultipartUploads(NS, "b3", null, null).length);
    }
}
