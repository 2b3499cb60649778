package oracle.xdo.common.net;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class URLEncoder
{
  public static String encode(String s, String enc) throws UnsupportedEncodingException
  {
    return java.net.URLEncoder.encode(s, enc);
  }

  /**
   * As encode, with spaces written as %20 rather than +. An unknown encoding throws the unchecked
   * UnsupportedCharsetException.
   */
  public static String encode2(String s, String enc)
  {
    return java.net.URLEncoder.encode(s, Charset.forName(enc)).replace("+", "%20");
  }
}
