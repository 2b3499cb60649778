/*
 * Parses CSS text into nested tables of rules and expands each declaration into single FO-named
 * properties. addStyle removes comments, skips at-rules and cuts the text into selector and body
 * pairs by brace depth. It parses each body once with parseStyle and files the result under every
 * comma-separated selector through addRule. The constructor loads the default sheet first, so
 * later addStyle, readStyleSheet or updateStyle calls override its properties name by name. The
 * static helpers use no instance state.
 */
package oracle.xdo.template.html.html2fo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Holds the CSS rules of one document, starting from a built-in default stylesheet. Rules are
 * stored by selector key ("p", ".c", "p.c", "#id", "p#id", ":lang(x)", "p[attr=\"v\"]",
 * "p:before" ...) with their declarations already expanded to single properties with FO names.
 * A rule with combinators is stored in the table of its last but one selector: "A B" under key B,
 * "A > B" under "&gt;" then B, "A + B" under "+" then B.
 */
public class StyleSheetManager
{
  /**
   * Parsed by addStyle like any other sheet, so grouped selectors and shorthands such as "margin:
   * 1.12em 0" are expanded the same way.
   */
  private static final String DEFAULT_STYLE =
    "h1 { font-size: 2em; margin: .67em 0; font-weight: bold }" +
    "h2 { font-size: 1.5em; margin: .75em 0; font-weight: bold }" +
    "h3 { font-size: 1.17em; margin: .83em 0; font-weight: bold }" +
    "h4 { margin: 1.12em 0; font-weight: bold }" +
    "h5 { font-size: .83em; margin: 1.5em 0; font-weight: bold }" +
    "h6 { font-size: .75em; margin: 1.67em 0; font-weight: bold }" +
    "p, blockquote, pre, dl { margin: 1.12em 0 }" +
    "ul, ol { margin-top: 1.12em; margin-bottom: 1.12em }" +
    "ul { list-style-type: disc } ol { list-style-type: decimal }" +
    "blockquote { margin-left: 40px; margin-right: 40px } dd { margin-left: 40px }" +
    "b, strong, th { font-weight: bold } th { text-align: center }" +
    "i, em, cite, var, address { font-style: italic }" +
    "u, ins { text-decoration: underline } s, strike, del { text-decoration: line-through }" +
    "pre, code, tt, kbd, samp { font-family: monospace } pre { white-space: pre }" +
    "center { text-align: center } big { font-size: larger } small { font-size: smaller }" +
    "sub { vertical-align: sub; font-size: smaller } sup { vertical-align: super; font-size: smaller }" +
    "a { color: blue; text-decoration: underline }";

  /**
   * Non-greedy and DOTALL, so each comment is removed on its own even when it spans lines.
   */
  private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);
  /**
   * Matches >, + or ~ with the spaces around them, but not inside brackets. The lookahead fails
   * when a ] comes before the next [, as in [title~=x].
   */
  private static final Pattern COMBINATOR = Pattern.compile("\\s*([>+~])\\s*(?![^\\[]*\\])");
  /**
   * Captures the attribute name and its unquoted value, so [type='a'], [type=a] and [type = "a"]
   * all normalize to [type="a"].
   */
  private static final Pattern ATTR_VALUE =
    Pattern.compile("\\[\\s*([\\w-]+)\\s*=\\s*[\"']?([^\"'\\]]*)[\"']?\\s*\\]");
  /**
   * A trailing !important is stripped and its priority is not kept.
   */
  private static final Pattern IMPORTANT = Pattern.compile("\\s*!\\s*important\\s*$");
  /**
   * Names with characters other than lower-case letters and hyphens, such as digits, are dropped.
   */
  private static final Pattern PROPERTY_NAME = Pattern.compile("[a-z-]+");
  private static final Pattern BORDER_STYLE =
    Pattern.compile("none|hidden|dotted|dashed|solid|double|groove|ridge|inset|outset");
  private static final String[] SIDES = {"top", "right", "bottom", "left"};

  private static final Hashtable<String,String> mFontSizes = new Hashtable<String,String>();

  static
  {
    // Keyword and value pairs, read two at a time.
    String[] sizes = {"xx-small", "7pt", "x-small", "7.5pt", "small", "10pt", "medium", "12pt",
                      "large", "13.5pt", "x-large", "18pt", "xx-large", "24pt",
                      "smaller", "83%", "larger", "120%"};
    for (int i = 0; i < sizes.length; i += 2)
    {
      mFontSizes.put(sizes[i], sizes[i+1]);
    }
  }

  /**
   * Each selector key maps to a table that holds property strings and, for descendant, child and
   * adjacent rules, further tables keyed by the next selector or combinator.
   */
  private Hashtable mStyles = new Hashtable();
  private int mStrictMode = 0;

  public StyleSheetManager()
  {
    addStyle(DEFAULT_STYLE);
  }

  /**
   * 0 converts everything, 1 logs elements without an exact FO equivalent, 2 also drops them.
   */
  public void setStrictMode(int mode)
  {
    mStrictMode = mode;
  }

  public int getStrictMode()
  {
    return mStrictMode;
  }

  /**
   * Returns the properties stored under selector, or an empty table.
   */
  public Hashtable getStyle(String selector)
  {
    Object style = mStyles.get(selector);
    // The stored table itself is returned, so changes to it alter the rule. A missing key gives a
    // fresh table that is not stored.
    return (style instanceof Hashtable) ? (Hashtable)style : new Hashtable();
  }

  public void updateStyle(String selector, String name, String value)
  {
    // The selector is used as given, without normalize, and the new properties override same-named
    // ones.
    getTable(mStyles, selector).putAll(expandShorthandProperties(name, value));
  }

  public void readStyleSheet(InputStream in) throws IOException
  {
    // The whole stream is read and decoded as UTF-8; an @charset rule is skipped like any other
    // at-rule.
    addStyle(new String(in.readAllBytes(), "UTF-8"));
  }

  /**
   * Adds the rules of a style sheet. At-rules (@import, @media, @page ...) are skipped.
   */
  public void addStyle(String css)
  {
    // HTML comment markers are blanked too, as they may wrap a sheet inside a style element.
    css = COMMENT.matcher(css).replaceAll(" ").replace("<!--", " ").replace("-->", " ");
    int i = 0;
    while (i < css.length())
    {
      int open = css.indexOf('{', i);
      int semi = css.indexOf(';', i);
      // A statement at-rule such as @import ends at the first semicolon before any brace and is
      // skipped whole.
      if (css.substring(i).trim().startsWith("@") && semi != -1 && (open == -1 || semi < open))
      {
        i = semi + 1;
        continue;
      }
      // With no brace left, no rule remains and any trailing text is ignored.
      if (open == -1)
      {
        break;
      }

      int close = open;
      // Brace depth is counted so that a block at-rule with nested rules, such as @media, is
      // consumed as one unit. An unclosed brace runs to the end of the text.
      for (int depth = 0; close < css.length(); close++)
      {
        char c = css.charAt(close);
        if (c == '{')
          depth++;
        else if (c == '}' && --depth == 0)
          break;
      }
      String selectors = css.substring(i, open).trim();
      String body = css.substring(open + 1, Math.min(close, css.length()));
      i = close + 1;

      if (!selectors.startsWith("@"))
      {
        // Parsed once for the whole group. putAll copies the entries, so each selector's table
        // gets its own copies.
        Hashtable decls = parseStyle(body);
        for (String selector : selectors.split(","))
        {
          addRule(selector.trim(), decls);
        }
      }
    }
  }

  private void addRule(String selector, Hashtable decls)
  {
    // Spaces are put around each combinator, then the selector is split on white space outside
    // brackets. "ul > li.x" gives ul, >, li.x; prev is ">", so the declarations go into the table
    // li.x inside > inside ul.
    String[] parts = COMBINATOR.matcher(selector).replaceAll(" $1 ").trim().split("\\s+(?![^\\[]*\\])");
    int n = parts.length;
    // A blank selector splits into one empty part and is ignored.
    if (parts[0].length() == 0)
    {
      return;
    }

    Hashtable table = mStyles;
    if (n > 1)
    {
      String prev = parts[n-2];
      // Rules with ~ are not stored, nor a > or + with nothing before it. Only the last two
      // compound selectors count, so "div ul li" is filed like "ul li".
      if (prev.equals("~") || ((prev.equals(">") || prev.equals("+")) && n < 3))
      {
        return;
      }
      if (prev.equals(">") || prev.equals("+"))
      {
        table = getTable(getTable(mStyles, normalize(parts[n-3])), prev);
      }
      else
      {
        table = getTable(mStyles, normalize(prev));
      }
    }
    getTable(table, normalize(parts[n-1])).putAll(decls);
  }

  /**
   * Lower-cases the element name and writes attribute values in double quotes.
   */
  private static String normalize(String selector)
  {
    // Only the leading run of letters and digits is lower-cased, so "P.Note" becomes "p.Note".
    // "::" becomes ":", so "p::before" matches "p:before".
    int end = 0;
    while (end < selector.length() && Character.isLetterOrDigit(selector.charAt(end)))
    {
      end++;
    }
    selector = selector.substring(0, end).toLowerCase() + selector.substring(end);
    return ATTR_VALUE.matcher(selector.replace("::", ":")).replaceAll("[$1=\"$2\"]");
  }

  private static Hashtable getTable(Hashtable parent, String key)
  {
    // A non-table value under the key, such as a property string, is replaced by a new empty
    // table.
    Object table = parent.get(key);
    if (!(table instanceof Hashtable))
    {
      table = new Hashtable();
      parent.put(key, table);
    }
    return (Hashtable)table;
  }

  /**
   * Maps xx-small ... xx-large to points and smaller/larger to percentages; other values are
   * returned unchanged.
   */
  public static String convertFontSize(String size)
  {
    String value = mFontSizes.get(size);
    return value != null ? value : size;
  }

  /**
   * Parses CSS declarations ("name: value; ...") into a table of expanded FO properties.
   */
  public static Hashtable parseStyle(String decls)
  {
    Hashtable styles = new Hashtable();
    // Semicolons inside quotes or parentheses do not split, so url(a;b) stays whole.
    for (String decl : split(decls, true))
    {
      int colon = decl.indexOf(':');
      if (colon <= 0)
      {
        continue;
      }
      String name = decl.substring(0, colon).trim().toLowerCase();
      String value = IMPORTANT.matcher(decl.substring(colon + 1)).replaceFirst("").trim();
      if (value.length() > 0 && PROPERTY_NAME.matcher(name).matches())
      {
        styles.putAll(expandShorthandProperties(name, value));
      }
    }
    return styles;
  }

  /**
   * Expands margin, padding, the border shorthands and list-style to single properties and maps
   * white-space and vertical-align sub/super to FO properties. Any other property is returned as
   * it is.
   */
  public static Hashtable expandShorthandProperties(String name, String value)
  {
    Hashtable props = new Hashtable();
    String[] values = splitValues(value);

    if ((name.equals("margin") || name.equals("padding")) && values.length > 0)
    {
      putSides(props, name + "-", "", values);
    }
    else if (name.matches("border-(width|style|color)") && values.length > 0)
    {
      // "border-width" minus its first six characters is "-width", giving border-top-width and the
      // other sides.
      putSides(props, "border-", name.substring(6), values);
    }
    else if (name.equals("border"))
    {
      // Every token applies to all four sides.
      for (String side : SIDES)
      {
        putBorder(props, "border-" + side, values);
      }
    }
    else if (name.matches("border-(top|right|bottom|left)"))
    {
      putBorder(props, name, values);
    }
    else if (name.equals("list-style"))
    {
      // Each token is classified on its own, and a later token of the same kind replaces an
      // earlier one. Anything that is not a url or a position is taken as the type.
      for (String v : values)
      {
        if (v.startsWith("url"))
          props.put("list-style-image", v);
        else if (v.equals("inside") || v.equals("outside"))
          props.put("list-style-position", v);
        else
          props.put("list-style-type", v);
      }
    }
    else if (name.equals("white-space"))
    {
      // pre, pre-wrap and pre-line all preserve white space and line feeds, but only pre and
      // nowrap stop wrapping. Any other value, normal included, adds no properties.
      if (value.startsWith("pre"))
      {
        props.put("white-space-treatment", "preserve");
        props.put("linefeed-treatment", "preserve");
        props.put("white-space-collapse", "false");
      }
      if (value.equals("pre") || value.equals("nowrap"))
      {
        props.put("wrap-option", "no-wrap");
      }
    }
    else if (name.equals("vertical-align") && (value.equals("sub") || value.equals("super")))
    {
      // Other vertical-align values reach the last branch and pass through unchanged.
      props.put("baseline-shift", value);
    }
    else
    {
      props.put(name, value);
    }
    return props;
  }

  private static void putSides(Hashtable props, String prefix, String suffix, String[] values)
  {
    // Rows follow the CSS one-to-four value rule for top, right, bottom and left. "1em 0" gives
    // 1em top and bottom and 0 right and left. Beyond four values, only the first four are used.
    int[][] index = {{0, 0, 0, 0}, {0, 1, 0, 1}, {0, 1, 2, 1}, {0, 1, 2, 3}};
    int[] idx = index[Math.min(values.length, 4) - 1];
    for (int i = 0; i < 4; i++)
    {
      props.put(prefix + SIDES[i] + suffix, values[idx[i]]);
    }
  }

  private static void putBorder(Hashtable props, String prefix, String[] values)
  {
    for (String v : values)
    {
      // Each token is sorted by form: a style keyword, then a width keyword, length or number, and
      // otherwise a colour. "thin solid red" sets width thin, style solid and color red.
      if (BORDER_STYLE.matcher(v).matches())
        props.put(prefix + "-style", v);
      else if (v.matches("thin|medium|thick") || HTML2FOUtil.isLength(v) || HTML2FOUtil.isNumber(v))
        props.put(prefix + "-width", v);
      else
        props.put(prefix + "-color", v);
    }
  }

  /**
   * Splits on white space, keeping quoted strings and parentheses whole (quotes included).
   */
  public static String[] splitValues(String value)
  {
    return split(value, false).toArray(new String[0]);
  }

  private static Vector<String> split(String s, boolean onSemicolon)
  {
    Vector<String> parts = new Vector<String>();
    StringBuffer cur = new StringBuffer();
    char quote = 0;
    int depth = 0;
    for (char c : s.toCharArray())
    {
      if (quote != 0)
      {
        // Inside quotes only the matching quote is noticed; separators and parentheses there are
        // copied.
        if (c == quote)
          quote = 0;
      }
      else if (c == '"' || c == '\'')
        quote = c;
      else if (c == '(')
        depth++;
      else if (c == ')')
        depth--;
      else if (depth <= 0 && (onSemicolon ? c == ';' : Character.isWhitespace(c)))
      {
        // Runs of separators add no empty parts.
        if (cur.toString().trim().length() > 0)
          parts.add(cur.toString().trim());
        cur.setLength(0);
        continue;
      }
      cur.append(c);
    }
    if (cur.toString().trim().length() > 0)
      parts.add(cur.toString().trim());
    return parts;
  }
}
