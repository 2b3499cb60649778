package oracle.xdo.template.html;

/**
 * XML text helpers for the HTML to XSL-FO conversion.
 */
public class XMLUtil
{
  /**
   * Returns s with &amp;, &lt;, &gt; and &quot; replaced by their entity references.
   */
  public static String escape(String s)
  {
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();
  }
}
