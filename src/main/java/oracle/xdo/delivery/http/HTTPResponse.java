package oracle.xdo.delivery.http;

import java.util.List;
import java.util.Map;

/**
 * The reply to an {@link HTTPRequest}: status, headers and the whole body.
 */
public class HTTPResponse
{
    private int mStatusCode;
    private String mStatusMessage;
    private Map<String, List<String>> mHeaders;
    private byte[] mBody;

    HTTPResponse(int pStatusCode, String pStatusMessage,
                 Map<String, List<String>> pHeaders, byte[] pBody)
    {
        mStatusCode = pStatusCode;
        mStatusMessage = pStatusMessage;
        mHeaders = pHeaders;
        mBody = pBody;
    }

    public int getStatusCode()
    {
        return mStatusCode;
    }

    public String getStatusMessage()
    {
        return mStatusMessage;
    }

    /**
     * Returns the body; empty when the reply has none or it was written to
     * the caller's stream.
     */
    public byte[] getBody()
    {
        return mBody;
    }

    /**
     * Returns the first value of a header, whose name is matched
     * case-insensitively, or null.
     */
    public String getHeaderProperty(String pName)
    {
        for (Map.Entry<String, List<String>> e : mHeaders.entrySet())
        {
            if (pName.equalsIgnoreCase(e.getKey()) && !e.getValue().isEmpty())
                return e.getValue().get(0);
        }
        return null;
    }
}
