package oracle.xdo.common.xml.extractnodes;

import java.util.LinkedHashSet;

/**
 * Collects the element names that XPath expressions use. Steps joined by '/' on the child axis
 * are kept together ("ROW/AMOUNT"); literals, numbers, variables, function names, attributes,
 * operators and other axes' names are left out. Each name or path is kept once, in the order
 * first seen.
 */
public class XPathExtractNodes
{
  private final LinkedHashSet<String> mNames = new LinkedHashSet<String>();

  /**
   * Adds the names that the expression uses.
   */
  public void parse(String xpath)
  {
    StringBuilder run = new StringBuilder();
    // True after a token that ends an operand: a following name is then an operator (and, or,
    // div, mod) and a following '*' is the multiplication.
    boolean afterOperand = false;
    boolean afterSlash = false;
    boolean attributeAxis = false;
    int n = xpath.length();
    int i = 0;
    while (i < n)
    {
      char c = xpath.charAt(i);
      if (Character.isWhitespace(c))
      {
        i++;
        continue;
      }
      if (isNameStart(c))
      {
        int end = i + 1;
        while (end < n && isNameChar(xpath.charAt(end)))
        {
          end++;
        }
        // A ':' joins a prefix and a local name, but not in the axis separator "::".
        if (end + 1 < n && xpath.charAt(end) == ':' && xpath.charAt(end + 1) != ':'
            && isNameStart(xpath.charAt(end + 1)))
        {
          end += 2;
          while (end < n && isNameChar(xpath.charAt(end)))
          {
            end++;
          }
        }
        String name = xpath.substring(i, end);
        int next = end;
        while (next < n && Character.isWhitespace(xpath.charAt(next)))
        {
          next++;
        }
        i = end;
        if (afterOperand)
        {
          // and, or, div, mod
          afterOperand = false;
          afterSlash = false;
          flush(run);
        }
        else if (next < n && xpath.charAt(next) == '(')
        {
          // a function or a node type test
          afterSlash = false;
          flush(run);
        }
        else if (xpath.startsWith("::", next))
        {
          attributeAxis = "attribute".equals(name);
          if (!"child".equals(name))
          {
            flush(run);
            afterSlash = false;
          }
          i = next + 2;
        }
        else
        {
          if (attributeAxis)
          {
            attributeAxis = false;
          }
          else
          {
            if (!afterSlash)
            {
              flush(run);
            }
            if (run.length() > 0)
            {
              run.append('/');
            }
            run.append(name);
          }
          afterSlash = false;
          afterOperand = true;
        }
        continue;
      }
      boolean wasAfterOperand = afterOperand;
      afterOperand = false;
      if (c == '/')
      {
        if (i + 1 < n && xpath.charAt(i + 1) == '/')
        {
          flush(run);
          i += 2;
        }
        else
        {
          afterSlash = run.length() > 0;
          i++;
        }
        continue;
      }
      afterSlash = false;
      flush(run);
      if (c == '\'' || c == '"')
      {
        int end = xpath.indexOf(c, i + 1);
        i = (end < 0 ? n : end + 1);
        afterOperand = true;
      }
      else if (c == '$' || c == '@' || Character.isDigit(c) || c == '.')
      {
        // a variable, an attribute, a number or a context step: skip it with its name
        i++;
        while (i < n && (isNameChar(xpath.charAt(i)) || xpath.charAt(i) == ':'))
        {
          i++;
        }
        afterOperand = true;
      }
      else
      {
        // ')' and ']' end an operand, and so does '*' where it is a name test
        afterOperand = (c == ')' || c == ']' || (c == '*' && !wasAfterOperand));
        i++;
      }
    }
    flush(run);
  }

  /**
   * The names and paths collected from all expressions parsed.
   */
  public String[] getNodeNames()
  {
    return mNames.toArray(new String[mNames.size()]);
  }

  private void flush(StringBuilder run)
  {
    if (run.length() > 0)
    {
      mNames.add(run.toString());
      run.setLength(0);
    }
  }

  private static boolean isNameStart(char c)
  {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isNameChar(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
  }
}
