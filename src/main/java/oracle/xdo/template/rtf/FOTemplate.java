package oracle.xdo.template.rtf;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Builds the XSL elements of a template.
 */
public class FOTemplate
{
  private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

  /**
   * A new xsl:value-of element of the document that selects the expression.
   */
  public static Element createXSLValueOfElement(XMLDocument doc, String select)
  {
    Element e = doc.createElementNS(XSL_NS, "xsl:value-of");
    e.setAttribute("select", select);
    return e;
  }
}
