/*
 * Uploads a delivery request's content as one object to Object Storage, and tests a connection by
 * listing containers. Both submitRequest and testConnection first get an auth token through
 * ObjectStorageAuthClient when the request has none, store it in the request's properties, and
 * then build an ObjectStorageClient from that request. submitRequest trims the directory and file
 * name into an object name, reads content, length, type, expiry and metadata from request
 * properties, and records the outcome as a numeric status and message on the request.
 * updateRequestStatus does nothing.
 */
package oracle.xdo.delivery.objectstorage;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Implements running of DeliveryRequests from Object Storage Delivery Channels
 */
public class ObjectStorageDeliveryRequestHandler implements 
  DeliveryRequestHandler
{  
  public ObjectStorageDeliveryRequestHandler()
  {
  }
  
  /**
   * Submits the delivery request to Object Storage.
   */ 
  public void submitRequest(DeliveryRequest pRequest)
    throws DeliveryException
  {
    // Declared outside the try so the handlers can record status and message on it.
    ObjectStorageDeliveryRequest request = null;
    
    try
    {
      // A request of any other type throws ClassCastException here, which the Throwable handler
      // turns into a DeliveryException with status 19.
      request = (ObjectStorageDeliveryRequest)pRequest;
      
      // Status 15 is set before any remote call; it remains only when an ObjectStorageException
      // with a code under 400 is caught, since every other path overwrites it.
      request.setStatus(15);
      
      DeliveryUtil.log(this, "submitRequest(): Called", 
                        1, request.getProperties());
      
      // A token already in the properties is reused, so a caller can preset one and skip
      // authentication; a fetched token is stored on the request before the ObjectStorageClient is
      // built from it.
      if (request.getProperty("OSC_AUTH_TOKEN:String") == null)
      {
        DeliveryUtil.log(this, "submitRequest(): Retrieving auth token", 
                          1, request.getProperties());
        
        // no auth token found, we call for auth token retrieval
        ObjectStorageAuthClient authClient = 
          new ObjectStorageAuthClient(request);
        
        String token = authClient.authenticate();
        // A null token aborts with a DeliveryException, which the DeliveryException handler turns
        // into status 19 and an internal-error message.
        if (token == null)
          throw new DeliveryException(
            "Failed to retrieve authentication token.  Please check username and password.");
        
        // add authentication token to request
        request.addProperty("OSC_AUTH_TOKEN:String", token);
        
        DeliveryUtil.log(this, 
                          "submitRequest(): Auth token retrieved.", 
                          1, request.getProperties());
      }
      
      // get client to use
      ObjectStorageClient client = new ObjectStorageClient(request);
      
      // get request specific properties
      String container = request.getStringProperty(
        "OSC_CONTAINER:String");
      String remoteDirectory = request.getStringProperty(
        "OSC_REMOTE_DIRECTORY:String");
      String remoteFileName = request.getStringProperty(
        "OSC_REMOTE_FILENAME:String");
      
      DeliveryUtil.log(this, 
                        "submitRequest(): Request properties : container="+
                        container+", remoteDirectory="+remoteDirectory+
                        ", remoteFileName="+remoteFileName, 1, 
                        request.getProperties());
      
      // ensure correct directory setting
      while (remoteDirectory != null && 
             remoteDirectory.startsWith("/")) 
        remoteDirectory = remoteDirectory.substring(1);  
      
      // Together with the loop above, every leading and trailing slash is removed, one per pass,
      // so "/reports/daily//" becomes "reports/daily".
      while (remoteDirectory != null && 
             remoteDirectory.endsWith("/")) 
        remoteDirectory = 
          remoteDirectory.substring(0, remoteDirectory.length()-1);
      
      // The file name is trimmed the same way, so "/out.pdf" becomes "out.pdf"; a null name stays
      // null.
      while (remoteFileName != null && 
             remoteFileName.startsWith("/")) 
        remoteFileName = remoteFileName.substring(1);  
      
      while (remoteFileName != null && 
             remoteFileName.endsWith("/")) 
        remoteFileName = 
          remoteFileName.substring(0, remoteFileName.length()-1);
      
      // For the values above the object name joined below is "reports/daily/out.pdf"; with no
      // directory property it is just the file name.
      DeliveryUtil.log(this, 
                        "submitRequest(): Updated properties : container="+
                        container+", remoteDirectory="+remoteDirectory+
                        ", remoteFileName="+remoteFileName, 1, 
                        request.getProperties());
      
      // build remote object name
      String objectName = 
        (remoteDirectory != null? (remoteDirectory + "/"): "") + remoteFileName;
      
      // If no content stream is set, is stays null, so is.available() in the log below throws and
      // the Throwable handler reports status 19.
      InputStream is = (InputStream)request.getProperty("CONTENT:InputStream");
      
      // find out content length
      long length = -1;
      // Without a CONTENT_LENGTH:Long property the length stays -1 and is passed to uploadObject
      // as -1.
      if (request.getProperty("CONTENT_LENGTH:Long") != null)
      {
        length = request.getLongProperty("CONTENT_LENGTH:Long");
      }      
      
      String contentType = request.getStringProperty("CONTENT_TYPE:String");
      
      // will use the information from request
      Date deleteAt = (Date)request.getProperty("OSC_DELETE_AT:Date");
      // Expiry date and metadata may be absent; null values are logged as empty text and passed on
      // to uploadObject unchanged.
      Hashtable metadata = (Hashtable)request.getProperty(
        "OSC_OBJECT_METADATA:Hashtable");
      
      DeliveryUtil.log(this, 
                        "submitRequest(): Uploading object : container="+
                        container+", objectName="+objectName+
                        ", available input="+is.available()+", length="+length+
                        ", contentType="+contentType+
                        ", deleteAt="+(deleteAt != null? deleteAt:"")+
                        ", metadata="+(metadata != null? metadata.toString():""), 
                        1, request.getProperties());
      
      // do actual upload
      client.uploadObject(container, objectName, is, length, contentType, 
                          deleteAt, metadata);
      
      // Status 0 is set only after uploadObject returns without throwing.
      request.setStatus(0);
      
      DeliveryUtil.log(this, 
                        "submitRequest(): Upload completed", 1, 
                        request.getProperties());
    }
    catch (UnauthorizedException uae)
    {
      // unauthorized
      DeliveryUtil.log(this, uae, 4, request.getProperties());
      
      // Once caught here with status 17 and its own status message, the exception does not reach
      // the ObjectStorageException handler below.
      request.setStatus(17);
      request.setStatusMessage(uae.getStatusMessage());
      throw uae;
    }
    catch (ObjectStorageException ose)
    {
      // our request has error or exceptions on the other side
      // include error description in status
      DeliveryUtil.log(this, ose, 4, request.getProperties());
      
      // errors on server side
      if (ose.getStatusCode() >= 500)
      {
        // A code of 503 gives status 12 and 404 gives 16; a code under 400, such as 302, leaves
        // status 15 while the message is still copied.
        request.setStatus(12);
      }
      // errors on our side
      else if (ose.getStatusCode() >= 400)
      {
        request.setStatus(16);
      }
      
      request.setStatusMessage(ose.getStatusMessage());
      throw ose;
    }
    catch (DeliveryException de)
    {
      // internal error
      DeliveryUtil.log(this, de, 4, request.getProperties());
      // Status 19 with the exception's message, and the same exception is rethrown.
      request.setStatus(19);
      request.setStatusMessage("Failed : Internal error : "+de.getMessage());
      throw de;
    }
    catch (Throwable e)
    {
      // pRequest, since request is still null when the cast failed
      DeliveryUtil.log(this, e, 4, pRequest.getProperties());
      pRequest.setStatus(19);
      pRequest.setStatusMessage("Failed : Internal error : "+e.getMessage());
      // Any other failure, such as the failed cast or an I/O error from the stream, is wrapped in
      // a DeliveryException.
      throw new DeliveryException(e);
    }

    // Reached only on success, since every handler rethrows.
    DeliveryUtil.log(this, "submitRequest(): Exiting submitRequest()", 
                      1, request.getProperties());
  }

  /**
   * Update the request status, this method does nothing.
   */ 
  public void updateRequestStatus(DeliveryRequest pRequest)
    throws DeliveryException
  {
  }
  
  /**
   * Tests connection configuration by retrieving container list
   */
  public boolean testConnection(DeliveryRequest pRequest) throws DeliveryException
  {
    ObjectStorageDeliveryRequest request = null;

    // No status is set and nothing is caught in this method, so a failed cast, authentication or
    // listing propagates to the caller.
    request = (ObjectStorageDeliveryRequest)pRequest;
    
    DeliveryUtil.log(this, "testConnection(): Called", 1, request.getProperties());
    
    if (request.getProperty("OSC_AUTH_TOKEN:String") == null)
    {
      DeliveryUtil.log(this, "testConnection(): Retrieving auth token", 1, request.getProperties());
      
      // no auth token found, we call for auth token retrieval
      ObjectStorageAuthClient authClient = 
        new ObjectStorageAuthClient(request);
      
      // Same token handling as submitRequest: reuse a preset token, or fetch and store one,
      // failing on null.
      String token = authClient.authenticate();
      if (token == null)
        throw new DeliveryException("Failed to retrieve authentication token.  Please check username and password.");
      
      // add authentication token to request
      request.addProperty("OSC_AUTH_TOKEN:String", token);
      
      DeliveryUtil.log(this, "testConnection(): Auth token retrieved.", 1, request.getProperties());
    }
    
    DeliveryUtil.log(this, "testConnection(): Try calling container listing API to test connection", 1, request.getProperties());
    
    // call container listing API
    ObjectStorageClient client = new ObjectStorageClient(request);
    // Returns true only when listContainers returns without throwing; the container names are only
    // logged.
    String[] containers = client.listContainers();
    
    DeliveryUtil.log(this, "testConnection(): Successfully called container listing API.  Containers="+Arrays.toString(containers), 1, request.getProperties());
    
    return true;
  }
}
