package oracle.xdo.delivery;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.common.util.Utils;

/**
 * Base class of the delivery requests: keeps the status, the document and
 * the handler that carries the request out.
 */
public abstract class AbstractDeliveryRequest extends DeliveryComponent
    implements DeliveryRequest
{
    /** The handler of this request's channel, set by the DeliveryManager. */
    protected DeliveryRequestHandler mHandler;

    private int mStatus = -1;

    private String mStatusMessage;

    /** The document as set: a File or an InputStream. */
    private Object mDocument;

    public AbstractDeliveryRequest()
    {
        super();
    }

    /**
     * Returns the names of the properties that must be set before submission.
     */
    public abstract String[] getMandatoryProperties();

    /**
     * Returns the names of the properties that may be set.
     */
    public abstract String[] getOptionalProperties();

    /**
     * Checks that every mandatory property is set.
     */
    public void validateProperties()
      throws MissingRequiredPropertyException,
             InvalidPropertyValueException,
             UndefinedPropertyException
    {
        validateProperties(getMandatoryProperties());
    }

    /**
     * Checks that every property named is set. Other properties are not
     * checked, since handlers read more than they list.
     */
    protected void validateProperties(String[] pNames)
      throws MissingRequiredPropertyException,
             InvalidPropertyValueException,
             UndefinedPropertyException
    {
        for (int i = 0; pNames != null && i < pNames.length; i++)
        {
            if (getProperty(pNames[i]) == null)
            {
                throw new MissingRequiredPropertyException(
                    "Missing required property: " + pNames[i]);
            }
        }
    }

    /**
     * Sets the server properties that the request needs but the caller may
     * leave out. None by default.
     */
    protected void setDefaultServerProperties()
    {
    }

    public void setDocument(String pFileName) throws IOException
    {
        File f = new File(pFileName);
        InputStream in = new FileInputStream(f);
        setDocument(in);
        mDocument = f;
        addProperty("CONTENT_LENGTH:Long", Long.valueOf(f.length()));
    }

    public void setDocument(InputStream pInputStream)
    {
        mDocument = pInputStream;
        removeProperty("CONTENT_LENGTH:Long");
        addProperty("CONTENT:InputStream", pInputStream);
    }

    public Object getDocument()
    {
        return mDocument;
    }

    /**
     * Validates the properties and hands the request to its handler. The
     * document's stream is closed afterwards, and the document is then null.
     */
    public void submit() throws DeliveryException
    {
        setDefaultServerProperties();
        validateProperties();
        DeliveryUtil.log(this, "submit(): " + dumpProperties(), 1, getProperties());
        try
        {
            mHandler.submitRequest(this);
        }
        finally
        {
            Utils.safeClose((InputStream) getProperty("CONTENT:InputStream"));
            removeProperty("CONTENT:InputStream");
            mDocument = null;
        }
    }

    public int getStatus()
    {
        return mStatus;
    }

    public void setStatus(int pStatus)
    {
        mStatus = pStatus;
    }

    public String getStatusMessage()
    {
        return mStatusMessage;
    }

    public void setStatusMessage(String pMessage)
    {
        mStatusMessage = pMessage;
    }
}
