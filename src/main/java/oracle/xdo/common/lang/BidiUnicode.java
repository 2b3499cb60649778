package oracle.xdo.common.lang;

import java.util.Arrays;

/**
 * Resolves the bidi types of a run of characters.  The type codes are 0 L, 1 LRE, 2 LRO, 3 R,
 * 4 AL, 5 RLE, 6 RLO, 7 S, 8 EN, 9 ES, 10 ET, 11 AN, 12 CS, 13 NSM, 14 B, 15 ON, 16 BN, 17 PDF
 * and 18 WS.  The embedding levels come from the JDK's bidi algorithm: a character on an odd
 * level resolves to R and on an even level to L, so AL never appears.  Numbers (EN, AN) and
 * characters whose type was changed keep their type.
 */
public class BidiUnicode
{
  /**
   * A character of each type, put in place of a character whose type was changed.
   */
  private static final char[] TYPE_CHARS =
  {
    'a', '\u202a', '\u202d', '\u05d0', '\u0627', '\u202b', '\u202e', '\t', '0', '+', '#',
    '\u0660', ',', '\u0300', '\u2029', '!', '\u200b', '\u202c', ' '
  };

  public BidiUnicode()
  {
    Arrays.fill(mTypes, (byte)-1);
  }

  /**
   * Gives a character from 0 to 255 another bidi type.
   */
  public void changeType(byte ch, byte type)
  {
    mTypes[ch & 0xff] = type;
  }

  /**
   * Resolves the types of the characters in a paragraph.
   * @param baseLevel 0 for a left-to-right paragraph, 1 for right-to-left
   */
  public void resolve(XDOChar[] chars, int baseLevel)
  {
    char[] text = new char[chars.length];
    byte[] types = new byte[chars.length];
    for(int i=0; i<chars.length; i++)
    {
      char ch = chars[i].getChar();
      types[i] = ch < 256 ? mTypes[ch] : -1;
      text[i] = types[i] >= 0 ? TYPE_CHARS[types[i]] : ch;
    }

    java.text.Bidi bidi =
      new java.text.Bidi(text, 0, null, 0, text.length,
                         (baseLevel & 1) != 0 ? java.text.Bidi.DIRECTION_RIGHT_TO_LEFT
                                              : java.text.Bidi.DIRECTION_LEFT_TO_RIGHT);
    for(int i=0; i<text.length; i++)
    {
      if(types[i] >= 0)
        continue;
      byte dir = Character.getDirectionality(text[i]);
      if(dir == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
        types[i] = 8;
      else if(dir == Character.DIRECTIONALITY_ARABIC_NUMBER)
        types[i] = 11;
      else
        types[i] = (byte)((bidi.getLevelAt(i) & 1) != 0 ? 3 : 0);
    }
    mResolvedTypes = types;
  }

  /**
   * @return the types found by the last resolve, one for each character
   */
  public byte[] getResolvedTypes()
  {
    return mResolvedTypes;
  }

  private byte[] mTypes = new byte[256];
  private byte[] mResolvedTypes;
}
