package oracle.xdo.delivery;

/**
 * A mandatory property of a delivery request is not set.
 */
public class MissingRequiredPropertyException extends DeliveryException
{
    public MissingRequiredPropertyException(String pMessage)
    {
        super(pMessage);
    }
}
