package oracle.xdo.delivery.ipp;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;

/**
 * Sends an {@link IPPRequest} to an IPP server as an HTTP POST of
 * application/ipp and reads the reply as an {@link IPPMessage}.
 */
public class IPPClient
{
  /** The IPP status when nothing matches the request, e.g. a server without printers. */
  private static final int CLIENT_ERROR_NOT_FOUND = 0x0406;

  private boolean mUseSystemProxy;
  private boolean mUseSSL;
  private String mCACertFile;
  private HTTPClient mClient;

  public void setUseSystemProxy(boolean pUseSystemProxy)
  {
    mUseSystemProxy = pUseSystemProxy;
  }

  public void setUseSSL(boolean pUseSSL)
  {
    mUseSSL = pUseSSL;
  }

  /**
   * Sets a file of the certificates trusted to sign the server's one.
   */
  public void setCACertFile(String pCACertFile)
  {
    mCACertFile = pCACertFile;
  }

  /**
   * Connects to the http or https URL and sends the request.
   */
  public void openRequest(String pUrl, IPPRequest pRequest) throws DeliveryException
  {
    HTTPRequest req = new HTTPRequest(pUrl, "POST");
    req.setContentType("application/ipp");
    req.setUseSSL(mUseSSL);
    req.setCACertFile(mCACertFile);
    if (mUseSystemProxy)
      req.setProxy(DeliveryUtil.getSystemProxySettings(pUrl));
    try
    {
      byte[] body = pRequest.getBytes();
      req.setContentLength(body.length);
      mClient = new HTTPClient();
      mClient.openRequest(req).write(body);
    }
    catch (IOException e)
    {
      throw new DeliveryException(e);
    }
  }

  /**
   * Reads the reply. An HTTP or IPP error status is thrown; "not found"
   * gives a reply without attributes.
   */
  public IPPMessage submitRequest() throws DeliveryException
  {
    HTTPResponse res = mClient.submitRequest();
    if (res.getStatusCode() != 200)
      throw new DeliveryException("IPP request failed: HTTP " + res.getStatusCode() + " "
                                  + res.getStatusMessage());
    IPPMessage msg = new IPPMessage(res.getBody());
    if (msg.mStatusCode >= 0x0400 && msg.mStatusCode != CLIENT_ERROR_NOT_FOUND)
      throw new DeliveryException("IPP request failed: status 0x" + Integer.toHexString(msg.mStatusCode));
    return msg;
  }

  public void closeRequest()
  {
    if (mClient != null)
      mClient.closeRequest();
    mClient = null;
  }
}
