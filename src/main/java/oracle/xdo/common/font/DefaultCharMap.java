package oracle.xdo.common.font;

/**
 * Maps characters that fonts often lack to plain ones: curly quotes to straight quotes.
 */
public class DefaultCharMap
{
  public String map(String str)
  {
    if (str == null)
      return null;
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++)
    {
      char ch = str.charAt(i);
      switch (ch)
      {
        case '\u2018': case '\u2019': case '\u201a': case '\u201b':
          sb.append('\'');
          break;
        case '\u201c': case '\u201d': case '\u201e': case '\u201f':
          sb.append('"');
          break;
        default:
          sb.append(ch);
      }
    }
    return sb.toString();
  }
}
