/*
 * Stand-in for the XML parser of the maker's XML kit: the element class of
 * every parsed or created document. Built on Apache Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl
{
  XMLElement(CoreDocumentImpl doc, String name)
  {
    super(doc, name);
  }

  XMLElement(CoreDocumentImpl doc, String uri, String qName, String localName)
  {
    super(doc, uri, qName, localName);
  }

  /**
   * The child elements (direct children only) with the given tag name.
   */
  public NodeList getChildrenByTagName(String name)
  {
    return XMLDocument.childrenByTagName(this, name);
  }

  /**
   * The text held in this element and its descendants.
   */
  public String getText()
  {
    return getTextContent();
  }
}
