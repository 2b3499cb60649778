package oracle.xdo.delivery;

import java.util.Hashtable;

import oracle.xdo.delivery.http.HTTPDeliveryRequest;
import oracle.xdo.delivery.http.HTTPDeliveryRequestHandler;
import oracle.xdo.delivery.iaas.objectstorage.ObjectStorageServiceDeliveryRequest;
import oracle.xdo.delivery.iaas.objectstorage.ObjectStorageServiceDeliveryRequestHandler;
import oracle.xdo.delivery.objectstorage.ObjectStorageDeliveryRequest;
import oracle.xdo.delivery.objectstorage.ObjectStorageDeliveryRequestHandler;
import oracle.xdo.delivery.smtp.SMTPDeliveryRequest;
import oracle.xdo.delivery.smtp.SMTPDeliveryRequestHandler;
import oracle.xdo.delivery.ssh2.SFTPDeliveryRequest;
import oracle.xdo.delivery.ssh2.SFTPDeliveryRequestHandler;

/**
 * Creates delivery requests. Each request is paired with a new handler of
 * its channel:
 * <pre>
 *   DeliveryManager dm = new DeliveryManager();
 *   DeliveryRequest req = dm.createRequest("http");
 *   req.addProperty("HOST:String", "127.0.0.1");
 *   ...
 *   req.setDocument("/tmp/report.pdf");
 *   req.submit();
 *   int status = req.getStatus();
 * </pre>
 */
public class DeliveryManager
{
    /** Delivery type to {request class, handler class}. */
    private static final Hashtable<String, Class[]> sTypes = new Hashtable<String, Class[]>();

    static
    {
        sTypes.put("http", new Class[] { HTTPDeliveryRequest.class, HTTPDeliveryRequestHandler.class });
        sTypes.put("oss_objectstorage", new Class[] { ObjectStorageServiceDeliveryRequest.class,
                                                      ObjectStorageServiceDeliveryRequestHandler.class });
        sTypes.put("objectstorage", new Class[] { ObjectStorageDeliveryRequest.class,
                                                  ObjectStorageDeliveryRequestHandler.class });
        sTypes.put("sftp", new Class[] { SFTPDeliveryRequest.class, SFTPDeliveryRequestHandler.class });
        sTypes.put("smtp_email", new Class[] { SMTPDeliveryRequest.class, SMTPDeliveryRequestHandler.class });
    }

    public DeliveryManager()
    {
    }

    /**
     * Creates a request of the given delivery type, with its handler.
     * @throws DeliveryException if the type is unknown
     */
    public DeliveryRequest createRequest(String pType) throws DeliveryException
    {
        Class[] classes = pType == null ? null : sTypes.get(pType);
        if (classes == null)
        {
            throw new DeliveryException("Unknown delivery type: " + pType);
        }
        try
        {
            AbstractDeliveryRequest request =
                (AbstractDeliveryRequest) classes[0].getDeclaredConstructor().newInstance();
            request.mHandler =
                (DeliveryRequestHandler) classes[1].getDeclaredConstructor().newInstance();
            return request;
        }
        catch (ReflectiveOperationException e)
        {
            throw new DeliveryException(e);
        }
    }
}
