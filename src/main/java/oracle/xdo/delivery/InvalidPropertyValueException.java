package oracle.xdo.delivery;

/**
 * A property of a delivery request holds a value that can not be used.
 */
public class InvalidPropertyValueException extends DeliveryException
{
    public InvalidPropertyValueException(String pMessage)
    {
        super(pMessage);
    }
}
