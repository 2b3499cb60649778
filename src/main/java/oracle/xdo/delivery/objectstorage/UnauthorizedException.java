package oracle.xdo.delivery.objectstorage;

/**
 * Thrown when the object storage service refuses the credentials or the
 * authentication token (HTTP 401).
 */
public class UnauthorizedException extends ObjectStorageException
{
  public UnauthorizedException(int pStatusCode, String pStatusMessage)
  {
    super(pStatusCode, pStatusMessage);
  }
}
