/*
 * Names the properties an HTTP delivery request takes: host, method, remote directory and remote
 * file name are mandatory, and the rest are optional.
 */
package oracle.xdo.delivery.http;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * A request to send a document to a web server, created by
 * DeliveryManager.createRequest("http").
 */
public class HTTPDeliveryRequest extends AbstractDeliveryRequest
    implements HTTPPropertyDefinitions
{
    /**
     * Entries are "NAME:Type" keys; HOST and the other bare names are constants inherited from the
     * definitions interface.
     */
    private static final String[] MANDATORY_PROPS =
    {
        HOST,
        "HTTP_METHOD:String",
        "HTTP_REMOTE_DIRECTORY:String",
        "HTTP_REMOTE_FILENAME:String"
    };

    private static final String[] OPTIONAL_PROPS =
    {
        PORT, ENCTYPE, AUTHTYPE, USERNAME, PASSWORD, PROXY_HOST, PROXY_PORT,
        PROXY_AUTHTYPE, PROXY_USERNAME, PROXY_PASSWORD, TIMEOUT, URL_CHARACTER_ENCODING,
        "CA_CERT_FILE:String", "HTTP_CHUNKED:Boolean", "HTTP_BUFFERED:Boolean",
        "HTTP_USE_FULL_URL:Boolean", "USE_SYSTEM_PROXY_SETTINGS:Boolean"
    };

    /**
     * Returns the shared static array itself, so changes by a caller affect every request.
     */
    public String[] getMandatoryProperties()
    {
        return MANDATORY_PROPS;
    }

    public String[] getOptionalProperties()
    {
        return OPTIONAL_PROPS;
    }
}
