package oracle.xdo.template.pdf.util;

/**
 * Finds where a PDF value ends. Each method takes the index the value starts
 * at, the index to stop at and the bytes, and gives the index just past the
 * value (at most the stop index).
 */
public class PDFObjectTokenizer
{
  private static boolean isWhite(int b)
  {
    return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
  }

  private static boolean isDelimiter(int b)
  {
    return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']'
           || b == '{' || b == '}' || b == '/' || b == '%';
  }

  /**
   * True for a char that starts a value right after a key: whitespace or one
   * of / ( &lt; [.
   */
  public static boolean isValueStarted(char ch)
  {
    return ch <= ' ' || ch == '/' || ch == '(' || ch == '<' || ch == '[';
  }

  /**
   * A "&lt;&lt;...&gt;&gt;" dictionary, nested ones and strings skipped.
   */
  public static int getDictionaryEndIdx(int start, int end, byte[] data)
  {
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      byte b = data[i];
      if (b == '(')
        i = getStringEndIdx(i, end, data) - 1;
      else if (b == '<' && i + 1 < end && data[i + 1] == '<')
      {
        depth++;
        i++;
      }
      else if (b == '<')
        i = getHexaStringEndIdx(i, end, data) - 1;
      else if (b == '>' && i + 1 < end && data[i + 1] == '>')
      {
        i++;
        if (--depth == 0)
          return i + 1;
      }
    }
    return end;
  }

  /**
   * A name: the slash and the regular chars after it.
   */
  public static int getNameEndIdx(int start, int end, byte[] data)
  {
    int i = start + 1;
    while (i < end && !isWhite(data[i]) && !isDelimiter(data[i]))
      i++;
    return i;
  }

  /**
   * A keyword such as true, false or null: the letters from start.
   */
  public static int getBooleanEndIdx(int start, int end, byte[] data)
  {
    int i = start;
    while (i < end && Character.isLetter((char)data[i]))
      i++;
    return i;
  }

  /**
   * A "&lt;...&gt;" hex string.
   */
  public static int getHexaStringEndIdx(int start, int end, byte[] data)
  {
    for (int i = start + 1; i < end; i++)
    {
      if (data[i] == '>')
        return i + 1;
    }
    return end;
  }

  /**
   * A "[...]" array, nested arrays and strings skipped.
   */
  public static int getArrayEndIdx(int start, int end, byte[] data)
  {
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      byte b = data[i];
      if (b == '(')
        i = getStringEndIdx(i, end, data) - 1;
      else if (b == '<' && (i + 1 >= end || data[i + 1] != '<'))
        i = getHexaStringEndIdx(i, end, data) - 1;
      else if (b == '[')
        depth++;
      else if (b == ']' && --depth == 0)
        return i + 1;
    }
    return end;
  }

  /**
   * A "(...)" literal string: balanced parentheses, a backslash escapes the
   * next byte.
   */
  public static int getStringEndIdx(int start, int end, byte[] data)
  {
    int depth = 0;
    for (int i = start; i < end; i++)
    {
      byte b = data[i];
      if (b == '\\')
        i++;
      else if (b == '(')
        depth++;
      else if (b == ')' && --depth == 0)
        return i + 1;
    }
    return end;
  }

  /**
   * A number, or an indirect reference "n g R" that starts with it.
   */
  public static int getRefOrNumberEndIdx(int start, int end, byte[] data)
  {
    int i = numberEnd(start, end, data);
    // look ahead for " g R"
    int j = i;
    while (j < end && isWhite(data[j]))
      j++;
    if (j == i || j >= end || !Character.isDigit((char)data[j]))
      return i;
    int k = numberEnd(j, end, data);
    int r = k;
    while (r < end && isWhite(data[r]))
      r++;
    if (r == k || r >= end || data[r] != 'R')
      return i;
    if (r + 1 < end && !isWhite(data[r + 1]) && !isDelimiter(data[r + 1]))
      return i;
    return r + 1;
  }

  private static int numberEnd(int start, int end, byte[] data)
  {
    int i = start;
    if (i < end && (data[i] == '-' || data[i] == '+'))
      i++;
    while (i < end && (Character.isDigit((char)data[i]) || data[i] == '.'))
      i++;
    return i;
  }
}
