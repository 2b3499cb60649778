package oracle.xdo.delivery.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers on URLs and HTTP bodies.
 */
public class HTTPUtil
{
    private HTTPUtil()
    {
    }

    /**
     * Returns the bytes as ASCII text, with every other byte shown as '.'.
     */
    public static String getAsciiDump(byte[] pBytes)
    {
        if (pBytes == null)
            return "";
        StringBuffer sb = new StringBuffer(pBytes.length);
        for (int i = 0; i < pBytes.length; i++)
        {
            int c = pBytes[i] & 0xff;
            sb.append((c >= 0x20 && c < 0x7f) || c == '\r' || c == '\n' || c == '\t' ? (char) c : '.');
        }
        return sb.toString();
    }

    /**
     * Returns the query of the URL as written, without '?', or null.
     */
    public static String getParameters(String pUrl)
    {
        return toURL(pUrl).getQuery();
    }

    /**
     * Returns the path of the URL as written, still encoded.
     */
    public static String getPath(String pUrl)
    {
        return toURL(pUrl).getPath();
    }

    public static String getHost(String pUrl)
    {
        return toURL(pUrl).getHost();
    }

    /**
     * Returns the port of the URL, or the default port of its scheme.
     */
    public static int getPort(String pUrl)
    {
        URL url = toURL(pUrl);
        return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
    }

    private static URL toURL(String pUrl)
    {
        try
        {
            return new URL(pUrl);
        }
        catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
