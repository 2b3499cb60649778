package oracle.xdo.common.lang;

/**
 * A character of laid-out text. The font it is drawn in is given (null when not known) but
 * nothing reads it, so it is not kept.
 */
public class XDOChar
{
  public XDOChar(char ch, Object font)
  {
    mChar = ch;
  }

  public char getChar()
  {
    return mChar;
  }

  private char mChar;
}
