/*
 * Loopback stand-in for a Swift-style object storage service (v1 API), which
 * can not be had here: one account with one user, held in memory. GET
 * /auth/v1.0 with X-Auth-User and X-Auth-Key gives X-Auth-Token and
 * X-Storage-Url (the server's root); every other call needs the token.
 * GET / lists the containers, PUT /{c} makes one, GET /{c} lists its
 * objects, PUT /{c}/{o} stores an object (Content-Type, X-Delete-At and
 * X-Object-Meta-* are kept), GET /{c}/{o} returns it until its delete-at.
 */
package oracle.xdo.delivery.objectstorage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SwiftServer
{
  private HttpServer mServer;
  private String mUser, mPassword;
  private Set<String> mTokens = Collections.synchronizedSet(new HashSet<String>());
  /** Container name to object name to object. */
  private Map<String, Map<String, StoredObject>> mContainers =
    Collections.synchronizedMap(new TreeMap<String, Map<String, StoredObject>>());

  private static class StoredObject
  {
    byte[] data;
    Headers headers = new Headers();
  }

  /**
   * Starts the server on 127.0.0.1; port 0 takes a free port.
   */
  public SwiftServer(int port, String user, String password) throws IOException
  {
    mUser = user;
    mPassword = password;
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  public int getPort()
  {
    return mServer.getAddress().getPort();
  }

  public void stop()
  {
    mServer.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException
  {
    try
    {
      Headers in = ex.getRequestHeaders();
      String path = ex.getRequestURI().getPath();
      String method = ex.getRequestMethod();
      byte[] body = ex.getRequestBody().readAllBytes();
      if (path.equals("/auth/v1.0"))
      {
        if (!mUser.equals(in.getFirst("X-Auth-User")) || !mPassword.equals(in.getFirst("X-Auth-Key")))
        {
          reply(ex, 401, "Bad user or key");
          return;
        }
        String token = "AUTH_tk" + UUID.randomUUID().toString().replace("-", "");
        mTokens.add(token);
        ex.getResponseHeaders().set("X-Auth-Token", token);
        ex.getResponseHeaders().set("X-Storage-Url", "http://127.0.0.1:" + getPort());
        reply(ex, 200, "");
        return;
      }
      if (!mTokens.contains(in.getFirst("X-Auth-Token")))
      {
        reply(ex, 401, "Bad or missing token");
        return;
      }
      String[] p = path.substring(1).split("/", 2);
      Map<String, StoredObject> container = mContainers.get(p[0]);
      if (p[0].isEmpty())
      {
        reply(ex, 200, lines(mContainers));
      }
      else if (p.length == 1 && method.equals("PUT"))
      {
        reply(ex, mContainers.putIfAbsent(p[0], Collections.synchronizedMap(
          new TreeMap<String, StoredObject>())) == null ? 201 : 202, "");
      }
      else if (container == null)
      {
        reply(ex, 404, "No such container");
      }
      else if (p.length == 1)
      {
        reply(ex, 200, lines(container));
      }
      else if (method.equals("PUT"))
      {
        StoredObject o = new StoredObject();
        o.data = body;
        for (Map.Entry<String, java.util.List<String>> h : in.entrySet())
        {
          String name = h.getKey().toLowerCase();
          if (name.equals("content-type") || name.equals("x-delete-at") || name.startsWith("x-object-meta-"))
            o.headers.put(h.getKey(), h.getValue());
        }
        container.put(p[1], o);
        reply(ex, 201, "");
      }
      else
      {
        StoredObject o = container.get(p[1]);
        String deleteAt = o == null ? null : o.headers.getFirst("X-Delete-At");
        if (o == null || (deleteAt != null && Long.parseLong(deleteAt) * 1000 <= System.currentTimeMillis()))
        {
          reply(ex, 404, "No such object");
          return;
        }
        ex.getResponseHeaders().putAll(o.headers);
        ex.sendResponseHeaders(200, o.data.length == 0 ? -1 : o.data.length);
        ex.getResponseBody().write(o.data);
      }
    }
    catch (RuntimeException e)
    {
      reply(ex, 500, String.valueOf(e));
    }
    finally
    {
      ex.close();
    }
  }

  private static String lines(Map<String, ?> names)
  {
    StringBuilder sb = new StringBuilder();
    synchronized (names)
    {
      for (String name : names.keySet())
        sb.append(name).append('\n');
    }
    return sb.toString();
  }

  private static void reply(HttpExchange ex, int code, String text) throws IOException
  {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    ex.getResponseBody().write(b);
  }

  /**
   * Runs the server until killed: port [user [password]], by default
   * user "test" with password "test".
   */
  public static void main(String[] args) throws IOException
  {
    SwiftServer s = new SwiftServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "test",
                                    args.length > 2 ? args[2] : "test");
    System.out.println("Swift-style object storage stand-in on http://127.0.0.1:" + s.getPort());
  }
}
