/*
 * Tests XMLUtil's read and write path. buildDocument turns a stream into an XMLDocument whose
 * nodes are XMLElements. removeNodeWithWhiteSpace drops a node together with whitespace beside it.
 * createXMLDoc writes bytes that are UTF-8 and say so in their declaration. Malformed input throws
 * XDORuntimeException, and an external entity is not read in.
 */
package oracle.xdo.common.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.XDORuntimeException;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class XMLUtilTest
{
  private static XMLDocument parse(String xml)
  {
    return XMLUtil.buildDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void buildsRemovesAndWritesBack()
  {
    XMLDocument doc = parse("<r><a>1</a>\n  <b>2</b>\n  <c>3</c></r>");
    // The first child is a, since no whitespace text comes before it.
    Element a = (Element)doc.getDocumentElement().getFirstChild();
    assertTrue(a instanceof XMLElement);
    assertEquals("2", ((XMLElement)doc.getDocumentElement()).getChildrenByTagName("b")
                        .item(0).getTextContent());

    // Of the two newline-and-indent runs next to b, one goes with it, so a is followed by the
    // single run before c.
    XMLUtil.removeNodeWithWhiteSpace(doc.getElementsByTagName("b").item(0));
    String out = new String(XMLUtil.createXMLDoc(doc));
    assertTrue(out.endsWith("<r><a>1</a>\n  <c>3</c></r>"), out);
  }

  @Test
  public void writesTheUTF8ThatItsDeclarationNames()
  {
    // bytes in the platform charset would fail this where it is not UTF-8 (e.g. -Dfile.encoding=ISO-8859-1)
    byte[] out = XMLUtil.createXMLDoc(parse("<r>\u00e9t\u00e9 \u6771\u4eac</r>"));
    assertTrue(new String(out, StandardCharsets.UTF_8).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
    // Parsing the written bytes back gives the same accented and CJK text, so the bytes match the
    // declared encoding.
    assertEquals("\u00e9t\u00e9 \u6771\u4eac",
                 XMLUtil.buildDocument(new ByteArrayInputStream(out)).getDocumentElement().getTextContent());
  }

  @Test
  public void brokenInputAndExternalEntities()
  {
    // An element that is never closed makes buildDocument throw instead of returning a partial
    // document.
    assertThrows(XDORuntimeException.class, () -> parse("<r><a></r>"));
    XMLDocument doc = parse("<!DOCTYPE r [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><r>&e;</r>");
    // The external entity is not resolved, so the reference leaves the root with empty text.
    assertEquals("", doc.getDocumentElement().getTextContent());
  }
}
