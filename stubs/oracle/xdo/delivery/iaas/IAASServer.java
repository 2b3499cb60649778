/*
 * Loopback stand-in for the cloud object storage and identity services, written from the
 * callers in oracle.xdo.delivery.iaas: an HTTPS server on 127.0.0.1 (JDK HttpsServer, with a
 * self-signed certificate made at start) that checks each request's signature against the public
 * key registered for its key id and its date for an RFC 1123 date in GMT, keeps buckets, objects
 * and multipart uploads in memory, pages listings, serves byte ranges and objects stored with a
 * customer key (SSE-C), and serves compartments.
 */
package oracle.xdo.delivery.iaas;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.xdo.delivery.iaas.identity.datatypes.Compartment;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.CommitMultipartUploadDetails;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.CommitMultipartUploadPartDetails;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class IAASServer
{
  private static final char[] PASS = "changeit".toCharArray();

  private HttpsServer mServer;
  private KeyStore mTrustStore;
  private String mNamespace;
  private int mPageSize = 1000;
  private HashMap<String, PublicKey> mKeys = new HashMap<String, PublicKey>();
  /** bucket name to compartment id */
  private TreeMap<String, String> mBuckets = new TreeMap<String, String>();
  /** bucket name to its objects by name */
  private HashMap<String, TreeMap<String, Obj>> mObjects = new HashMap<String, TreeMap<String, Obj>>();
  private LinkedHashMap<String, Upload> mUploads = new LinkedHashMap<String, Upload>();
  private LinkedHashMap<String, Compartment> mCompartments = new LinkedHashMap<String, Compartment>();
  private Gson mGson = new Gson();
  private boolean mGatewayError;

  /** A stored object, or a part of an upload */
  private static class Obj
  {
    byte[] data;
    String etag = UUID.randomUUID().toString();
    String sseHash;
    /** content-type, content-language, content-encoding and opc-meta-* headers, lower case */
    TreeMap<String, String> headers = new TreeMap<String, String>();
  }

  private static class Upload
  {
    String bucket, object, timeCreated;
    Obj target = new Obj();
    TreeMap<Integer, Obj> parts = new TreeMap<Integer, Obj>();
  }

  /**
   * Starts the server on 127.0.0.1.
   * @param pPort the port, 0 for a free one
   * @param pNamespace the one namespace served
   */
  public IAASServer(int pPort, String pNamespace) throws Exception
  {
    mNamespace = pNamespace;
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    X500Name dn = new X500Name("CN=127.0.0.1");
    long now = System.currentTimeMillis();
    JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(dn, BigInteger.valueOf(now),
      new Date(now - 60000L), new Date(now + 86400000L * 365), dn, kp.getPublic());
    b.addExtension(Extension.subjectAlternativeName, false,
      new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
    X509Certificate cert = new JcaX509CertificateConverter()
      .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    ks.setKeyEntry("server", kp.getPrivate(), PASS, new Certificate[] { cert });
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, PASS);
    SSLContext ctx = SSLContext.getInstance("TLS");
    ctx.init(kmf.getKeyManagers(), null, null);
    mTrustStore = KeyStore.getInstance("PKCS12");
    mTrustStore.load(null, null);
    mTrustStore.setCertificateEntry("server", cert);

    mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
    mServer.setHttpsConfigurator(new HttpsConfigurator(ctx));
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  public int getPort()
  {
    return mServer.getAddress().getPort();
  }

  /** A trust store that holds the server's certificate */
  public KeyStore getTrustStore()
  {
    return mTrustStore;
  }

  public void stop()
  {
    mServer.stop(0);
  }

  /** The most entries a listing page holds; a smaller "limit" wins */
  public void setPageSize(int pSize)
  {
    mPageSize = pSize;
  }

  /** When on, every request gets a 502 with an HTML page, as from a gateway in front */
  public void setGatewayError(boolean pOn)
  {
    mGatewayError = pOn;
  }

  /** Registers the public key that verifies the signatures made under the key id */
  public synchronized void addKey(String pKeyId, PublicKey pKey)
  {
    mKeys.put(pKeyId, pKey);
  }

  public synchronized void addBucket(String pCompartmentId, String pName)
  {
    mBuckets.put(pName, pCompartmentId);
    mObjects.put(pName, new TreeMap<String, Obj>());
  }

  public synchronized void addCompartment(String pId, String pParentId, String pName, String pState)
  {
    Compartment c = new Compartment();
    c.id = pId;
    c.compartmentId = pParentId;
    c.name = pName;
    c.lifecycleState = pState;
    c.timeCreated = now();
    c.isAccessible = true;
    mCompartments.put(pId, c);
  }

  private synchronized void handle(HttpExchange x)
  {
    try
    {
      byte[] body = x.getRequestBody().readAllBytes();
      if (mGatewayError)
      {
        x.getResponseHeaders().set("Content-Type", "text/html");
        send(x, 502, "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        return;
      }
      if (!verify(x, body))
      {
        fail(x, 401, "NotAuthenticated", "The required information to complete authentication was not provided or was incorrect.");
        return;
      }
      String m = x.getRequestMethod();
      String[] p = x.getRequestURI().getRawPath().split("/", 7);
      Map<String, String> q = new HashMap<String, String>();
      String query = x.getRequestURI().getRawQuery();
      for (String kv : query == null ? new String[0] : query.split("&"))
        q.put(kv.substring(0, kv.indexOf('=')), decode(kv.substring(kv.indexOf('=') + 1)));

      if ("20160918".equals(seg(p, 1)) && "compartments".equals(seg(p, 2)))
      {
        if (seg(p, 3) != null)
        {
          Compartment c = mCompartments.get(decode(p[3]));
          if (c == null)
            fail(x, 404, "NotAuthorizedOrNotFound", "Compartment not found");
          else
            json(x, 200, c);
        }
        else
        {
          ArrayList<Compartment> list = new ArrayList<Compartment>();
          for (Compartment c : mCompartments.values())
            if (c.compartmentId != null && c.compartmentId.equals(q.get("compartmentId")))
              list.add(c);
          json(x, 200, page(x, list, q));
        }
        return;
      }
      if (!"n".equals(seg(p, 1)))
      {
        fail(x, 404, "NotFound", "Unknown resource");
        return;
      }
      if (seg(p, 2) == null)
      {
        json(x, 200, mNamespace);
        return;
      }
      if (!mNamespace.equals(decode(p[2])) || !"b".equals(seg(p, 3)))
      {
        fail(x, 404, "NamespaceNotFound", "Namespace not found");
        return;
      }
      if (seg(p, 4) == null)
      {
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, String> e : mBuckets.entrySet())
          if (e.getValue().equals(q.get("compartmentId")))
            list.add(Map.of("name", e.getKey(), "namespace", mNamespace, "compartmentId", e.getValue()));
        json(x, 200, page(x, list, q));
        return;
      }
      String bucket = decode(p[4]);
      TreeMap<String, Obj> objects = mObjects.get(bucket);
      if (objects == null)
      {
        fail(x, 404, "BucketNotFound", "Either the bucket does not exist or you are not authorized to access it");
        return;
      }
      String name = seg(p, 6) == null ? null : decode(p[6]);
      if ("o".equals(seg(p, 5)))
      {
        if (name == null)
          listObjects(x, objects, q);
        else if ("PUT".equals(m))
        {
          Obj o = new Obj();
          o.data = body;
          o.sseHash = sseHash(x);
          x.getRequestHeaders().forEach((k, v) -> {
            String h = k.toLowerCase();
            if (h.startsWith("opc-meta-") || h.equals("content-type") || h.equals("content-language")
                || h.equals("content-encoding"))
              o.headers.put(h, v.get(0));
          });
          objects.put(name, o);
          // Only the ETag is returned, not the content MD5 header that the live service adds to
          // its reply.
          x.getResponseHeaders().set("ETag", o.etag);
          send(x, 200, null);
        }
        else if (!objects.containsKey(name))
          fail(x, 404, "ObjectNotFound", "The object '" + name + "' does not exist in bucket '" + bucket + "'");
        else if ("DELETE".equals(m))
        {
          objects.remove(name);
          send(x, 204, null);
        }
        else
          getObject(x, objects.get(name));
      }
      else if ("u".equals(seg(p, 5)))
        upload(x, bucket, objects, name, q, body);
      else
        fail(x, 404, "NotFound", "Unknown resource");
    }
    catch (SSEException e)
    {
      fail(x, 400, "InvalidParameter", e.getMessage());
    }
    catch (Exception e)
    {
      fail(x, 500, "InternalServerError", String.valueOf(e));
    }
    finally
    {
      x.close();
    }
  }

  private void listObjects(HttpExchange x, TreeMap<String, Obj> pObjects, Map<String, String> q)
    throws Exception
  {
    String prefix = q.getOrDefault("prefix", "");
    String end = q.get("end");
    String delim = q.get("delimiter");
    int limit = Math.min(mPageSize, Integer.parseInt(q.getOrDefault("limit", "1000")));
    ArrayList<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
    LinkedHashSet<String> prefixes = new LinkedHashSet<String>();
    String next = null;
    for (Map.Entry<String, Obj> e : pObjects.tailMap(q.getOrDefault("start", ""), true).entrySet())
    {
      String name = e.getKey();
      if (end != null && name.compareTo(end) >= 0)
        break;
      if (!name.startsWith(prefix))
        continue;
      int i = delim == null ? -1 : name.indexOf(delim, prefix.length());
      String folded = i < 0 ? null : name.substring(0, i + delim.length());
      if (folded != null && prefixes.contains(folded))
        continue;
      if (objects.size() + prefixes.size() == limit)
      {
        next = name;
        break;
      }
      if (folded != null)
        prefixes.add(folded);
      else
        objects.add(Map.of("name", name, "size", e.getValue().data.length));
    }
    HashMap<String, Object> res = new HashMap<String, Object>();
    res.put("objects", objects);
    res.put("prefixes", prefixes);
    res.put("nextStartWith", next);
    json(x, 200, res);
  }

  private void getObject(HttpExchange x, Obj o) throws Exception
  {
    String hash = sseHash(x);
    if (o.sseHash == null ? hash != null : !o.sseHash.equals(hash))
      throw new SSEException("The object is not stored with the given customer key");
    o.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
    x.getResponseHeaders().set("ETag", o.etag);
    long len = o.data.length;
    if ("HEAD".equals(x.getRequestMethod()))
    {
      x.getResponseHeaders().set("Content-Length", Long.toString(len));
      send(x, 200, null);
      return;
    }
    String range = x.getRequestHeaders().getFirst("Range");
    if (range == null)
    {
      send(x, 200, o.data);
      return;
    }
    Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
    long a = -1, b = len - 1;
    if (m.matches() && !m.group(1).isEmpty())
    {
      a = Long.parseLong(m.group(1));
      if (!m.group(2).isEmpty())
        b = Math.min(b, Long.parseLong(m.group(2)));
    }
    else if (m.matches() && !m.group(2).isEmpty())
      a = Math.max(0, len - Long.parseLong(m.group(2)));
    if (a < 0 || a > b)
    {
      x.getResponseHeaders().set("Content-Range", "bytes */" + len);
      fail(x, 416, "InvalidRange", "The range " + range + " is not satisfiable");
      return;
    }
    x.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
    send(x, 206, Arrays.copyOfRange(o.data, (int) a, (int) b + 1));
  }

  /** The multipart upload calls under n/{ns}/b/{bucket}/u */
  private void upload(HttpExchange x, String pBucket, TreeMap<String, Obj> pObjects, String pName,
                      Map<String, String> q, byte[] pBody) throws Exception
  {
    String m = x.getRequestMethod();
    if (pName == null && "POST".equals(m))
    {
      Map<?, ?> req = mGson.fromJson(new String(pBody, StandardCharsets.UTF_8), Map.class);
      Upload u = new Upload();
      u.bucket = pBucket;
      u.object = (String) req.get("object");
      u.timeCreated = now();
      u.target.sseHash = sseHash(x);
      String[][] keys = { { "contentType", "content-type" }, { "contentLanguage", "content-language" },
                          { "contentEncoding", "content-encoding" } };
      for (String[] k : keys)
        if (req.get(k[0]) != null)
          u.target.headers.put(k[1], (String) req.get(k[0]));
      if (req.get("metadata") != null)
        ((Map<?, ?>) req.get("metadata")).forEach((k, v) -> u.target.headers.put((String) k, (String) v));
      String id = UUID.randomUUID().toString();
      mUploads.put(id, u);
      json(x, 200, Map.of("namespace", mNamespace, "bucket", pBucket, "object", u.object,
                          "uploadId", id, "timeCreated", u.timeCreated));
      return;
    }
    if (pName == null)
    {
      ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
      mUploads.forEach((id, u) -> {
        if (u.bucket.equals(pBucket))
          list.add(Map.of("namespace", mNamespace, "bucket", pBucket, "object", u.object,
                          "uploadId", id, "timeCreated", u.timeCreated));
      });
      json(x, 200, page(x, list, q));
      return;
    }
    Upload u = q.get("uploadId") == null ? null : mUploads.get(q.get("uploadId"));
    if (u == null || !u.bucket.equals(pBucket) || !u.object.equals(pName))
    {
      fail(x, 404, "NoSuchUpload", "The upload does not exist");
      return;
    }
    if ("PUT".equals(m))
    {
      String hash = sseHash(x);
      if (u.target.sseHash == null ? hash != null : !u.target.sseHash.equals(hash))
        throw new SSEException("The upload is not made with the given customer key");
      Obj part = new Obj();
      part.data = pBody;
      u.parts.put(Integer.valueOf(q.get("uploadPartNum")), part);
      x.getResponseHeaders().set("ETag", part.etag);
      send(x, 200, null);
    }
    else if ("GET".equals(m))
    {
      ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
      u.parts.forEach((n, part) -> list.add(Map.of("partNumber", n, "etag", part.etag, "size", part.data.length)));
      json(x, 200, page(x, list, q));
    }
    else if ("DELETE".equals(m))
    {
      mUploads.remove(q.get("uploadId"));
      send(x, 204, null);
    }
    else
    {
      CommitMultipartUploadDetails d = mGson.fromJson(new String(pBody, StandardCharsets.UTF_8),
                                                      CommitMultipartUploadDetails.class);
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      for (CommitMultipartUploadPartDetails pd : d.partsToCommit)
      {
        Obj part = u.parts.get(pd.partNum);
        if (part == null || !part.etag.equals(pd.etag))
        {
          fail(x, 400, "InvalidUploadPart", "Part " + pd.partNum + " was not uploaded with etag " + pd.etag);
          return;
        }
        data.write(part.data);
      }
      u.target.data = data.toByteArray();
      pObjects.put(pName, u.target);
      mUploads.remove(q.get("uploadId"));
      x.getResponseHeaders().set("ETag", u.target.etag);
      send(x, 200, null);
    }
  }

  /**
   * Checks the "Signature" authorization: the signing string is rebuilt from the received
   * headers it lists, the body from its SHA-256 header, and the signature from the key of its key
   * id.
   */
  private boolean verify(HttpExchange x, byte[] pBody) throws Exception
  {
    String auth = x.getRequestHeaders().getFirst("Authorization");
    if (auth == null || !auth.startsWith("Signature "))
      return false;
    // The service takes the Date only as an English RFC 1123 date in GMT
    String date = x.getRequestHeaders().getFirst("Date");
    try
    {
      // Only the format is checked, not how far the date is from the clock, whereas the live
      // service refuses a Date more than five minutes off.
      if (date == null || !date.endsWith(" GMT"))
        return false;
      DateTimeFormatter.RFC_1123_DATE_TIME.parse(date);
    }
    catch (DateTimeParseException e)
    {
      return false;
    }
    HashMap<String, String> f = new HashMap<String, String>();
    Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
    while (m.find())
      f.put(m.group(1), m.group(2));
    PublicKey key = mKeys.get(f.get("keyId"));
    if (key == null || f.get("headers") == null || f.get("signature") == null
        || !"rsa-sha256".equals(f.get("algorithm")))
      return false;
    List<String> names = Arrays.asList(f.get("headers").split(" "));
    if (!names.containsAll(List.of("date", "(request-target)", "host"))
        || ("POST".equals(x.getRequestMethod()) && !names.contains("x-content-sha256")))
      return false;
    StringBuffer s = new StringBuffer();
    for (String h : names)
    {
      String query = x.getRequestURI().getRawQuery();
      String v = !h.equals("(request-target)") ? x.getRequestHeaders().getFirst(h)
        : x.getRequestMethod().toLowerCase() + " " + x.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
      if (v == null)
        return false;
      s.append(s.length() > 0 ? "\n" : "").append(h).append(": ").append(v);
    }
    if (names.contains("x-content-sha256")
        && !sha256(pBody).equals(x.getRequestHeaders().getFirst("x-content-sha256")))
      return false;
    Signature sig = Signature.getInstance("SHA256withRSA");
    sig.initVerify(key);
    sig.update(s.toString().getBytes(StandardCharsets.UTF_8));
    return sig.verify(Base64.getDecoder().decode(f.get("signature")));
  }

  /**
   * Returns the SHA-256 of the customer key that the request sends, null if it sends none.
   * @throws SSEException if the key, its algorithm or its hash is not right
   */
  private static String sseHash(HttpExchange x) throws Exception
  {
    String alg = x.getRequestHeaders().getFirst("opc-sse-customer-algorithm");
    String key = x.getRequestHeaders().getFirst("opc-sse-customer-key");
    String hash = x.getRequestHeaders().getFirst("opc-sse-customer-key-sha256");
    if (alg == null && key == null && hash == null)
      return null;
    if (!"AES256".equals(alg) || key == null || Base64.getDecoder().decode(key).length != 32
        || !sha256(Base64.getDecoder().decode(key)).equals(hash))
      throw new SSEException("Invalid customer key headers");
    return hash;
  }

  private static class SSEException extends Exception
  {
    SSEException(String pMessage)
    {
      super(pMessage);
    }
  }

  /** One page of the list, from the "page" index on, with the next index in "opc-next-page" */
  private <T> List<T> page(HttpExchange x, List<T> pAll, Map<String, String> q)
  {
    // The next-page value is a plain index into the list, where the live service sends a token
    // that clients must treat as opaque; a client that hands it back unchanged works with both.
    int from = Integer.parseInt(q.getOrDefault("page", "0"));
    int to = Math.min(pAll.size(), from + Math.min(mPageSize, Integer.parseInt(q.getOrDefault("limit", "1000"))));
    if (to < pAll.size())
      x.getResponseHeaders().set("opc-next-page", Integer.toString(to));
    return pAll.subList(from, to);
  }

  private void json(HttpExchange x, int pCode, Object pValue) throws Exception
  {
    x.getResponseHeaders().set("Content-Type", "application/json");
    send(x, pCode, mGson.toJson(pValue).getBytes(StandardCharsets.UTF_8));
  }

  private void fail(HttpExchange x, int pCode, String pError, String pMessage)
  {
    try
    {
      json(x, pCode, Map.of("code", pError, "message", pMessage));
    }
    catch (Exception e)
    {
      // the client is gone
    }
  }

  private static void send(HttpExchange x, int pCode, byte[] pBody) throws Exception
  {
    boolean none = pBody == null || pBody.length == 0 || "HEAD".equals(x.getRequestMethod());
    x.sendResponseHeaders(pCode, none ? -1 : pBody.length);
    if (!none)
      x.getResponseBody().write(pBody);
  }

  private static String seg(String[] p, int i)
  {
    return i < p.length && !p[i].isEmpty() ? p[i] : null;
  }

  private static String decode(String s)
  {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  private static String sha256(byte[] pData) throws Exception
  {
    return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(pData));
  }

  private static String now()
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  /**
   * Serves until killed: port trustStore.p12 keyId publicKey.pem namespace compartmentId
   * [bucket...]. The trust store (password "changeit") holds the certificate made at start; the
   * key id is "tenancy/user/fingerprint"; the compartment is an active root that holds the
   * buckets.
   */
  public static void main(String[] args) throws Exception
  {
    IAASServer s = new IAASServer(Integer.parseInt(args[0]), args[4]);
    try (OutputStream out = new FileOutputStream(args[1]))
    {
      s.getTrustStore().store(out, PASS);
    }
    try (PEMParser pem = new PEMParser(new FileReader(args[3])))
    {
      s.addKey(args[2], new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) pem.readObject()));
    }
    s.addCompartment(args[5], null, args[5], "ACTIVE");
    for (int i = 6; i < args.length; i++)
      s.addBucket(args[5], args[i]);
    System.out.println("Serving https://127.0.0.1:" + s.getPort() + "/");
  }
}
