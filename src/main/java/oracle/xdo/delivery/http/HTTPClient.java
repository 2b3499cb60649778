/*
 * Sends HTTP requests through HttpURLConnection, keeping one connection at a time in mConn and its
 * body stream in mOut. open sets up the connection and body stream, and readResponse closes that
 * stream, reads the status and collects the reply. On the streaming path the caller calls
 * openRequest, writes the body, then calls submitRequest() and closeRequest; on the one-call path
 * the client copies the request's body stream itself. Neither path disconnects, only closeRequest
 * does. A static helper opens raw CONNECT tunnels through a proxy, answering basic auth or a
 * single digest challenge.
 */
package oracle.xdo.delivery.http;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Sends {@link HTTPRequest}s. A request is sent either in one call,
 * {@link #submitRequest(HTTPRequest)}, or streamed: {@link #openRequest}
 * gives the stream to write the body to, {@link #submitRequest()} reads the
 * reply, and {@link #closeRequest()} ends the connection. Error statuses are
 * returned, not thrown.
 */
public class HTTPClient
{
    /**
     * Used only as the last argument of DeliveryUtil.log; may be null.
     */
    private Hashtable mProps;
    /**
     * Set by open, read by readResponse and cleared by closeRequest, so submitRequest() needs a
     * preceding openRequest on the same client.
     */
    private HttpURLConnection mConn;
    private OutputStream mOut;

    public HTTPClient()
    {
        this(null);
    }

    /**
     * @param pProps the delivery request's properties, passed on to the log
     */
    public HTTPClient(Hashtable pProps)
    {
        mProps = pProps;
    }

    /**
     * Connects and returns the stream to write the request body to. The body
     * of a GET or HEAD request is dropped.
     */
    public OutputStream openRequest(HTTPRequest pRequest) throws DeliveryException
    {
        // For GET and HEAD mOut is the null output stream, so whatever the caller writes is
        // discarded.
        open(pRequest, hasBody(pRequest));
        return mOut;
    }

    /**
     * Ends the body written to the stream of {@link #openRequest} and reads
     * the reply.
     */
    public HTTPResponse submitRequest() throws DeliveryException
    {
        return readResponse(null);
    }

    /**
     * Sends the request with its body, if it has one, and reads the reply.
     * The body stream is not closed.
     */
    public HTTPResponse submitRequest(HTTPRequest pRequest) throws DeliveryException
    {
        return submitRequest(pRequest, null);
    }

    /**
     * As {@link #submitRequest(HTTPRequest)}, but the body of a 2xx reply is
     * written to the given stream.
     */
    public HTTPResponse submitRequest(HTTPRequest pRequest, OutputStream pOut)
        throws DeliveryException
    {
        // With no body stream, or for GET or HEAD, the connection is opened without output and
        // nothing is copied.
        boolean withBody = pRequest.mBody != null && hasBody(pRequest);
        open(pRequest, withBody);
        try
        {
            if (withBody)
                DeliveryUtil.readWrite(pRequest.mBody, mOut);
        }
        catch (IOException e)
        {
            throw new DeliveryException(e);
        }
        return readResponse(pOut);
    }

    /**
     * Ends the connection of the last request.
     */
    public void closeRequest()
    {
        // The null check lets closeRequest be called again, or before any request.
        if (mConn != null)
            mConn.disconnect();
        mConn = null;
        mOut = null;
    }

    /**
     * Opens a socket to the host through an HTTP proxy's CONNECT tunnel.
     * @param pProxyAuthType "basic", "digest" or null for none
     */
    public static Socket makeProxyConnection(String pHost, int pPort,
                                             String pProxyHost, int pProxyPort,
                                             String pProxyAuthType,
                                             String pProxyUser, String pProxyPassword)
        throws IOException
    {
        String target = pHost + ":" + pPort;
        // Only basic credentials can be sent up front; digest needs the proxy's nonce, so a digest
        // first try goes out without a Proxy-Authorization line.
        String auth = "basic".equalsIgnoreCase(pProxyAuthType) ? basic(pProxyUser, pProxyPassword) : null;
        for (int tries = 0; ; tries++)
        {
            // Each try opens a fresh socket; a refused one is closed before the next try.
            Socket s = new Socket(pProxyHost, pProxyPort);
            OutputStream out = s.getOutputStream();
            out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n"
                       + (auth == null ? "" : "Proxy-Authorization: " + auth + "\r\n")
                       + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            // The head is read byte by byte so that nothing of the tunnel is taken.
            InputStream in = s.getInputStream();
            String status = readLine(in);
            String challenge = null;
            // Header lines are read until the blank line that ends the head, with readLine having
            // dropped each CR.
            for (String line = readLine(in); line.length() > 0; line = readLine(in))
            {
                // 19 is the length of "Proxy-Authenticate:"; only Digest challenges are kept, and
                // a later one replaces an earlier one.
                if (line.regionMatches(true, 0, "Proxy-Authenticate:", 0, 19)
                    && line.substring(19).trim().regionMatches(true, 0, "Digest ", 0, 7))
                    challenge = line.substring(19).trim();
            }
            String[] parts = status.split(" ");
            // For "HTTP/1.1 200 Connection established" parts[1] is "200", and the socket is
            // returned positioned just after the head.
            if (parts.length > 1 && "200".equals(parts[1]))
                return s;
            s.close();
            // A retry happens only on the first try, for a 407 status, digest auth type and a
            // Digest challenge, so at most two connections are made; any other status throws with
            // the status line.
            if (tries > 0 || challenge == null || !"digest".equalsIgnoreCase(pProxyAuthType)
                || !(parts.length > 1 && "407".equals(parts[1])))
                throw new IOException("Proxy connection to " + target + " failed: " + status);
            // For CONNECT the digest uri is the host:port target, e.g. "example.org:443".
            auth = digest(challenge, "CONNECT", target, pProxyUser, pProxyPassword);
        }
    }

    private static boolean hasBody(HTTPRequest pRequest)
    {
        // The comparison is case-sensitive, so "get" counts as having a body.
        return !"GET".equals(pRequest.mMethod) && !"HEAD".equals(pRequest.mMethod);
    }

    private void open(final HTTPRequest pRequest, boolean pWithBody) throws DeliveryException
    {
        DeliveryUtil.log(this, "open(): " + pRequest.mMethod + " " + pRequest.mUrl, 1, mProps);
        try
        {
            // Proxy.NO_PROXY keeps the JVM's proxy selector out when the request names no proxy.
            mConn = (HttpURLConnection) new URL(pRequest.mUrl).openConnection(
                pRequest.mProxy == null ? Proxy.NO_PROXY : pRequest.mProxy);
            // The CA file replaces the default trust store only when the SSL flag is on and the
            // URL gives an HTTPS connection.
            if (pRequest.mUseSSL && pRequest.mCACertFile != null && mConn instanceof HttpsURLConnection)
            {
                ((HttpsURLConnection) mConn).setSSLSocketFactory(
                    getSSLContext(pRequest.mCACertFile).getSocketFactory());
            }
            mConn.setRequestMethod(pRequest.mMethod);
            mConn.setUseCaches(false);
            // A timeout of 0 or less leaves the connection's defaults.
            if (pRequest.mTimeout > 0)
            {
                mConn.setConnectTimeout(pRequest.mTimeout);
                mConn.setReadTimeout(pRequest.mTimeout);
            }
            if (pRequest.mContentType != null)
                mConn.setRequestProperty("Content-Type", pRequest.mContentType);
            // These are set after Content-Type, so a custom Content-Type replaces it, and the
            // Authorization headers below in turn replace custom ones of the same name.
            for (Map.Entry<String, String> e : pRequest.mRequestProperties.entrySet())
                mConn.setRequestProperty(e.getKey(), e.getValue());
            if (pRequest.mBasicUser != null)
                mConn.setRequestProperty("Authorization",
                    basic(pRequest.mBasicUser, pRequest.mBasicPassword));
            if (pRequest.mProxyBasicUser != null)
                mConn.setRequestProperty("Proxy-Authorization",
                    basic(pRequest.mProxyBasicUser, pRequest.mProxyBasicPassword));
            boolean digest = pRequest.mDigestUser != null || pRequest.mProxyDigestUser != null;
            if (digest)
            {
                mConn.setAuthenticator(new Authenticator()
                {
                    // Each side is answered once, so a wrong password ends in its 401 or 407.
                    private boolean mServerAsked, mProxyAsked;

                    protected PasswordAuthentication getPasswordAuthentication()
                    {
                        boolean proxy = getRequestorType() == RequestorType.PROXY;
                        String user = proxy ? pRequest.mProxyDigestUser : pRequest.mDigestUser;
                        String pwd = proxy ? pRequest.mProxyDigestPassword : pRequest.mDigestPassword;
                        if (user == null || (proxy ? mProxyAsked : mServerAsked))
                            return null;
                        mProxyAsked |= proxy;
                        mServerAsked |= !proxy;
                        return new PasswordAuthentication(user, pwd == null ? new char[0] : pwd.toCharArray());
                    }
                });
            }
            // A default that discards writes lets readResponse close mOut on every path.
            mOut = OutputStream.nullOutputStream();
            if (pWithBody)
            {
                mConn.setDoOutput(true);
                // Only a buffered body can be sent again to answer a digest challenge.
                if (!pRequest.mIsBuffered && !digest)
                {
                    // Chunked mode is used when asked for or when the length is unknown (-1); a
                    // length of 1024 uses fixed mode, in which HttpURLConnection rejects writing a
                    // different number of bytes.
                    if (pRequest.mIsChunked || pRequest.mContentLength < 0)
                        mConn.setChunkedStreamingMode(0);
                    else
                        mConn.setFixedLengthStreamingMode(pRequest.mContentLength);
                }
                // Comes after the streaming mode settings, which the connection no longer accepts
                // once the output stream is obtained.
                mOut = mConn.getOutputStream();
            }
        }
        catch (Exception e)
        {
            throw new DeliveryException(e);
        }
    }

    private HTTPResponse readResponse(OutputStream pOut) throws DeliveryException
    {
        try
        {
            // Closing the body stream ends the body: the last chunk or the fixed length is
            // completed, or in buffered mode the body is sent with the request.
            mOut.close();
            int code = mConn.getResponseCode();
            // Null when there is no body, or when a streamed request met an authentication
            // challenge, which ends its connection.
            InputStream in = code >= 400 ? mConn.getErrorStream() : mConn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null)
            {
                // Only a 2xx reply goes to the caller's stream; e.g. a 200 with pOut leaves body
                // empty, while a 302 or 404 keeps its bytes in body.
                DeliveryUtil.readWrite(in, pOut != null && code < 300 ? pOut : body);
                in.close();
            }
            DeliveryUtil.log(this, "readResponse(): " + code + " " + mConn.getResponseMessage(), 1, mProps);
            // The connection stays open here; closeRequest ends it.
            return new HTTPResponse(code, mConn.getResponseMessage(), mConn.getHeaderFields(),
                                    body.toByteArray());
        }
        catch (IOException e)
        {
            throw new DeliveryException(e);
        }
    }

    private static String basic(String pUser, String pPassword)
    {
        // A null password is sent as empty, so user "a" encodes "a:".
        return "Basic " + Base64Util.encode((pUser + ":" + (pPassword == null ? "" : pPassword))
                                            .getBytes(StandardCharsets.UTF_8), false, false);
    }

    /**
     * Answers a digest challenge (MD5, with qop "auth" when offered).
     */
    private static String digest(String pChallenge, String pMethod, String pUri,
                                 String pUser, String pPassword) throws IOException
    {
        Hashtable<String, String> c = new Hashtable<String, String>();
        // substring(7) drops "Digest "; each name=value pair is captured quoted or bare, so
        // realm="r", nonce=abc gives realm r and nonce abc.
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s,]+))").matcher(pChallenge.substring(7));
        while (m.find())
            c.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        // A missing realm or nonce is hashed as an empty string.
        String realm = c.getOrDefault("realm", "");
        String nonce = c.getOrDefault("nonce", "");
        String ha1 = md5(pUser + ":" + realm + ":" + (pPassword == null ? "" : pPassword));
        String ha2 = md5(pMethod + ":" + pUri);
        StringBuffer sb = new StringBuffer("Digest username=\"").append(pUser)
            .append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
            .append("\", uri=\"").append(pUri).append('"');
        // The nonce count is fixed at 00000001 because each nonce is answered only once.
        if (c.containsKey("qop") && c.get("qop").contains("auth"))
        {
            byte[] rnd = new byte[8];
            new SecureRandom().nextBytes(rnd);
            String cnonce = Hex.dump(rnd);
            sb.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append("\", response=\"")
              .append(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2)).append('"');
        }
        else
        {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        // An opaque value from the challenge is echoed back unchanged.
        if (c.containsKey("opaque"))
            sb.append(", opaque=\"").append(c.get("opaque")).append('"');
        return sb.toString();
    }

    private static String md5(String pText) throws IOException
    {
        try
        {
            return Hex.dump(MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8)));
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            // The missing-algorithm error becomes an IOException, so digest and
            // makeProxyConnection declare only IOException.
            throw new IOException(e);
        }
    }

    private static String readLine(InputStream pIn) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        // Each byte becomes one char, so the head is read as ISO-8859-1, matching how the CONNECT
        // line is written.
        while ((c = pIn.read()) != -1 && c != '\n')
        {
            if (c != '\r')
                sb.append((char) c);
        }
        // End of stream before any byte throws, while a partial line cut off by end of stream is
        // still returned.
        if (c == -1 && sb.length() == 0)
            throw new IOException("Proxy closed the connection");
        return sb.toString();
    }

    /**
     * A TLS context that trusts the certificates in the file.
     */
    private static SSLContext getSSLContext(String pCACertFile) throws Exception
    {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // The store starts empty, so only the file's certificates are trusted, not the default
        // CAs.
        ks.load(null, null);
        try (InputStream in = new FileInputStream(pCACertFile))
        {
            int i = 0;
            // Aliases run ca0, ca1 and so on, one per certificate in the file.
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in))
                ks.setCertificateEntry("ca" + i++, cert);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers give no client certificate, and a null random source selects the
        // default.
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }
}
