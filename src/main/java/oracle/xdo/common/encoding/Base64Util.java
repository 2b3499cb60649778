package oracle.xdo.common.encoding;

import java.util.Base64;

public class Base64Util
{
  /**
   * Plain Base64, padded, without line breaks.
   */
  public static String encode(byte[] data)
  {
    return encode(data, false, false);
  }

  /**
   * Base64 of the data, with MIME line breaks when <code>lineBreaks</code>
   * and in the URL-safe alphabet when <code>urlSafe</code>.
   */
  public static String encode(byte[] data, boolean lineBreaks, boolean urlSafe)
  {
    Base64.Encoder enc = urlSafe ? Base64.getUrlEncoder()
                         : lineBreaks ? Base64.getMimeEncoder() : Base64.getEncoder();
    return enc.encodeToString(data);
  }

  public static byte[] decode(String data)
  {
    return Base64.getMimeDecoder().decode(data);
  }
}
