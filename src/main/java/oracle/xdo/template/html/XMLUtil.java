package oracle.xdo.template.html;

import oracle.xdo.template.html.html2fo.FormattingObject;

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
    return FormattingObject.escapeMarkup(s);
  }
}
