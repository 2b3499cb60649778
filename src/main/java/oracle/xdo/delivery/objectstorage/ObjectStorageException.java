package oracle.xdo.delivery.objectstorage;

import oracle.xdo.delivery.DeliveryException;

/**
 * Thrown when the object storage service refuses a request; carries the
 * HTTP status of its reply.
 */
public class ObjectStorageException extends DeliveryException
{
  private int mStatusCode;

  public ObjectStorageException(int pStatusCode, String pStatusMessage)
  {
    super(pStatusMessage);
    mStatusCode = pStatusCode;
  }

  public int getStatusCode()
  {
    return mStatusCode;
  }

  public String getStatusMessage()
  {
    return getMessage();
  }
}
