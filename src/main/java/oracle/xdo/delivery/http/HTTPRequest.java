package oracle.xdo.delivery.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryUtil;

/**
 * One HTTP request, as sent by {@link HTTPClient}: URL, method, headers,
 * body, authentication, proxy and transfer settings.
 */
public class HTTPRequest
{
    String mUrl;
    String mMethod;
    String mContentType;
    /** The body length in bytes; -1 sends the body chunked. */
    long mContentLength = -1;
    boolean mIsChunked;
    boolean mIsBuffered;
    boolean mUseSSL;
    String mCACertFile;
    String mBasicUser, mBasicPassword;
    String mDigestUser, mDigestPassword;
    Proxy mProxy;
    String mProxyBasicUser, mProxyBasicPassword;
    String mProxyDigestUser, mProxyDigestPassword;
    int mTimeout;
    Hashtable<String, String> mRequestProperties = new Hashtable<String, String>();
    InputStream mBody;

    public HTTPRequest(String pUrl, String pMethod)
    {
        mUrl = pUrl;
        mMethod = pMethod;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setMethod(String pMethod)
    {
        mMethod = pMethod;
    }

    public String getMethod()
    {
        return mMethod;
    }

    public void setContentType(String pContentType)
    {
        mContentType = pContentType;
    }

    public String getContentType()
    {
        return mContentType;
    }

    /**
     * Sets the body length in bytes; -1 sends the body chunked.
     */
    public void setContentLength(long pLength)
    {
        mContentLength = pLength;
    }

    public long getContentLength()
    {
        return mContentLength;
    }

    /**
     * Sends the body in chunks, with no length given beforehand.
     */
    public void setIsChunked(boolean pChunked)
    {
        mIsChunked = pChunked;
    }

    /**
     * Buffers the whole body in memory before sending it, so that the request
     * can be sent again after an authentication challenge.
     */
    public void setIsBuffered(boolean pBuffered)
    {
        mIsBuffered = pBuffered;
    }

    /**
     * The request line carries the full URL when the request goes through a
     * proxy, as proxies need, and the path otherwise; this setting does not
     * change that.
     */
    public void setUseFullURL(boolean pUseFullURL)
    {
    }

    /**
     * An https URL is always sent over TLS; with SSL on, the CA certificate
     * file, if set, replaces the default trust store.
     */
    public void setUseSSL(boolean pUseSSL)
    {
        mUseSSL = pUseSSL;
    }

    /**
     * Sets a file of PEM or DER X.509 certificates trusted to sign the
     * server's certificate.
     */
    public void setCACertFile(String pFileName)
    {
        mCACertFile = pFileName;
    }

    public void setBasicAuthentication(String pUser, String pPassword)
    {
        mBasicUser = pUser;
        mBasicPassword = pPassword;
    }

    /**
     * Answers the server's digest challenge; the body is then buffered.
     */
    public void setDigestAuthentication(String pUser, String pPassword)
    {
        mDigestUser = pUser;
        mDigestPassword = pPassword;
    }

    public void setProxy(String pHost, int pPort)
    {
        mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pHost, pPort));
    }

    public void setProxy(Proxy pProxy)
    {
        mProxy = pProxy;
    }

    public void setProxyBasicAuthentication(String pUser, String pPassword)
    {
        mProxyBasicUser = pUser;
        mProxyBasicPassword = pPassword;
    }

    /**
     * Answers the proxy's digest challenge; the body is then buffered.
     */
    public void setProxyDigestAuthentication(String pUser, String pPassword)
    {
        mProxyDigestUser = pUser;
        mProxyDigestPassword = pPassword;
    }

    /**
     * Sets the connect and read timeout in milliseconds.
     */
    public void setTimeout(int pMillis)
    {
        mTimeout = pMillis;
    }

    public void addRequestProperty(String pName, String pValue)
    {
        mRequestProperties.put(pName, pValue);
    }

    /**
     * Sets the body that {@link HTTPClient#submitRequest(HTTPRequest)} sends.
     * The content length becomes the bytes available now; set it afterwards
     * for streams that can not tell.
     */
    public void setBody(InputStream pBody)
    {
        mBody = pBody;
        try
        {
            mContentLength = pBody.available();
        }
        catch (IOException e)
        {
            DeliveryUtil.log(this, e, 1, null);
        }
    }
}
