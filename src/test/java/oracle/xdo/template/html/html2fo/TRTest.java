/*
 * Converts a small table with a cell spanning two rows and two columns and checks how the FO grid
 * accounts for the slots it holds. The grid must have three columns, only C in the second row, and
 * B, in the last column, carrying the table's right border.
 */
package oracle.xdo.template.html.html2fo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.template.html.HTML2FOProcessor;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TRTest
{
  private static final String FO = "http://www.w3.org/1999/XSL/Format";

  @Test
  public void colspanTakesItsColumnSlots() throws Exception
  {
    // Row one: A covers columns 1 and 2, B takes column 3. Row two: columns 1 and 2 are still held
    // by A, so C lands in column 3.
    String html = "<table border=\"1\"><tr><td colspan=\"2\" rowspan=\"2\">A</td><td>B</td></tr>"
                  + "<tr><td>C</td></tr></table>";
    HTML2FOProcessor processor = new HTML2FOProcessor(new ByteArrayInputStream(html.getBytes(UTF_8)));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    processor.setOutput(out);
    processor.process();

    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document fo = factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(3, fo.getElementsByTagNameNS(FO, "table-column").getLength());
    NodeList rows = fo.getElementsByTagNameNS(FO, "table-row");
    // the spanned slots take no cell in the second row
    assertEquals(1, ((Element)rows.item(1)).getElementsByTagNameNS(FO, "table-cell").getLength());
    // B stands in the last column, so it gets the right frame
    Element b = (Element)((Element)rows.item(0)).getElementsByTagNameNS(FO, "table-cell").item(1);
    // The border attribute shows B was placed in column 3, after A's two slots.
    assertTrue(b.hasAttribute("border-right-width"));
  }
}
