package oracle.xdo.delivery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.net.URLEncoder;

/**
 * Static helpers shared by the delivery channels.
 */
public class DeliveryUtil
{
    private DeliveryUtil()
    {
    }

    /**
     * Logs a message of the caller at the given level (1 debug ... 6 fatal).
     * The request's properties are passed for context and not written.
     */
    public static void log(Object pCaller, String pMessage, int pLevel, Hashtable pProps)
    {
        Logger.log(pCaller, pMessage, pLevel);
    }

    /**
     * Logs an exception of the caller at the given level.
     */
    public static void log(Object pCaller, Throwable pThrowable, int pLevel, Hashtable pProps)
    {
        Logger.log(pCaller, pThrowable, pLevel);
    }

    /**
     * Copies the input to the output until the end of the input and returns
     * the number of bytes copied. Neither stream is closed.
     */
    public static int readWrite(InputStream pIn, OutputStream pOut) throws IOException
    {
        byte[] buf = new byte[8192];
        int total = 0;
        int n;
        while ((n = pIn.read(buf)) != -1)
        {
            pOut.write(buf, 0, n);
            total += n;
        }
        pOut.flush();
        return total;
    }

    /**
     * URL-encodes each segment of a path in the given character encoding,
     * keeping the slashes and writing spaces as %20.
     */
    public static String encodeDirectoryName(String pName, String pEncoding)
        throws UnsupportedEncodingException
    {
        String[] segments = pName.split("/", -1);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < segments.length; i++)
        {
            if (i > 0)
                sb.append('/');
            sb.append(URLEncoder.encode2(segments[i], pEncoding));
        }
        return sb.toString();
    }

    /**
     * Returns the proxy that the system's proxy settings choose for the URL,
     * or Proxy.NO_PROXY.
     */
    public static Proxy getSystemProxySettings(String pUrl)
    {
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(pUrl));
        return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }

    /**
     * Returns true if this Java runtime supports the character encoding.
     */
    public static boolean isEncodingAvailable(String pEncoding)
    {
        try
        {
            return Charset.isSupported(pEncoding);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns the value of the attribute in an HTML tag, without quotes, or
     * null. The attribute name is matched case-insensitively.
     */
    public static String findAttribute(String pTag, String pAttribute)
    {
        Matcher m = Pattern.compile("(?i)(?:^|[\\s<])" + Pattern.quote(pAttribute)
                                    + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(pTag);
        if (!m.find())
            return null;
        for (int i = 1; i <= 3; i++)
        {
            if (m.group(i) != null)
                return m.group(i);
        }
        return null;
    }

    /**
     * Finds the local file that an HTML source reference points to: through
     * the URL prefix to directory mappings, as a file: URL, as an absolute
     * path or relative to the current directory. Returns the File, or null if
     * none exists.
     */
    public static Object isAvailable(String pSrc, String pCurrentDir, Hashtable pDirMappings)
    {
        if (pDirMappings != null)
        {
            for (Enumeration e = pDirMappings.keys(); e.hasMoreElements(); )
            {
                String prefix = (String) e.nextElement();
                if (pSrc.startsWith(prefix))
                {
                    File f = new File((String) pDirMappings.get(prefix),
                                      pSrc.substring(prefix.length()));
                    if (f.isFile())
                        return f;
                }
            }
        }
        File f = null;
        if (pSrc.startsWith("file:"))
        {
            try
            {
                f = new File(URI.create(pSrc));
            }
            catch (IllegalArgumentException e)
            {
                f = new File(pSrc.substring(5));
            }
        }
        else
        {
            f = new File(pSrc);
            if (!f.isAbsolute() && pCurrentDir != null)
                f = new File(pCurrentDir, pSrc);
        }
        return f.isFile() ? f : null;
    }

    /**
     * Replaces every occurrence of one string by another.
     */
    public static String replaceString(String pString, String pFrom, String pTo)
    {
        return pString.replace(pFrom, pTo);
    }
}
