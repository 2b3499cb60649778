package oracle.xdo.delivery;

import oracle.xdo.XDOException;

/**
 * Thrown when a delivery request can not be built, validated or carried out.
 */
public class DeliveryException extends XDOException
{
    public DeliveryException()
    {
        super((String) null);
    }

    public DeliveryException(String pMessage)
    {
        super(pMessage);
    }

    public DeliveryException(Throwable pCause)
    {
        super(pCause);
    }
}
