/*
 * Tests e-mail delivery against the smtpd.py script run twice on free loopback ports: once plain,
 * and once over SSL with login. Each server saves every message it receives into its own folder.
 * Setup first makes a temporary directory and a self-signed certificate and key; the SSL server
 * uses that pair, and the S/MIME test reuses it as the receiver's certificate and decryption key.
 * Each test submits a DeliveryRequest, then uses received() to find the saved message by recipient
 * and checks headers and body. Further tests write a message and an MHTML page to a stream without
 * sending, and write an HTML attachment whose image file is deleted afterwards.
 */
package oracle.xdo.delivery.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static oracle.xdo.delivery.LocalServers.freePort;
import static oracle.xdo.delivery.LocalServers.stop;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.LocalServers;
import oracle.xdo.delivery.MissingRequiredPropertyException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * E-mail delivery against aiosmtpd (smtpd.py among the test resources),
 * started on free loopback ports; the tests read the messages it saved.
 */
public class SMTPDeliveryRequestHandlerTest
{
    private static Path sDir, sMail, sSslMail;
    private static int sPort, sSslPort;
    private static Process sServer, sSslServer;

    @BeforeAll
    public static void startServers() throws Exception
    {
        Files.createDirectories(Paths.get("target"));
        // An absolute path, so paths handed to openssl, keytool and the Python script do not
        // depend on their working directory.
        sDir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "smtp-test");
        sMail = Files.createDirectory(sDir.resolve("mail"));
        sSslMail = Files.createDirectory(sDir.resolve("sslmail"));
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1", "-subj", "/CN=127.0.0.1",
            "-keyout", sDir.resolve("key.pem").toString(), "-out", sDir.resolve("cert.pem").toString());
        sPort = freePort();
        sServer = startServer(sPort, sMail);
        sSslPort = freePort();
        // The four extra arguments, user, password, certificate and key, put this server in SSL
        // mode with login.
        sSslServer = startServer(sSslPort, sSslMail, "alice", "secret",
                                 sDir.resolve("cert.pem").toString(), sDir.resolve("key.pem").toString());
    }

    @AfterAll
    public static void stopServers() throws Exception
    {
        stop(sServer, sSslServer);
    }

    /**
     * Runs the script with the port and output folder, then any pAuth arguments, and sends stderr
     * to a log file per port. It then blocks until the script prints its first line, which must be
     * "ready", so no test connects before the server listens.
     */
    private static Process startServer(int pPort, Path pOut, String... pAuth) throws Exception
    {
        String script = Paths.get(SMTPDeliveryRequestHandlerTest.class.getResource("smtpd.py").toURI()).toString();
        String[] cmd = new String[4 + pAuth.length];
        cmd[0] = "/usr/bin/python3";
        cmd[1] = script;
        cmd[2] = String.valueOf(pPort);
        cmd[3] = pOut.toString();
        System.arraycopy(pAuth, 0, cmd, 4, pAuth.length);
        Process p = new ProcessBuilder(cmd)
            .redirectError(sDir.resolve("smtpd-" + pPort + ".log").toFile()).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertEquals("ready", line);
        return p;
    }

    /**
     * All external commands share one log file in sDir.
     */
    private static void run(String... pCmd) throws Exception
    {
        LocalServers.run(sDir.resolve("run.log").toFile(), pCmd);
    }

    /**
     * Sets only the host, port, sender and subject; each test adds its recipients and content
     * type.
     */
    private static DeliveryRequest request(int pPort) throws Exception
    {
        DeliveryRequest req = new DeliveryManager().createRequest("smtp_email");
        req.addProperty("HOST:String", "127.0.0.1");
        req.addProperty("PORT:Integer", Integer.valueOf(pPort));
        req.addProperty("SMTP_FROM:String", "Reports <reports@example.com>");
        req.addProperty("SMTP_SUBJECT:String", "Monthly report");
        return req;
    }

    /** The message that the server saved with the recipient given. */
    private static String received(Path pMail, String pRecipient) throws Exception
    {
        try (var files = Files.list(pMail))
        {
            for (Path f : (Iterable<Path>) files::iterator)
            {
                String m = Files.readString(f, StandardCharsets.ISO_8859_1);
                if (m.startsWith("X-Rcpt-To: ") && m.substring(0, m.indexOf('\r')).contains(pRecipient))
                    return m;
            }
        }
        throw new AssertionError("no message for " + pRecipient);
    }

    @Test
    public void sendsHtmlWithImagesAndAttachments() throws Exception
    {
        Path html = sDir.resolve("page.html");
        // The uppercase IMG points to chart.png, which exists; missing.png does not. Only the
        // first is expected to be rewritten to cid:1.
        Files.writeString(html, "<html><p>Sales</p><IMG src=\"chart.png\" alt=\"c\"><img src=\"missing.png\"><b>end</b>");
        Files.write(sDir.resolve("chart.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        Files.writeString(sDir.resolve("data.csv"), "a,b\n1,2\n");
        Attachment att = new Attachment();
        att.addAttachment(sDir.resolve("data.csv").toString(), "data.csv", "text/csv");
        att.addAttachment("notes.txt", "text/plain", new ByteArrayInputStream("see the chart".getBytes()));

        DeliveryRequest req = request(sPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "html1@example.com, \"Doe, Jane\" <html2@example.com>");
        req.addProperty("SMTP_CC_RECIPIENTS:String", "cc@example.com");
        req.addProperty("SMTP_BCC_RECIPIENTS:String", "bcc@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/html");
        req.addProperty("SMTP_CONTENT_FILENAME:String", "page.html");
        req.addProperty("SMTP_ATTACHMENT:Attachment", att);
        req.setDocument(html.toString());
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());

        String m = received(sMail, "html1@example.com");
        // The envelope lists all four addresses, bcc included, in To, Cc, Bcc order.
        assertTrue(m.startsWith("X-Rcpt-To: html1@example.com,html2@example.com,cc@example.com,bcc@example.com\r\n"), m);
        assertTrue(m.contains("To: html1@example.com, \"Doe, Jane\" <html2@example.com>"), m);
        assertTrue(m.contains("Cc: cc@example.com"), m);
        // The bcc address may appear only on the first line, so the message carries no Bcc header.
        assertEquals(-1, m.indexOf("bcc@example.com", m.indexOf('\n')), m);
        assertTrue(m.contains("Subject: Monthly report"), m);
        assertTrue(m.contains("multipart/related"), m);
        assertTrue(m.contains("<IMG src=\"cid:1\" alt=\"c\"><img src=\"missing.png\"><b>end</b>"), m);
        assertTrue(m.contains("Content-ID: <1>"), m);
        assertTrue(m.contains("filename=\"data.csv\""), m);
        assertTrue(m.contains("filename=\"notes.txt\""), m);
        assertTrue(m.contains("see the chart"), m);
        assertFalse(m.contains("\0"), m);
    }

    @Test
    public void reportsRefusedRecipient() throws Exception
    {
        DeliveryRequest req = request(sPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "text@example.com,refused@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/plain");
        req.setDocument(new ByteArrayInputStream("Plain text body".getBytes()));
        req.submit();

        assertEquals(12, req.getStatus());
        assertTrue(req.getStatusMessage().contains("invalid addresses: \nrefused@example.com\n"),
                   req.getStatusMessage());
        assertTrue(req.getStatusMessage().contains("has been sent for following addresses: \ntext@example.com\n"),
                   req.getStatusMessage());
        String m = received(sMail, "text@example.com");
        assertTrue(m.startsWith("X-Rcpt-To: text@example.com\r\n"), m);
        assertTrue(m.contains("Plain text body"), m);
    }

    @Test
    public void refusesMissingMandatoryProperty() throws Exception
    {
        // Port, sender and recipients are all missing, so submit must throw before any connection.
        DeliveryRequest req = new DeliveryManager().createRequest("smtp_email");
        req.addProperty("HOST:String", "127.0.0.1");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/plain");
        assertThrows(MissingRequiredPropertyException.class, req::submit);
    }

    @Test
    public void sendsPdfOverSslWithAuth() throws Exception
    {
        Path pdf = sDir.resolve("report.pdf");
        Files.writeString(pdf, "%PDF-1.4\n%%EOF\n");
        DeliveryRequest req = request(sSslPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "pdf@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "application/pdf");
        req.addProperty("SMTP_CONTENT_FILENAME:String", "report.pdf");
        req.addProperty("SMTP_SECURE_CONNECTION:String", "ssl");
        req.addProperty("SMTP_SSL_TRUST:String", "127.0.0.1");
        req.addProperty("USERNAME:String", "alice");
        req.addProperty("PASSWORD:String", "secret");
        req.setDocument(pdf.toString());
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());
        String m = received(sSslMail, "pdf@example.com");
        assertTrue(m.contains("Content-Type: application/pdf; name=\"report.pdf\""), m);
        assertTrue(m.contains("%PDF-1.4"), m);

        req = request(sSslPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "pdf@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/plain");
        req.addProperty("SMTP_SECURE_CONNECTION:String", "ssl");
        req.addProperty("SMTP_SSL_TRUST:String", "127.0.0.1");
        req.addProperty("USERNAME:String", "alice");
        // A wrong password over SSL makes submit throw and leaves status 19.
        req.addProperty("PASSWORD:String", "wrong");
        req.setDocument(new ByteArrayInputStream("x".getBytes()));
        assertThrows(DeliveryException.class, req::submit);
        assertEquals(19, req.getStatus());
    }

    @Test
    public void signsAndEncrypts() throws Exception
    {
        Path p12 = sDir.resolve("signer.p12");
        // Creates a PKCS12 keystore with a signing key pair for the sender.
        run("keytool", "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=signer",
            "-validity", "1", "-storetype", "PKCS12", "-keystore", p12.toString(), "-storepass", "secret");
        DeliveryRequest req = request(sPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "smime@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/plain");
        req.addProperty("SMTP_SENDER_PKCS12_FILE:String", p12.toString());
        req.addProperty("SMTP_SENDER_PKCS12_PASSWORD:String", "secret");
        // The receiver certificate is the SSL server's, so key.pem can decrypt the message below.
        req.addProperty("SMTP_RECEIVER_CERTIFICATES_FILE:String", sDir.resolve("cert.pem").toString());
        req.setDocument(new ByteArrayInputStream("Secret figures".getBytes()));
        req.submit();
        assertEquals(0, req.getStatus(), req.getStatusMessage());

        String m = received(sMail, "smime@example.com");
        assertTrue(m.contains("application/pkcs7-mime; smime-type=enveloped-data"), m);
        Files.writeString(sDir.resolve("smime.eml"), m, StandardCharsets.ISO_8859_1);
        // Decrypting must give a multipart/signed message. -noverify skips the certificate chain
        // check, since the signer's certificate is self-signed, and still extracts the signed
        // content.
        run("openssl", "cms", "-decrypt", "-in", sDir.resolve("smime.eml").toString(),
            "-recip", sDir.resolve("cert.pem").toString(), "-inkey", sDir.resolve("key.pem").toString(),
            "-out", sDir.resolve("signed.eml").toString());
        assertTrue(Files.readString(sDir.resolve("signed.eml")).contains("multipart/signed"));
        run("openssl", "cms", "-verify", "-noverify", "-in", sDir.resolve("signed.eml").toString(),
            "-out", sDir.resolve("content.eml").toString());
        assertTrue(Files.readString(sDir.resolve("content.eml")).contains("Secret figures"));
    }

    @Test
    public void refusesUnknownEncryptionAlgorithm() throws Exception
    {
        // The count constant is passed as the algorithm, and the method must refuse it with
        // DeliveryException.
        assertThrows(DeliveryException.class, () -> SMIMEUtils.encryptData(SMIMEUtils.NUM_ENCRYPT_ALGOS,
            sDir.resolve("cert.pem").toString(), new MimeMultipart()));
    }

    @Test
    public void writesMessageAndMHTML() throws Exception
    {
        // writeEmailMessage writes the MIME message to the stream; no server is contacted,
        // although the request names a port.
        SMTPDeliveryRequestHandler handler = new SMTPDeliveryRequestHandler();
        DeliveryRequest req = request(sPort);
        req.addProperty("SMTP_TO_RECIPIENTS:String", "written@example.com");
        req.addProperty("SMTP_CONTENT_TYPE:String", "text/plain");
        req.setDocument(new ByteArrayInputStream("Written, not sent".getBytes()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        handler.writeEmailMessage(req, out);
        String m = out.toString("ISO-8859-1");
        assertTrue(m.contains("To: written@example.com"), m);
        assertTrue(m.contains("Written, not sent"), m);

        Path images = Files.createDirectories(sDir.resolve("images"));
        Files.write(images.resolve("logo.png"), new byte[] { 1, 2, 3 });
        Path html = sDir.resolve("mhtml.html");
        // The image URL starts with html-image-base-uri, so generateMHTML reads logo.png from
        // html-image-dir and embeds it as cid:1. Its bytes 1, 2, 3 encode in base64 as "AQID". The
        // image file is expected to be gone afterwards.
        Files.writeString(html, "<p>Logo</p><img src=\"http://reports/img/logo.png\">");
        Properties props = new Properties();
        props.setProperty("HTML_FILE", html.toString());
        props.setProperty("html-image-dir", images.toString());
        props.setProperty("html-image-base-uri", "http://reports/img/");
        props.setProperty("system-temp-dir", sDir.toString());
        // Empties the buffer so the MHTML checks see only the new output.
        out.reset();
        SMTPDeliveryRequestHandler.generateMHTML(props, out);
        m = out.toString("ISO-8859-1");
        assertTrue(m.contains("multipart/related"), m);
        assertTrue(m.contains("<p>Logo</p><img src=\"cid:1\">"), m);
        assertTrue(m.contains("Content-ID: <1>"), m);
        assertTrue(m.contains("AQID"), m);
        assertFalse(Files.exists(images.resolve("logo.png")));
    }

    @Test
    public void htmlAttachmentDeletesImagesAndEndsCleanly() throws Exception
    {
        Path image = sDir.resolve("dot.png");
        Files.write(image, new byte[] { 7 });
        Attachment att = new Attachment();
        // The HTML ends in the unfinished tag "<img a", which must come out unchanged followed by
        // CRLF. dot.png is embedded as cid:1, and the file is expected to be deleted.
        att.addHtmlAttachment(new ByteArrayInputStream("<img src=\"dot.png\"><i>x</i><img a".getBytes()), "a.html",
                              "text/html", sDir.toString(), new MimeBodyPart(), null, -1, "inline", true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        att.writeTo(out);
        String m = out.toString("ISO-8859-1");
        assertTrue(m.contains("<img src=\"cid:1\"><i>x</i><img a\r\n"), m);
        assertFalse(m.contains("\0"), m);
        assertFalse(Files.exists(image));
    }
}
