package oracle.xdo.common.net;

import java.io.UnsupportedEncodingException;

public class URLEncoder
{
  public static String encode(String s, String enc) throws UnsupportedEncodingException
  {
    return java.net.URLEncoder.encode(s, enc);
  }

  /**
   * As encode, with spaces written as %20 rather than +.
   */
  public static String encode2(String s, String enc) throws UnsupportedEncodingException
  {
    return encode(s, enc).replace("+", "%20");
  }
}
