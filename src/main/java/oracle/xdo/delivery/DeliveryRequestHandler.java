package oracle.xdo.delivery;

/**
 * Carries out the delivery requests of one delivery channel.
 */
public interface DeliveryRequestHandler
{
    /**
     * Delivers the request's document and sets the request's status.
     */
    public void submitRequest(DeliveryRequest pRequest) throws DeliveryException;

    /**
     * Refreshes the status of a request submitted before.
     */
    public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException;
}
