/*
 * Loopback stand-in for the document cloud service's REST API, which can not
 * be had here: one user (Basic authentication), folders and files held in
 * memory, the root folder's id is "self".
 * GET /documents/api/1.1/folders/items and /documents/api/1.1/folders/{id}/items
 * list a folder as {"items":[{"type","id","name",...}]}, by name; POST
 * /documents/api/1.1/files/data takes a multipart/form-data upload (also
 * chunked) of "jsonInputParameters" ({"parentID":...}) and "primaryFile",
 * and answers 201 with the new file's JSON.
 */
package oracle.xdo.delivery.odcs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ODCSServer
{
  private static final String API = "/documents/api/1.1/";

  private HttpServer mServer;
  private String mAuth;
  private Gson mGson = new Gson();
  /** Item id to item: a map of "type", "id", "name", "parentID" (and "size" of files). */
  private Map<String, Map<String, String>> mItems = new LinkedHashMap<String, Map<String, String>>();
  /** File id to content. */
  private Map<String, byte[]> mData = new LinkedHashMap<String, byte[]>();

  /**
   * Starts the server on 127.0.0.1; port 0 takes a free port.
   */
  public ODCSServer(int port, String user, String password) throws IOException
  {
    mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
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

  /**
   * Makes a folder in the folder parentId ("self" for the root); returns its id.
   */
  public synchronized String addFolder(String parentId, String name)
  {
    return add("folder", name, parentId).get("id");
  }

  /**
   * Returns the content of an uploaded file, or null.
   */
  public synchronized byte[] getFileData(String id)
  {
    return mData.get(id);
  }

  private Map<String, String> add(String type, String name, String parentId)
  {
    Map<String, String> item = new LinkedHashMap<String, String>();
    item.put("type", type);
    item.put("id", (type.equals("folder") ? "F" : "D") + (mItems.size() + 1));
    item.put("name", name);
    item.put("parentID", parentId);
    mItems.put(item.get("id"), item);
    return item;
  }

  private boolean isFolder(String id)
  {
    return "self".equals(id) || (mItems.containsKey(id) && "folder".equals(mItems.get(id).get("type")));
  }

  private synchronized void handle(HttpExchange ex) throws IOException
  {
    try
    {
      String path = ex.getRequestURI().getPath();
      byte[] body = ex.getRequestBody().readAllBytes();
      Matcher list = Pattern.compile(API + "folders/(?:([^/]+)/)?items").matcher(path);
      if (!mAuth.equals(ex.getRequestHeaders().getFirst("Authorization")))
        reply(ex, 401, error("Bad user name or password"));
      else if (ex.getRequestMethod().equals("GET") && list.matches())
      {
        String folder = list.group(1) == null ? "self" : list.group(1);
        if (!isFolder(folder))
        {
          reply(ex, 404, error("No such folder: " + folder));
          return;
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, String> item : mItems.values())
        {
          if (folder.equals(item.get("parentID")))
            items.add(item);
        }
        items.sort(Comparator.comparing((Map<String, String> m) -> m.get("name")));
        reply(ex, 200, mGson.toJson(Map.of("items", items)));
      }
      else if (ex.getRequestMethod().equals("POST") && path.equals(API + "files/data"))
      {
        upload(ex, body);
      }
      else
        reply(ex, 404, error("No such resource: " + path));
    }
    catch (RuntimeException e)
    {
      reply(ex, 500, error(String.valueOf(e)));
    }
    finally
    {
      ex.close();
    }
  }

  /**
   * Reads the multipart body: each part is its headers, a blank line and the
   * content, up to the CRLF before the next boundary.
   */
  private void upload(HttpExchange ex, byte[] body) throws IOException
  {
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(
      String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
    if (!b.find())
    {
      reply(ex, 400, error("Not a multipart/form-data body"));
      return;
    }
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String parentId = null, fileName = null;
    byte[] data = null;
    for (String part : text.split(Pattern.quote("--" + b.group(1))))
    {
      int end = part.indexOf("\r\n\r\n");
      if (!part.startsWith("\r\n") || end < 0 || !part.endsWith("\r\n"))
        continue;
      String head = part.substring(0, end);
      String content = part.substring(end + 4, part.length() - 2);
      Matcher name = Pattern.compile("(?i)\\sname=\"([^\"]*)\"").matcher(head);
      Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
      if (!name.find())
        continue;
      if (name.group(1).equals("jsonInputParameters"))
        parentId = mGson.fromJson(content, JsonObject.class).get("parentID").getAsString();
      else if (name.group(1).equals("primaryFile") && file.find())
      {
        fileName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        data = content.getBytes(StandardCharsets.ISO_8859_1);
      }
    }
    if (parentId == null || data == null)
      reply(ex, 400, error("jsonInputParameters and primaryFile are required"));
    else if (!isFolder(parentId))
      reply(ex, 404, error("No such folder: " + parentId));
    else
    {
      Map<String, String> item = add("file", fileName, parentId);
      item.put("size", String.valueOf(data.length));
      mData.put(item.get("id"), data);
      reply(ex, 201, mGson.toJson(item));
    }
  }

  private String error(String message)
  {
    return mGson.toJson(Map.of("errorMessage", message));
  }

  private static void reply(HttpExchange ex, int code, String json) throws IOException
  {
    byte[] b = json.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(code, b.length);
    ex.getResponseBody().write(b);
  }

  /**
   * Runs the server until killed: port [user [password [folder...]]], by
   * default user "test" with password "test"; the folders are made at the
   * root.
   */
  public static void main(String[] args) throws IOException
  {
    ODCSServer s = new ODCSServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "test",
                                  args.length > 2 ? args[2] : "test");
    for (int i = 3; i < args.length; i++)
      System.out.println("folder " + args[i] + ": " + s.addFolder("self", args[i]));
    System.out.println("Document cloud stand-in on http://127.0.0.1:" + s.getPort());
  }
}
