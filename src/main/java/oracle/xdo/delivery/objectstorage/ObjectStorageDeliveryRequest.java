package oracle.xdo.delivery.objectstorage;

import oracle.xdo.delivery.AbstractDeliveryRequest;
import oracle.xdo.delivery.CommonPropertyDefinitions;
import oracle.xdo.delivery.DeliveryException;

/**
 * A request to store a document in a Swift-style object storage service,
 * created by DeliveryManager.createRequest("objectstorage"). URI is the
 * storage URL of the account; the token is asked for at the same host under
 * /auth/v1.0 with USERNAME and PASSWORD, and kept in OSC_AUTH_TOKEN:String.
 */
public class ObjectStorageDeliveryRequest extends AbstractDeliveryRequest
  implements CommonPropertyDefinitions
{
  private static final String[] CONNECTION_PROPS = { URI, USERNAME, PASSWORD };

  private static final String[] MANDATORY_PROPS =
  {
    URI, USERNAME, PASSWORD, "OSC_CONTAINER:String", "OSC_REMOTE_FILENAME:String"
  };

  private static final String[] OPTIONAL_PROPS =
  {
    "OSC_AUTH_TOKEN:String", "OSC_REMOTE_DIRECTORY:String", "OSC_DELETE_AT:Date",
    "OSC_OBJECT_METADATA:Hashtable", CONTENT_TYPE
  };

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }

  /**
   * Tests the connection settings by listing the containers. Returns true,
   * or throws a DeliveryException telling the cause of the failure.
   */
  public boolean testConnection() throws DeliveryException
  {
    validateProperties(CONNECTION_PROPS);
    return ((ObjectStorageDeliveryRequestHandler)mHandler).testConnection(this);
  }
}
