/*
 * Stand-in for the XML parser of the maker's XML kit: a DOM document whose
 * elements are all XMLElements. Built on Apache Xerces.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.dom.DocumentImpl;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocument extends DocumentImpl
{
  public Element createElement(String name) throws DOMException
  {
    if (errorChecking && !isXMLName(name, false))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR, name);
    return new XMLElement(this, name);
  }

  public Element createElementNS(String uri, String qName) throws DOMException
  {
    int colon = qName.indexOf(':');
    return new XMLElement(this, uri, qName, qName.substring(colon + 1));
  }

  public Element createElementNS(String uri, String qName, String localName)
    throws DOMException
  {
    return new XMLElement(this, uri, qName, localName);
  }

  /**
   * The child elements (direct children only) with the given tag name.
   */
  public NodeList getChildrenByTagName(String name)
  {
    return childrenByTagName(this, name);
  }

  static NodeList childrenByTagName(Node parent, String name)
  {
    final List<Node> list = new ArrayList<Node>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
        list.add(n);
    }
    return new NodeList()
    {
      public Node item(int i)
      {
        return i >= 0 && i < list.size() ? list.get(i) : null;
      }

      public int getLength()
      {
        return list.size();
      }
    };
  }
}
