package oracle.xdo.delivery.iaas;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;

/**
 * The stand-in on a free loopback port with a registered RSA key, and the JVM's HTTPS
 * connections trusting its certificate until close(). The key is at hand as a
 * passphrase-protected PKCS#1 file and as plain PKCS#8 PEM text.
 */
public class IAASFixture
{
    public static final String TENANCY = "tenancy1", USER = "user1", FINGERPRINT = "11:22:33";
    public static final String NAMESPACE = "ns1", PASSPHRASE = "secret";

    public IAASServer server;
    public String url;
    public String keyFile;
    public String keyData;
    private SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public IAASFixture() throws Exception
    {
        server = new IAASServer(0, NAMESPACE);
        server.setPageSize(2);
        url = "https://127.0.0.1:" + server.getPort() + "/";
        KeyPair kp = newKeyPair();
        server.addKey(TENANCY + "/" + USER + "/" + FINGERPRINT, kp.getPublic());
        keyData = pkcs8(kp);
        Files.createDirectories(Paths.get("target"));
        Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "iaas-test");
        StringWriter w = new StringWriter();
        try (JcaPEMWriter pem = new JcaPEMWriter(w))
        {
            pem.writeObject(kp.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").setProvider(new BouncyCastleProvider()).build(PASSPHRASE.toCharArray()));
        }
        keyFile = Files.writeString(dir.resolve("key.pem"), w.toString()).toString();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(server.getTrustStore());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    public static KeyPair newKeyPair() throws Exception
    {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    public static String pkcs8(KeyPair pKeys)
    {
        return "-----BEGIN PRIVATE KEY-----\n"
            + Base64.getMimeEncoder().encodeToString(pKeys.getPrivate().getEncoded())
            + "\n-----END PRIVATE KEY-----\n";
    }

    public void close()
    {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
    }
}
