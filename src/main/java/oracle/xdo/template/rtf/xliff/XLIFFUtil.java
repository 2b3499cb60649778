package oracle.xdo.template.rtf.xliff;

import java.util.Hashtable;

import oracle.xdo.common.xliff.TransUnit;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XLIFF helpers.
 */
public class XLIFFUtil
{
  /**
   * Reads the trans-units of an XLIFF document into a table of id to TransUnit.
   * A null document gives an empty table.
   */
  public static Hashtable XLIFF2TransUnits(XMLDocument doc)
  {
    Hashtable units = new Hashtable();
    if (doc == null)
      return units;
    NodeList list = doc.getElementsByTagNameNS("*", "trans-unit");
    for (int i = 0; i < list.getLength(); i++)
    {
      Element unit = (Element)list.item(i);
      String id = unit.getAttribute("id");
      String resname = unit.hasAttribute("resname") ? unit.getAttribute("resname") : null;
      units.put(id, new TransUnit(id, resname, getChildText(unit, "source"),
                                  getChildText(unit, "target")));
    }
    return units;
  }

  private static String getChildText(Element unit, String name)
  {
    NodeList list = unit.getElementsByTagNameNS("*", name);
    return list.getLength() > 0 ? list.item(0).getTextContent() : null;
  }
}
