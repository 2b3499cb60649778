package oracle.xdo.common.net;

import java.nio.charset.Charset;

public class URLEncoder
{
  /**
   * As java.net.URLEncoder.encode, with spaces written as %20 rather than +. An unknown encoding
   * throws the unchecked UnsupportedCharsetException.
   */
  public static String encode2(String s, String enc)
  {
    return java.net.URLEncoder.encode(s, Charset.forName(enc)).replace("+", "%20");
  }
}
