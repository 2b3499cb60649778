package oracle.xdo.template.online.dms.util;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Element look-ups in layout XML.
 */
public class DMSXmlUtil
{
  /**
   * The first descendant with the tag name, in document order, or null; e.g. the field of a
   * function, which sits inside its parameter element.
   */
  public static XMLElement getFirstChildByTagName(String tagName, Element parent)
  {
    return (XMLElement)getFirstElementByTagName(tagName, parent);
  }

  /**
   * The first descendant with the tag name, in document order, or null.
   */
  public static Element getFirstElementByTagName(String tagName, Element parent)
  {
    NodeList nodes = parent.getElementsByTagName(tagName);
    return nodes.getLength() > 0? (Element)nodes.item(0): null;
  }

  /**
   * All descendants with the tag name, in document order.
   */
  public static List<XMLElement> getXMLElementsByTagName(String tagName, Element parent)
  {
    return toList(parent.getElementsByTagName(tagName));
  }

  /**
   * The direct children with the tag name.
   */
  public static List<XMLElement> getChildrenByTagName(String tagName, Element parent)
  {
    return toList(((XMLElement)parent).getChildrenByTagName(tagName));
  }

  private static List<XMLElement> toList(NodeList nodes)
  {
    List<XMLElement> list = new ArrayList<XMLElement>();
    for (int i = 0; i < nodes.getLength(); i++)
      list.add((XMLElement)nodes.item(i));
    return list;
  }
}
