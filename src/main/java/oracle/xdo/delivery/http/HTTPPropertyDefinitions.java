package oracle.xdo.delivery.http;

import oracle.xdo.delivery.CommonPropertyDefinitions;

/**
 * The properties of an HTTP delivery request. Besides the common ones
 * (HOST, PORT, ENCTYPE, AUTHTYPE, USERNAME, PASSWORD, the PROXY_ keys,
 * TIMEOUT, URL_CHARACTER_ENCODING), the handler reads:
 * HTTP_METHOD:String (PUT, POST or GET), HTTP_REMOTE_DIRECTORY:String,
 * HTTP_REMOTE_FILENAME:String (a date template), CA_CERT_FILE:String,
 * HTTP_CHUNKED:Boolean, HTTP_BUFFERED:Boolean, HTTP_USE_FULL_URL:Boolean,
 * USE_SYSTEM_PROXY_SETTINGS:Boolean and CONTENT_LENGTH:Long. After
 * submission, HTTP_TARGET_URI:String holds the URL the document was sent to.
 */
public interface HTTPPropertyDefinitions extends CommonPropertyDefinitions
{
}
