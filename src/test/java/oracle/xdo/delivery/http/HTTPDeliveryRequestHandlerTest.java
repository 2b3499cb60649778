/*
 * Sends HTTP delivery requests to two real servers started once for the whole class. startServers
 * makes a fresh directory under target with a self-signed certificate, the password files and both
 * server configs, starts nginx and apache2, and waits until all three ports accept connections.
 * stopServers ends both processes. Each test builds a request with request and login, submits it,
 * and then checks the status, the recorded target URI and the bytes the server stored. One test
 * uses HTTPClient directly to open a tunnel through the apache2 proxy to nginx. The shared data is
 * compared byte for byte after each upload.
 */
package oracle.xdo.delivery.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static oracle.xdo.delivery.LocalServers.freePort;
import static oracle.xdo.delivery.LocalServers.run;
import static oracle.xdo.delivery.LocalServers.start;
import static oracle.xdo.delivery.LocalServers.stop;
import static oracle.xdo.delivery.LocalServers.waitFor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HexFormat;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.MissingRequiredPropertyException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HTTP delivery against nginx (dav PUT with basic auth, POST, https) and
 * apache2 (dav PUT with digest auth, CONNECT proxy with digest auth), both
 * started on free loopback ports with their own configuration under target/.
 */
public class HTTPDeliveryRequestHandlerTest
{
    private static Path sDir;
    private static int sPort, sSslPort, sApachePort;
    private static Process sNginx, sApache;
    /**
     * 100000 bytes sent by every upload test and compared with what the server stored.
     */
    private static byte[] sData = new byte[100000];

    @BeforeAll
    public static void startServers() throws Exception
    {
        // A fixed seed gives the same bytes on every run.
        new Random(5).nextBytes(sData);
        Files.createDirectories(Paths.get("target"));
        // A new directory per run; it is made absolute because every server config and file path
        // below is built from it.
        sDir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "http-test");
        for (String d : new String[] { "www/dav", "posted", "tmp", "apache/dav", "apache/lock" })
            Files.createDirectories(sDir.resolve(d));
        sPort = freePort();
        sSslPort = freePort();
        sApachePort = freePort();
        run(sDir.resolve("openssl.out").toFile(),
            "openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=127.0.0.1",
            "-addext", "subjectAltName=IP:127.0.0.1",
            "-keyout", sDir.resolve("key.pem").toString(), "-out", sDir.resolve("cert.pem").toString());
        // The nginx basic-auth user file, with the password stored in the plain scheme.
        Files.writeString(sDir.resolve("passwd"), "alice:{PLAIN}secret\n");
        // The nginx config keeps its pid, logs and temp paths under sDir. /dav/ takes PUTs behind
        // basic auth and creates missing directories. /post/ stores each request body as a file in
        // posted and then proxies to /ok/, which answers "posted". postsAStreamChunked checks both
        // the stored file and that reply.
        Files.writeString(sDir.resolve("nginx.conf"),
            "daemon off;\nuser root;\npid " + sDir + "/nginx.pid;\nerror_log " + sDir + "/nginx.log;\n"
            + "events { worker_connections 64; }\nhttp {\n access_log off;\n"
            + " client_body_temp_path " + sDir + "/tmp;\n proxy_temp_path " + sDir + "/tmp;\n"
            + " fastcgi_temp_path " + sDir + "/tmp;\n uwsgi_temp_path " + sDir + "/tmp;\n"
            + " scgi_temp_path " + sDir + "/tmp;\n"
            + " server {\n  listen 127.0.0.1:" + sPort + ";\n  listen 127.0.0.1:" + sSslPort + " ssl;\n"
            + "  ssl_certificate " + sDir + "/cert.pem;\n  ssl_certificate_key " + sDir + "/key.pem;\n"
            + "  root " + sDir + "/www;\n  client_max_body_size 10m;\n"
            + "  location /dav/ { dav_methods PUT; create_full_put_path on; auth_basic dav;"
            + " auth_basic_user_file " + sDir + "/passwd; }\n"
            + "  location /post/ { client_body_in_file_only on; client_body_temp_path " + sDir + "/posted;"
            + " proxy_pass http://127.0.0.1:" + sPort + "/ok/; }\n"
            + "  location /ok/ { return 200 \"posted\"; }\n }\n}\n");
        sNginx = start(sDir.resolve("nginx.out").toFile(),
                       "nginx", "-e", sDir + "/nginx.log", "-p", sDir.toString(), "-c", sDir + "/nginx.conf");
        // The digest user file line holds the hex MD5 of user:realm:password, the HA1 form that
        // AuthDigestProvider file expects. Its realm, files, must equal the AuthName below.
        String ha1 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
            .digest("bob:files:hidden".getBytes(StandardCharsets.UTF_8)));
        Files.writeString(sDir.resolve("digest"), "bob:files:" + ha1 + "\n");
        // Each module is loaded by its full path from the apache2 module directory; the config
        // loads nothing else.
        String mods = "";
        for (String m : new String[] { "mpm_prefork", "authn_core", "authn_file", "authz_core", "authz_user",
                                       "auth_digest", "dav", "dav_fs", "proxy", "proxy_connect" })
            mods += "LoadModule " + m + "_module /usr/lib/apache2/modules/mod_" + m + ".so\n";
        String auth = " AuthType Digest\n AuthName files\n AuthDigestProvider file\n"
            + " AuthUserFile " + sDir + "/digest\n Require valid-user\n";
        // apache2 serves DAV at /dav/ and acts as a forward proxy whose CONNECT may only reach
        // nginx's plain port. Both sit behind the same digest login.
        Files.writeString(sDir.resolve("apache.conf"), mods
            + "ServerRoot " + sDir + "/apache\nServerName 127.0.0.1\nListen 127.0.0.1:" + sApachePort + "\n"
            + "PidFile " + sDir + "/apache/httpd.pid\nErrorLog " + sDir + "/apache.log\n"
            + "User nobody\nGroup nogroup\nDocumentRoot " + sDir + "/apache\n"
            + "DavLockDB " + sDir + "/apache/lock/DavLock\n"
            + "<Location /dav/>\n Dav On\n" + auth + "</Location>\n"
            + "ProxyRequests On\nAllowCONNECT " + sPort + "\n<Proxy \"*\">\n" + auth + "</Proxy>\n");
        // The server's children may run as nobody.
        sDir.toFile().setExecutable(true, false);
        // The DAV directory and the lock database must be writable by those children too.
        for (String d : new String[] { "apache", "apache/dav", "apache/lock" })
            sDir.resolve(d).toFile().setWritable(true, false);
        // Its own session: at shutdown apache2 signals its whole process group.
        sApache = start(sDir.resolve("apache2.out").toFile(),
                        "setsid", "apache2", "-DFOREGROUND", "-f", sDir + "/apache.conf");
        // waitFor retries the connection for up to ten seconds and fails at once if the process
        // has already ended. A config error therefore shows up here rather than in a test.
        waitFor(sPort, sNginx);
        waitFor(sSslPort, sNginx);
        waitFor(sApachePort, sApache);
    }

    @AfterAll
    public static void stopServers() throws Exception
    {
        // stop skips null entries, so nginx is still ended when setup failed before apache2 was
        // started.
        stop(sNginx, sApache);
    }

    /**
     * The tests expect the %y%m%d in the file name to become the current date as yyyyMMdd, which
     * is what today() rebuilds.
     */
    private static DeliveryRequest request(int pPort, String pDir, String pMethod) throws DeliveryException
    {
        DeliveryRequest req = new DeliveryManager().createRequest("http");
        req.addProperty("HOST:String", "127.0.0.1");
        req.addProperty("PORT:Integer", Integer.valueOf(pPort));
        req.addProperty("HTTP_REMOTE_DIRECTORY:String", pDir);
        req.addProperty("HTTP_REMOTE_FILENAME:String", "report-%y%m%d.bin");
        req.addProperty("HTTP_METHOD:String", pMethod);
        return req;
    }

    private static void login(DeliveryRequest pReq, String pType, String pUser, String pPassword)
    {
        pReq.addProperty("AUTHTYPE:String", pType);
        pReq.addProperty("USERNAME:String", pUser);
        pReq.addProperty("PASSWORD:String", pPassword);
    }

    private static String today()
    {
        return "report-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".bin";
    }

    @Test
    public void putsAFileWithBasicAuth() throws Exception
    {
        Path doc = sDir.resolve("doc.bin");
        Files.write(doc, sData);
        DeliveryRequest req = request(sPort, "dav/reports", "PUT");
        login(req, "basic", "alice", "secret");
        // Here the document is given as a file path; the other tests pass a stream.
        req.setDocument(doc.toString());
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());
        // The handler records the full URI it sent to: the directory, then the name with its date
        // filled in.
        assertEquals("http://127.0.0.1:" + sPort + "/dav/reports/" + today(),
                     req.getProperty("HTTP_TARGET_URI:String"));
        assertArrayEquals(sData, Files.readAllBytes(sDir.resolve("www/dav/reports/" + today())));
    }

    @Test
    public void refusesAWrongPassword() throws Exception
    {
        // A directory given with slashes at both ends, unlike the other tests.
        DeliveryRequest req = request(sPort, "/dav/refused/", "PUT");
        login(req, "basic", "alice", "wrong");
        req.setDocument(new ByteArrayInputStream(sData));
        req.submit();
        // A refused login ends with status 16 rather than an exception, and the server creates
        // nothing.
        assertEquals(16, req.getStatus());
        assertFalse(Files.exists(sDir.resolve("www/dav/refused")));
    }

    @Test
    public void postsAStreamChunked() throws Exception
    {
        DeliveryRequest req = request(sPort, "post", "POST");
        // A chunked body needs no length known in advance, which suits a stream.
        req.addProperty("HTTP_CHUNKED:Boolean", Boolean.TRUE);
        req.setDocument(new ByteArrayInputStream(sData));
        req.submit();
        assertEquals(0, req.getStatus());
        // The status message carries the reply body that /ok/ returned through the proxy.
        assertEquals("posted", req.getStatusMessage());
        File[] posted = sDir.resolve("posted").toFile().listFiles(File::isFile);
        // Exactly one stored file means nginx received the body once, and its bytes must match the
        // data.
        assertEquals(1, posted.length);
        assertArrayEquals(sData, Files.readAllBytes(posted[0].toPath()));
    }

    @Test
    public void missingMandatoryPropertyIsNotSent() throws Exception
    {
        DeliveryRequest req = request(sPort, "dav/missing", "PUT");
        // Without the remote file name, submit throws MissingRequiredPropertyException before
        // anything reaches the server.
        req.getProperties().remove("HTTP_REMOTE_FILENAME:String");
        req.setDocument(new ByteArrayInputStream(sData));
        assertThrows(MissingRequiredPropertyException.class, req::submit);
        assertFalse(Files.exists(sDir.resolve("www/dav/missing")));
    }

    @Test
    public void putsOverSslWithTheCaFile() throws Exception
    {
        DeliveryRequest req = request(sSslPort, "dav/secure", "PUT");
        req.addProperty("ENCTYPE:String", "SSL");
        // The self-signed certificate serves as the CA file, so the TLS connection can check the
        // server against it.
        req.addProperty("CA_CERT_FILE:String", sDir.resolve("cert.pem").toString());
        login(req, "basic", "alice", "secret");
        req.setDocument(new ByteArrayInputStream(sData));
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());
        assertTrue(((String) req.getProperty("HTTP_TARGET_URI:String")).startsWith("https://"));
        assertArrayEquals(sData, Files.readAllBytes(sDir.resolve("www/dav/secure/" + today())));
    }

    @Test
    public void putsWithDigestAuth() throws Exception
    {
        // Goes to apache2; the first PUT must pass the digest login, and the second, with a wrong
        // password, must end with status 16.
        DeliveryRequest req = request(sApachePort, "dav", "PUT");
        login(req, "digest", "bob", "hidden");
        req.setDocument(new ByteArrayInputStream(sData));
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());
        assertArrayEquals(sData, Files.readAllBytes(sDir.resolve("apache/dav/" + today())));

        req = request(sApachePort, "dav", "PUT");
        // A separate file name, so the first upload cannot make the file-exists check below pass
        // or fail.
        req.addProperty("HTTP_REMOTE_FILENAME:String", "refused.bin");
        login(req, "digest", "bob", "wrong");
        req.setDocument(new ByteArrayInputStream(sData));
        req.submit();
        assertEquals(16, req.getStatus());
        assertFalse(Files.exists(sDir.resolve("apache/dav/refused.bin")));
    }

    @Test
    public void tunnelsThroughAProxyWithDigestAuth() throws Exception
    {
        // nginx's plain port is the tunnel's target and apache2 is the proxy, matching its
        // AllowCONNECT line. The socket comes back already connected through the tunnel.
        try (Socket s = HTTPClient.makeProxyConnection("127.0.0.1", sPort, "127.0.0.1", sApachePort,
                                                       "digest", "bob", "hidden"))
        {
            OutputStream out = s.getOutputStream();
            // HTTP/1.0 makes nginx close the connection after its reply, so readAllBytes returns.
            out.write("GET /ok/ HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            // The reply comes from nginx's /ok/ location through the tunnel, so it ends with its
            // fixed body.
            assertTrue(reply.startsWith("HTTP/1.1 200") && reply.endsWith("posted"), reply);
        }
    }
}
