/*
 * Sends HTTP requests to the account's storage URL, each carrying the request's token
 * (OSC_AUTH_TOKEN:String), and turns any reply outside 2xx into an exception. uploadObject and
 * listContainers build a request with createRequest and send it through submit, which opens a new
 * HTTPClient for that one request and closes it even when check throws. check is static so that
 * ObjectStorageAuthClient runs its token reply through the same status rules.
 */
package oracle.xdo.delivery.objectstorage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;

/**
 * Calls the storage URL (URI:String) of a Swift-style object storage account
 * with the request's token (OSC_AUTH_TOKEN:String).
 */
public class ObjectStorageClient
{
  private ObjectStorageDeliveryRequest mRequest;

  public ObjectStorageClient(ObjectStorageDeliveryRequest pRequest)
  {
    mRequest = pRequest;
  }

  /**
   * Stores the data as an object of the container. A length of -1 sends the
   * data chunked; deleteAt and metadata may be null.
   */
  public void uploadObject(String pContainer, String pName, InputStream pData,
                           long pLength, String pContentType, Date pDeleteAt,
                           Hashtable pMetadata) throws DeliveryException
  {
    HTTPRequest req;
    try
    {
      // Container and object name are joined with a slash before encoding, and the leading slash
      // is needed because createRequest strips every trailing slash from the base URL.
      req = createRequest("/" + DeliveryUtil.encodeDirectoryName(pContainer + "/" + pName, "UTF-8"),
                          "PUT");
    }
    catch (Exception e)
    {
      throw new DeliveryException(e);
    }
    req.setContentType(pContentType);
    // X-Delete-At takes whole seconds, so the milliseconds are divided and truncated:
    // 1700000000500 ms becomes "1700000000".
    if (pDeleteAt != null)
      req.addRequestProperty("X-Delete-At", String.valueOf(pDeleteAt.getTime() / 1000));
    // A null metadata table gives a null enumeration, which ends the loop at once; otherwise each
    // key k is sent as the header "X-Object-Meta-k" with String.valueOf of its value.
    for (Enumeration e = pMetadata == null ? null : pMetadata.keys();
         e != null && e.hasMoreElements(); )
    {
      Object key = e.nextElement();
      req.addRequestProperty("X-Object-Meta-" + key, String.valueOf(pMetadata.get(key)));
    }
    req.setBody(pData);
    req.setContentLength(pLength);
    submit(req);
  }

  /**
   * Returns the names of the account's containers.
   */
  public String[] listContainers() throws DeliveryException
  {
    // An empty path makes a GET on the account root, whose body lists one container per line.
    String list = new String(submit(createRequest("", "GET")).getBody(), StandardCharsets.UTF_8);
    // "".split("\n") would give one empty name, so an empty body is answered with an empty array
    // instead.
    return list.isEmpty() ? new String[0] : list.split("\n");
  }

  private HTTPRequest createRequest(String pPath, String pMethod)
  {
    String url = mRequest.getStringProperty("URI:String");
    while (url.endsWith("/"))
      url = url.substring(0, url.length() - 1);
    HTTPRequest req = new HTTPRequest(url + pPath, pMethod);
    req.addRequestProperty("X-Auth-Token", mRequest.getStringProperty("OSC_AUTH_TOKEN:String"));
    return req;
  }

  private HTTPResponse submit(HTTPRequest pRequest) throws DeliveryException
  {
    HTTPClient client = new HTTPClient(mRequest.getProperties());
    try
    {
      return check(client.submitRequest(pRequest));
    }
    finally
    {
      client.closeRequest();
    }
  }

  /**
   * Returns a 2xx reply; throws an UnauthorizedException for 401 and an
   * ObjectStorageException for any other status.
   */
  static HTTPResponse check(HTTPResponse pResponse) throws ObjectStorageException
  {
    int code = pResponse.getStatusCode();
    if (code >= 200 && code < 300)
      return pResponse;
    // The message joins the status, its reason and the trimmed body; trimming again drops the
    // trailing space when the body is empty, e.g. 404 "Not Found" gives "404 Not Found".
    String msg = code + " " + pResponse.getStatusMessage() + " "
      + new String(pResponse.getBody(), StandardCharsets.UTF_8).trim();
    // UnauthorizedException extends ObjectStorageException, so callers that catch only the base
    // type still receive a 401.
    if (code == 401)
      throw new UnauthorizedException(code, msg.trim());
    throw new ObjectStorageException(code, msg.trim());
  }
}
