/*
 * Uploads a delivery request's content to a web server in a single HTTP call and turns the
 * server's reply into a request status. submitRequest builds the target URL from the host, port,
 * remote directory and a date-formatted file name, and stores it back on the request. It then sets
 * up an HTTPRequest from the request's properties: method, SSL, authentication, proxy, timeout,
 * and either a content length or chunking. An HTTPClient opens the connection, the content stream
 * is copied into it, and the response code range picks the final status, with the body kept as the
 * status message. Any exception sets a failure status and is rethrown as a DeliveryException, and
 * an HTTPClient that was created is closed in every outcome.
 */
package oracle.xdo.delivery.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

public class HTTPDeliveryRequestHandler implements DeliveryRequestHandler,
                                                   HTTPPropertyDefinitions
{
    public void submitRequest(DeliveryRequest pRequest) throws
                                                DeliveryException
    {
        HTTPDeliveryRequest request = (HTTPDeliveryRequest)pRequest;
        OutputStream out =  null;
        InputStream in = null;
        HTTPClient hclient = null;
        // The request holds status 15 from here on until a later step replaces it, so an outcome
        // that matches none of the branches below leaves it at 15.
        request.setStatus(15);
        DeliveryUtil.log(this, "submitRequest(): Called",
                         1,
                         request.getProperties());
        try
        {
            HTTPRequest hreq = null; 
            StringBuffer url = new StringBuffer();
            // "ssl", in any case, selects https with default port 443. Any other value, or none,
            // selects http with default port 80.
            if(request.getProperty("ENCTYPE:String")!=null
               &&"ssl".equalsIgnoreCase(request.getStringProperty("ENCTYPE:String")))
            {
                url.append("https://").append(
                request.getStringProperty("HOST:String")).append(':').
                append(request.getIntegerProperty("PORT:Integer",
                                                  443));
            }
            else
            {
                url.append("http://").append(
                     request.getStringProperty("HOST:String")).append(':').
                     append(request.getIntegerProperty("PORT:Integer",
                                                       80));
            }
            
            String encoding = request.getStringProperty(
                              "URL_CHARACTER_ENCODING:String");
            String remoteDir = request.getStringProperty(
                               "HTTP_REMOTE_DIRECTORY:String");
            if (encoding!=null)
            {
                // The directory name is passed through encodeDirectoryName with the configured
                // charset only when URL_CHARACTER_ENCODING is set; otherwise it goes into the URL
                // as given.
                remoteDir = DeliveryUtil.encodeDirectoryName(remoteDir,encoding);
            }
            // A slash is added only where one is missing, so a remote directory of "in", "/in" or
            // "in/" always ends up as "/in/" before the file name is appended.
            if(!remoteDir.startsWith("/")) 
               url.append('/');
            url.append(remoteDir);
            if(!remoteDir.endsWith("/")) 
               url.append('/');
            // The configured file name is treated as a pattern and formatted by StringUtil.format
            // with the current time. This happens before encoding, so the encoded result is the
            // name that appears in the URL.
            String filename = StringUtil.format(request.getStringProperty(
                                                "HTTP_REMOTE_FILENAME:String"),
                                                new Date());
            if (encoding!=null)
            {
                filename = DeliveryUtil.encodeDirectoryName(filename,encoding);
            }
            url.append(filename);
            // The finished URL is written back as HTTP_TARGET_URI, so it can be read from the
            // request after submission.
            request.addProperty("HTTP_TARGET_URI:String", url.toString());
            DeliveryUtil.log(this, "submitRequest(): Taget URL :"+
                              url.toString(),
                             1,
                             request.getProperties());
            hreq = new HTTPRequest(url.toString(), 
                               request.getStringProperty("HTTP_METHOD:String"));
            // The constructor already receives the method string. These branches set it again only
            // for POST, PUT and GET, and POST also gets a form-urlencoded content type. Any other
            // value is only passed to the constructor.
            if(request.getStringProperty(
                                         "HTTP_METHOD:String").equals("POST"))
            {
                hreq.setMethod("POST");
                hreq.setContentType("application/x-www-form-urlencoded");
            }
            else if (request.getStringProperty(
                                               "HTTP_METHOD:String").
                     equals("PUT"))
            {
                hreq.setMethod("PUT");
            }
            else if(request.getStringProperty(
                                              "HTTP_METHOD:String").
                    equals("GET"))
            {
                hreq.setMethod("GET");
            }
            if (request.getStringProperty("ENCTYPE:String")!=null
                 && request.getStringProperty("ENCTYPE:String").
                 equalsIgnoreCase("ssl"))
            {
                hreq.setUseSSL(true);
                DeliveryUtil.log(this, "submitRequest(): Using SSL ",
                                 1,
                                 request.getProperties());
               // A CA certificate file is applied only on the SSL path; when ENCTYPE is not "ssl",
               // CA_CERT_FILE is ignored.
               if (request.getProperty("CA_CERT_FILE:String")!=null)
               {
                   hreq.setCACertFile(request.getStringProperty(
                                      "CA_CERT_FILE:String"));
                   DeliveryUtil.log(this, "openRequest():"+ 
                                  " CA Certification file specified :"+
                                  request.getStringProperty(
                                    "CA_CERT_FILE:String"),
                                    1,
                                    request.getProperties());
               }
            }
            // The auth type is matched case-insensitively. Only "digest" and "basic" attach
            // credentials; any other value leaves the request without authentication.
            if (request.getProperty("AUTHTYPE:String")!=null)
            {
                if (request.getStringProperty("AUTHTYPE:String").
                    equalsIgnoreCase("digest"))
                hreq.setDigestAuthentication(request.getStringProperty(
                                                "USERNAME:String"), 
                                             request.getStringProperty(
                                                "PASSWORD:String"));
                if (request.getStringProperty("AUTHTYPE:String").
                    equalsIgnoreCase("basic"))
                hreq.setBasicAuthentication(request.getStringProperty(
                                            "USERNAME:String"), 
                                            request.getStringProperty(
                                            "PASSWORD:String"));
            }
           
            // An explicit PROXY_HOST takes priority over the system proxy lookup, and its port
            // defaults to 80. The system settings are resolved for the target URL built above.
            if(request.getProperty("PROXY_HOST:String")!=null)
            {
                int port = request.getIntegerProperty("PROXY_PORT:Integer", 80);
                hreq.setProxy(request.getStringProperty("PROXY_HOST:String"),
                              port);
            }
            else if(request.getBooleanProperty(
                                               "USE_SYSTEM_PROXY_SETTINGS:Boolean"))
            {
                hreq.setProxy(DeliveryUtil.getSystemProxySettings(url.toString()));
            }
            
            // Proxy authentication is applied independently of which proxy source was chosen, with
            // the same "digest"/"basic" matching as for the server.
            if(request.getProperty("PROXY_AUTHTYPE:String")!=null)
            {
                if(request.getStringProperty("PROXY_AUTHTYPE:String").
                    equalsIgnoreCase("digest"))
                    hreq.setProxyDigestAuthentication(request.getStringProperty(
                                                        "PROXY_USERNAME:String"),
                                                      request.getStringProperty(
                                                        "PROXY_PASSWORD:String"));
                if(request.getStringProperty("PROXY_AUTHTYPE:String").
                    equalsIgnoreCase("basic"))
                    hreq.setProxyBasicAuthentication(request.getStringProperty(
                                                     "PROXY_USERNAME:String"),
                                                     request.getStringProperty(
                                                     "PROXY_PASSWORD:String"));
            }
           
            
            // Without a TIMEOUT property, HTTPRequest keeps whatever timeout it has by default.
            if(request.getProperty("TIMEOUT:Integer")!=null)
            {
               hreq.setTimeout(request.getIntegerProperty(
                               "TIMEOUT:Integer"));
            }
            
            hreq.addRequestProperty("Connection", "Keep-Alive");
            // A body sent in chunks needs no length. Otherwise an explicit CONTENT_LENGTH is used,
            // and failing that the stream's available() count. If reading that count throws, for
            // example because there is no content stream, the request falls back to chunked mode.
            boolean b = request.getBooleanProperty(
                                                   "HTTP_CHUNKED:Boolean"); 
            hreq.setIsChunked(b);
            if (!b)
            {
                if(request.getProperty("CONTENT_LENGTH:Long")!=null)
                {
                    hreq.setContentLength(request.getLongProperty("CONTENT_LENGTH:Long"));
                }
                else
                {
                    try
                    {
                        int len = 
                        ((InputStream)request.getProperty("CONTENT:InputStream")).available();
                        hreq.setContentLength(len);
                    }
                    catch(Exception e)
                    {
                        DeliveryUtil.log(this, "submitRequest(): "+
                           "Error happened while getting the document length, force to use HTTP chunked mode.",
                         1, request.getProperties());
                        hreq.setIsChunked(true);
                    }
                }
            }
            hreq.setUseFullURL(request.getBooleanProperty("HTTP_USE_FULL_URL:Boolean"));
            hreq.setIsBuffered(request.getBooleanProperty("HTTP_BUFFERED:Boolean"));
            DeliveryUtil.log(this, "submitRequest(): "+
                   "Opening the connecction to the server.",
                   1, 
                   request.getProperties());       
            // The calls must run in this order: openRequest returns the stream the body is written
            // to, readWrite copies the content and returns the byte count, submitRequest finishes
            // the exchange and reads the response, and closeRequest releases the connection.
            hclient = new HTTPClient(request.getProperties());
            out = hclient.openRequest(hreq);
            in = (InputStream)request.getProperty("CONTENT:InputStream");
            int len  = DeliveryUtil.readWrite(in,out);
            DeliveryUtil.log(this, "submitRequest(): "+len+" bytes have sent to the server.",
                             1, request.getProperties());
            HTTPResponse hres = hclient.submitRequest();
            hclient.closeRequest();
            DeliveryUtil.log(this, "submitRequest(): "+
                             "HTTP response body dump: "+
                              HTTPUtil.getAsciiDump(hres.getBody()),
                             1,
                             request.getProperties());
            // The response body, decoded as UTF-8, becomes the status message whatever the status
            // code turns out to be.
            request.setStatusMessage(new String(hres.getBody(), "UTF-8"));
            // 2xx sets status 0, 4xx sets 16 and 5xx sets 12. For example, a 404 gives 16, while a
            // 3xx code matches no branch and keeps the 15 set at the start.
            if(hres.getStatusCode()>=200 && hres.getStatusCode()<300)
            {
                request.setStatus(0);
            }
            else if(hres.getStatusCode()>=400 && hres.getStatusCode()<500)
            {
                request.setStatus(16);
            }
            else if(hres.getStatusCode()>=500 && hres.getStatusCode()<600)
            {
                request.setStatus(12);
            }
            DeliveryUtil.log(this, "submitRequest(): "+
                             "Exiting submitRequest()",
                             1,
                             request.getProperties());
        }
        catch(Exception e)
        {
            // Any failure, including one during the copy or the response read, overwrites the
            // status with 19 and a prefixed message before being rethrown wrapped.
            request.setStatus(19);
            request.setStatusMessage("Failed : Internal error : "+
                                    e.getMessage());
            throw new DeliveryException(e);
        }
        finally
        {
            // Also when copying or reading the response failed, the connection is released.
            if(hclient!=null) hclient.closeRequest();
        }
    }

    /**
     * The status is settled entirely inside submitRequest, so there is nothing left to refresh
     * here.
     */
    public void updateRequestStatus(DeliveryRequest pRequest) throws 
                                                           DeliveryException
    {
       //NOP
    }
}
