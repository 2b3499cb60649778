package oracle.xdo.delivery.objectstorage;

import java.net.URL;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;

/**
 * Gets an authentication token (Swift v1 authentication) for a request.
 */
public class ObjectStorageAuthClient
{
  private ObjectStorageDeliveryRequest mRequest;

  public ObjectStorageAuthClient(ObjectStorageDeliveryRequest pRequest)
  {
    mRequest = pRequest;
  }

  /**
   * Asks the host of the storage URL for a token with the user name and
   * password. Returns the token, or null when the reply holds none.
   * @throws UnauthorizedException if the credentials are refused
   */
  public String authenticate() throws DeliveryException
  {
    String authUrl;
    try
    {
      authUrl = new URL(new URL(mRequest.getStringProperty("URI:String")), "/auth/v1.0").toString();
    }
    catch (Exception e)
    {
      throw new DeliveryException(e);
    }
    DeliveryUtil.log(this, "authenticate(): " + authUrl, 1, mRequest.getProperties());
    HTTPRequest req = new HTTPRequest(authUrl, "GET");
    req.addRequestProperty("X-Auth-User", mRequest.getStringProperty("USERNAME:String"));
    req.addRequestProperty("X-Auth-Key", mRequest.getStringProperty("PASSWORD:String"));
    HTTPClient client = new HTTPClient(mRequest.getProperties());
    try
    {
      return ObjectStorageClient.check(client.submitRequest(req)).getHeaderProperty("X-Auth-Token");
    }
    finally
    {
      client.closeRequest();
    }
  }
}
