/*
 * Tests delivery to a container-based object storage server that authenticates with tokens, using
 * a local SwiftServer with one account. Before all tests, the channel's own
 * ObjectStorageAuthClient fetches a token, which is used to create the container "reports" with a
 * PUT. The tests check that the connection test stores a token, that an upload carries its
 * delete-at time, metadata and content type when fetched back with GET, and the status each
 * refusal leaves on the request.
 */
package oracle.xdo.delivery.objectstorage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

import com.sun.net.httpserver.HttpServer;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPDeliveryRequest;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Swift-style object storage delivery against the loopback stand-in
 * (stubs/), which holds the container "reports".
 */
public class ObjectStorageDeliveryRequestHandlerTest
{
  private static SwiftServer sServer;

  @BeforeAll
  public static void start() throws Exception
  {
    // Port 0 lets the server choose a free port; url() reads it back through getPort.
    sServer = new SwiftServer(0, "alice", "secret");
    DeliveryRequest req = request("secret");
    HTTPRequest put = new HTTPRequest(url() + "/reports", "PUT");
    // The cast is needed because the auth client takes the specific request type.
    put.addRequestProperty("X-Auth-Token", new ObjectStorageAuthClient((ObjectStorageDeliveryRequest)req).authenticate());
    put.setBody(new ByteArrayInputStream(new byte[0]));
    // 201 means the container was created; every later upload depends on it.
    assertEquals(201, new HTTPClient().submitRequest(put).getStatusCode());
  }

  @AfterAll
  public static void stop()
  {
    sServer.stop();
  }

  private static String url()
  {
    return "http://127.0.0.1:" + sServer.getPort();
  }

  /**
   * Builds the request every test starts from. The directory "/2024/q1/" and the filename with a
   * space mean the object lands at reports/2024/q1/sales%20report.pdf: the leading slash is
   * dropped and the space is percent-encoded.
   */
  private static DeliveryRequest request(String pPassword) throws DeliveryException
  {
    DeliveryRequest req = new DeliveryManager().createRequest("objectstorage");
    req.addProperty("URI:String", url() + "/");
    req.addProperty("USERNAME:String", "alice");
    req.addProperty("PASSWORD:String", pPassword);
    req.addProperty("OSC_CONTAINER:String", "reports");
    req.addProperty("OSC_REMOTE_DIRECTORY:String", "/2024/q1/");
    req.addProperty("OSC_REMOTE_FILENAME:String", "sales report.pdf");
    return req;
  }

  @Test
  public void testConnectionListsContainers() throws Exception
  {
    ObjectStorageDeliveryRequest req = (ObjectStorageDeliveryRequest)request("secret");
    assertTrue(req.testConnection());
    // A successful connection test leaves the token it obtained on the request.
    assertNotNull(req.getProperty("OSC_AUTH_TOKEN:String"));
  }

  @Test
  public void submitUploadsWithDeleteAtAndMetadata() throws Exception
  {
    byte[] data = new byte[100000];
    new Random(7).nextBytes(data);
    DeliveryRequest req = request("secret");
    // One hour ahead. The server returns X-Delete-At in whole seconds, so the expected value below
    // divides the milliseconds by 1000.
    Date deleteAt = new Date(System.currentTimeMillis() + 3600000L);
    Hashtable<String, String> meta = new Hashtable<String, String>();
    meta.put("Author", "alice");
    req.addProperty("OSC_DELETE_AT:Date", deleteAt);
    req.addProperty("OSC_OBJECT_METADATA:Hashtable", meta);
    req.addProperty("CONTENT_TYPE:String", "application/pdf");
    // A stream of unknown length goes chunked.
    req.setDocument(new ByteArrayInputStream(data));
    req.submit();
    assertEquals(0, req.getStatus());
    // Reuses the token that submit left on the request to read the object straight from the
    // server.
    String token = req.getStringProperty("OSC_AUTH_TOKEN:String");
    assertNotNull(token);

    HTTPRequest get = new HTTPRequest(url() + "/reports/2024/q1/sales%20report.pdf", "GET");
    get.addRequestProperty("X-Auth-Token", token);
    HTTPResponse res = new HTTPClient().submitRequest(get);
    assertEquals(200, res.getStatusCode());
    assertArrayEquals(data, res.getBody());
    assertEquals("application/pdf", res.getHeaderProperty("Content-Type"));
    assertEquals(String.valueOf(deleteAt.getTime() / 1000), res.getHeaderProperty("X-Delete-At"));
    assertEquals("alice", res.getHeaderProperty("X-Object-Meta-Author"));
  }

  @Test
  public void refusalsSetTheStatus() throws Exception
  {
    // bad credentials, and a token that the server does not know
    DeliveryRequest req = request("wrong");
    req.setDocument(new ByteArrayInputStream(new byte[1]));
    assertThrows(UnauthorizedException.class, req::submit);
    assertEquals(17, req.getStatus());
    req = request("secret");
    // The password is correct, but a preset token the server does not know still ends in
    // UnauthorizedException and status 17.
    req.addProperty("OSC_AUTH_TOKEN:String", "AUTH_tkstale");
    req.setDocument(new ByteArrayInputStream(new byte[1]));
    assertThrows(UnauthorizedException.class, req::submit);
    assertEquals(17, req.getStatus());

    // no such container
    req = request("secret");
    req.addProperty("OSC_CONTAINER:String", "missing");
    req.setDocument(new ByteArrayInputStream(new byte[1]));
    // The exception carries the HTTP code 404, while the request records status 16.
    assertEquals(404, assertThrows(ObjectStorageException.class, req::submit).getStatusCode());
    assertEquals(16, req.getStatus());

    // a failing server
    HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Answers every path with 503 and no body; -1 tells HttpServer that no body follows.
    failing.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
    failing.start();
    try
    {
      req = request("secret");
      req.addProperty("URI:String", "http://127.0.0.1:" + failing.getAddress().getPort());
      // A token is preset here, as in the stale-token case above.
      req.addProperty("OSC_AUTH_TOKEN:String", "AUTH_tkany");
      req.setDocument(new ByteArrayInputStream(new byte[1]));
      assertThrows(ObjectStorageException.class, req::submit);
      // A 503 from the server leaves status 12, unlike the 404 case above.
      assertEquals(12, req.getStatus());
    }
    finally
    {
      // Stopped in finally so the server thread and port are released even when an assertion
      // fails.
      failing.stop(0);
    }

    // a request of another channel
    HTTPDeliveryRequest other = new HTTPDeliveryRequest();
    assertThrows(DeliveryException.class, () -> new ObjectStorageDeliveryRequestHandler().submitRequest(other));
    // The handler refuses a request of another channel and records status 19 on it.
    assertEquals(19, other.getStatus());
  }
}
