package oracle.xdo.common.lang;

/**
 * A character of laid-out text with the font it is drawn in (null when not known).
 */
public class XDOChar
{
  public XDOChar(char ch, Object font)
  {
    mChar = ch;
    mFont = font;
  }

  public char getChar()
  {
    return mChar;
  }

  private char mChar;
  private Object mFont;
}
