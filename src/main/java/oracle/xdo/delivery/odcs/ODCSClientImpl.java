/*
 * Talks to a document cloud REST API over HTTP basic authentication: lists the items of a folder
 * or of the top level, maps folder names to ids, and uploads a stream or local file into a folder
 * as a multipart POST. Every request is built by createRequest from the shared ODCSConnParams,
 * which supply base URL, timeout and credentials. Response bodies are decoded as UTF-8 and turned
 * into beans by ODCSJsonConverter. Unexpected status codes are logged with the response body and
 * rethrown as DeliveryException, and each HTTPClient is closed in a finally block.
 */
package oracle.xdo.delivery.odcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.FileDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ItemList;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ResourceDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

/**
 * ODCSClientImpl: class to provide APIs  to upload and get details files to Oracle Document Cloud Service
 */
public class ODCSClientImpl implements ODCSClient
{
  /** upload file: POST /documents/api/1.1/files/data   */
  private static final String UPLOAD_FILE_API = "/documents/api/1.1/files/data";

  /** get top level folder items, ordered by name   */
  private static final String GET_FOLDERS_API = "/documents/api/1.1/folders/items?orderby=name:asc&limit=50&offset=0";

    /** get all items in a folder: GET /documents/api/1.1/folders/{folderID}/items   */
  private static final String GET_FOLDER_ITEMS_API = "/documents/api/1.1/folders/#folderId#/items";

  /**
   * Alphabet of 64 characters from which generateBoundary draws each boundary character.
   */
  private static final char[] MULTIPART_CHARS =
    "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

  /**
   * One converter instance is shared by every call on this client to turn JSON bodies into
   * ItemList and FileDetails beans.
   */
  private ODCSJsonConverter responseConverter = new ODCSJsonConverter(false);

  /**
   * Source of service URI, timeout and credentials for every request; createRequest dereferences
   * it directly.
   */
  private ODCSConnParams params = null;
  /**
   * Constructor for ODCSClientImpl
   * @param params ODCSConnParams to provider connection parameters
   */
  public ODCSClientImpl(ODCSConnParams params)
  {
    this.params = params;
  }

  /**
   * gets the top level folders the user has access to on ODCS server.
   *  The key is folder name, the value is folder id
   * @return Map
   * @throws DeliveryException
   */
  public Map<String,String> getItemDetailsByUser() throws DeliveryException
  {
    // An empty folder id selects the top-level listing.
    List<ResourceDetails> resDetList = getResourceDetailsList("");
    if(resDetList != null) {
      Map<String,String> foldermap = new HashMap<String,String>();
      for(ResourceDetails details: resDetList) {
        // Only items of type folder are kept, compared case-insensitively; if two folders share a
        // name, the later one in the list replaces the earlier id.
        if("folder".equalsIgnoreCase(details.getType()))
        {
          foldermap.put(details.getName(), details.getId());
        }

      }
      return foldermap;
    }
    // Null, not an empty map, when the listing produced no response body.
    return null;
  }

  /**
   * gets all folders information and file information for the given  folderId
   *  if folderId is null or empty then it gets the top level items ordered by name,
   * @return List<ResourceDetails>
   * @throws DeliveryException
   */
  public List<ResourceDetails> getResourceDetailsList(String folderId)
    throws DeliveryException
  {
    String apiStr = GET_FOLDERS_API;
    // For folder "F1" the path becomes /documents/api/1.1/folders/F1/items; otherwise the fixed
    // top-level path asks for the first 50 items sorted by name.
    if(folderId!=null&&!folderId.isEmpty())
      apiStr = GET_FOLDER_ITEMS_API.replace("#folderId#", folderId);
    apiStr = getAPIBaseFqdn() + apiStr;
    DeliveryUtil.log(this,
                     "ODCSClientImpl.getResourceDetailsList():::apiStr=" + apiStr,
                     1, null);
    HTTPRequest getRequest = createRequest(apiStr, "GET");
    int status = -32;
    String response = null;
    HTTPClient client = new HTTPClient();
    try {
      HTTPResponse res = client.submitRequest(getRequest);
      status = res.getStatusCode();
      // Only 200 counts as success; the error body is logged before an exception carrying just the
      // status is thrown.
      if(status != 200) {
        DeliveryUtil.log(this,
                         "error message from ODCS server: status=" + status +
                         ", error message=" + getResponseBodyAsString(res),
                         4, null);
        // Thrown inside the try so the catch below wraps its message into a DeliveryException.
        throw new Exception("Failed to get ODCS/CEC resource details list, status=" +
                            status);
      }
      response = getResponseBodyAsString(res);
    } catch (Exception e) {
      DeliveryUtil.log("Exception while fetching folders information from Content and Experience server",
                       e, 4, null);
      throw new DeliveryException("Exception while fetching folders information from Content and Experience server. " +
                                  e.getMessage());
    } finally {
      if (client != null) {
        try {
          // The connection is closed on every path; a failure to close is only logged.
          client.closeRequest();
        } catch (Exception e) {
          DeliveryUtil.log(this, e, 4, null);
        }
      }
    }
    // A 200 reply with no body leaves response null, and the method returns null.
    if(response != null) {
      ItemList resDetails =
        (ItemList)responseConverter.converttoObject(response, ItemList.class);
      return resDetails.getItems();
    }
    return null;
  }

  /**
   * uploads data to ODCS server on the given parent folderId
   * @param dataStream file input
   * @param fileType MIME type
   * @param fileName String file name
   * @param parentId:String folder id
   * @return StatusResponse
   */
  public StatusResponse uploadFile(InputStream dataStream, String fileType,
                                   String fileName, String parentId)
    throws DeliveryException
  {
    HTTPClient client = null;
    String response = null;
    int status = -32;
    PrintWriter pr1 = null;
    PrintWriter pr2 = null;
    InputStream is = null;

    try {
      DeliveryUtil.log(this,
                       "ODCSClientImpl.uploadFile():::data size=" +
                       (dataStream == null ? 0 : dataStream.available()),
                       1, null);
      HTTPRequest postMethod =
        createRequest(getAPIBaseFqdn() + UPLOAD_FILE_API, "POST");
      // The boundary separates the form parts, and multipart framing requires it not to occur in
      // the file bytes; 30 to 40 random characters make a clash unlikely.
      String boundary = generateBoundary();
      postMethod.setContentType("multipart/form-data; boundary=" + boundary);
      //multi part header
      ByteArrayOutputStream os1 = new ByteArrayOutputStream();
      // Header part: a jsonInputParameters field carrying the parent folder id as JSON, then the
      // primaryFile part headers ending in an empty line, after which the raw file bytes follow.
      pr1 = new PrintWriter(new OutputStreamWriter(os1, "UTF-8"));
      pr1.print("--" + boundary + "\r\n");
      pr1.print("Content-Disposition: form-data; name=\"jsonInputParameters\"\r\n");
      pr1.print("\r\n");
      // For parentId "F1" the field reads {"parentID": "F1" }.
      pr1.print("{\"parentID\": \"#folderid#\" }\r\n".replaceAll("#folderid#",
                                                                 parentId));
      pr1.print("--" + boundary + "\r\n");
      // A quote or line break in the name is percent-encoded, as browsers send it, so it cannot
      // end the quoted value or the header.
      pr1.print("Content-Disposition: form-data; name=\"primaryFile\"; filename=\"" +
                fileName.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A") + "\"\r\n");
      pr1.print("Content-Type: application/octet-stream\r\n");
      pr1.print("Content-Transfer-Encoding: binary\r\n");
      pr1.print("\r\n");
      pr1.flush();
      //multi part footer
      ByteArrayOutputStream os2 = new ByteArrayOutputStream();
      pr2 = new PrintWriter(new OutputStreamWriter(os2, "UTF-8"));
      // Footer: a line break ending the file bytes, then the closing boundary with its trailing
      // two dashes.
      pr2.print("\r\n");
      pr2.print("--" + boundary + "--\r\n");
      pr2.flush();

      DeliveryUtil.log(this,
                       "ODCSClientImpl.uploadFile():::header size=" +
                       (os1.toByteArray().length + os2.toByteArray().length),
                       1, null);
      is =
          new SequenceInputStream(new ByteArrayInputStream(os1.toByteArray()),
                                  new SequenceInputStream(dataStream,
                                                          new ByteArrayInputStream(os2.toByteArray())));

      // The body is read as one stream: header bytes, then dataStream, then footer, in that order.
      postMethod.setBody(is);
      // The total size is not computed because the length of dataStream is not known in advance.
      postMethod.setContentLength(-1); //use chunked data
      client = new HTTPClient();
      HTTPResponse res = client.submitRequest(postMethod);
      status = res.getStatusCode();
      // Both 200 and 201 are treated as a successful upload.
      if(status != 200 &&
         status != 201) {
        DeliveryUtil.log(this,
                         "failed to upload file to Content and Experience Server, status=" +
                         status + ", error message=" +
                         getResponseBodyAsString(res), 4,
                         null);
        throw new Exception("failed to upload file to Content and Experience Server, status=" +
                            status);
      }
      response = getResponseBodyAsString(res);
    } catch (Exception e) {
      DeliveryUtil.log(this, e, 4, null);
      throw new DeliveryException("Exception in Document Cloud Services during upload file. " +
                                  e.getMessage());
    } finally {
      // The caller's dataStream is not closed here; uploadFile(File, ...) closes the stream it
      // opened itself.
      if (client != null) {
        try {
          client.closeRequest();
        } catch (Exception e) {
          DeliveryUtil.log(this, e, 4, null);
        }
      }
      if (pr1 != null) {
        try {
          pr1.close();
        } catch (Exception e) {
          DeliveryUtil.log(this, e, 4, null);
        }
      }
      if (pr2 != null) {
        try {
          pr2.close();
        } catch (Exception e) {
          DeliveryUtil.log(this, e, 4, null);
        }
      }
      is = null;
    }
    // The parsed FileDetails and the HTTP status are wrapped in one StatusResponse; a reply with
    // no body gives null.
    if(response != null) {
      StatusResponse statusResponse = new StatusResponse();
      FileDetails resDetails =
        (FileDetails)responseConverter.converttoObject(response, FileDetails.class);
      statusResponse.setDetails(resDetails);
      statusResponse.setClientErrorCode(status);
      return statusResponse;
    }
    return null;
  }

  /**
   * upload local file to ODCS server
   * @param data:File  local file
   * @param fileType:String  MIME type
   * @param fileName:String  upload file name on ODCS
   * @param parentId:String folderId
   * @return StatusResponse
   */
  public StatusResponse uploadFile(File data, String fileType,
                                   String fileName, String parentId)
    throws DeliveryException
  {
    InputStream is = null;
    try {
      is = new FileInputStream(data);
      // The stream opened above is closed in the finally block whether the upload returns or
      // throws.
      return uploadFile(is, fileType, fileName, parentId);
    } catch (DeliveryException de) {
      // DeliveryExceptions from the stream upload pass through unchanged; other errors, such as a
      // missing file, are wrapped.
      throw de;
    } catch (Exception e) {
      throw new DeliveryException(e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (Exception e) {
          DeliveryUtil.log(this, e, 4, null);
        }
      }
    }
  }

  private String getAPIBaseFqdn()
  {
    // Null when no params were given.
    if (params != null)
      return params.getServiceURI();
    return null;
  }

  private HTTPRequest createRequest(String url, String method)
  {
    HTTPRequest req = new HTTPRequest(url, method);
    req.setTimeout(params.getConnTimeout());
    req.setBasicAuthentication(params.getUsername(), params.getPwd());
    // SSL is switched on only when the service URI starts with the lowercase "https:" prefix.
    if(params.getServiceURI().startsWith("https:")) {
      req.setUseSSL(true);
    }
    req.setIsBuffered(false);
    req.setUseFullURL(false);
    return req;
  }

  private String getResponseBodyAsString(HTTPResponse res)
  {
    byte[] body = res.getBody();
    if(body != null) {
      try {
        // Bodies are decoded as UTF-8; a null body gives null.
        return new String(body, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        DeliveryUtil.log(this, e, 4, null);
      }
    }
    return null;
  }
  
  private String generateBoundary()
  {
    StringBuilder buffer = new StringBuilder();
    Random rand = new Random();
    // nextInt(11) yields 0 to 10 and adding 30 gives the range; each character is drawn
    // independently from the 64 in MULTIPART_CHARS.
    int count = rand.nextInt(11) + 30; // a random size from 30 to 40
    for (int i = 0; i < count; i++) {
        buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
    }
    return buffer.toString();
  }
}
