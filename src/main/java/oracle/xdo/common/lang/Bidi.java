package oracle.xdo.common.lang;

/**
 * Bidirectional text support.
 */
public class Bidi
{
  /**
   * @return true if the string holds right-to-left characters or bidi controls, so that it
   *         does not simply show left to right
   */
  public static boolean isBidiString(String str)
  {
    return str != null &&
           java.text.Bidi.requiresBidi(str.toCharArray(), 0, str.length());
  }
}
