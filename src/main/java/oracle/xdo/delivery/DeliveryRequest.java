package oracle.xdo.delivery;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request to deliver one document through one delivery channel. Requests
 * are created by {@link DeliveryManager#createRequest(String)}.
 * <p>
 * Status values: 0 delivered, 12 server failure or partly refused,
 * 15 submitted, 16 rejected by the server, 17 unauthorized, 19 internal error.
 */
public interface DeliveryRequest extends PropertyHandler
{
    /**
     * Sets the document to deliver from a file.
     */
    public void setDocument(String pFileName) throws IOException;

    /**
     * Sets the document to deliver from a stream, which is read when the
     * request is submitted.
     */
    public void setDocument(InputStream pInputStream);

    /**
     * Returns the document as set (a File or an InputStream), or null if none
     * was set or the request was already submitted.
     */
    public Object getDocument();

    /**
     * Validates the properties and hands the request to its handler.
     */
    public void submit() throws DeliveryException;

    public int getStatus();

    public void setStatus(int pStatus);

    public String getStatusMessage();

    public void setStatusMessage(String pMessage);
}
