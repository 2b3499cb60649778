package oracle.xdo.delivery;

/**
 * A property is not defined for a delivery request.
 */
public class UndefinedPropertyException extends DeliveryException
{
    public UndefinedPropertyException(String pMessage)
    {
        super(pMessage);
    }
}
