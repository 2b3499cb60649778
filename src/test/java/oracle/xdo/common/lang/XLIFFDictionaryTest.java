/*
 * Builds an XLIFFDictionary from an in-memory XLIFF string and checks how each trans-unit becomes
 * an entry. It covers which key is taken, which text is chosen and how entities are decoded, then
 * checks the full key set and that malformed XML is refused with an XDORuntimeException.
 */
package oracle.xdo.common.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import oracle.xdo.XDORuntimeException;

import org.junit.jupiter.api.Test;

public class XLIFFDictionaryTest
{
  private static XLIFFDictionary read(String xml)
  {
    // The bytes are UTF-8 to match the encoding the test documents declare.
    return new XLIFFDictionary(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void looksUpTargetsByResnameOrId()
  {
    XLIFFDictionary d = read(
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<xliff version=\"1.0\" xmlns=\"urn:oasis:names:tc:xliff:document:1.1\">"
      + "<file source-language=\"en-US\" target-language=\"fr-FR\"><body>"
      + "<trans-unit id=\"1\" resname=\"TITLE\"><source>Title</source><target>Titre</target></trans-unit>"
      + "<trans-unit id=\"2\"><source>Total &amp; sum</source><target>Total &amp; somme</target></trans-unit>"
      + "<trans-unit id=\"3\" resname=\"DATE\"><source>Date</source></trans-unit>"
      + "</body></file></xliff>");
    assertEquals("Titre", d.getLocalObject("TITLE"));
    // The XML parser decodes &amp;, so the stored value holds a plain ampersand.
    assertEquals("Total & somme", d.getLocalObject("2"));
    // Unit 3 has no target, so its source text becomes the value.
    assertEquals("Date", d.getLocalObject("DATE"));
    // Unit 1 carries resname TITLE, so it is stored under that name only and its id finds nothing,
    // while unit 2 has no resname and is keyed by its id.
    assertNull(d.getLocalObject("1"));
    assertEquals(new TreeSet<Object>(List.of("2", "DATE", "TITLE")),
                 new TreeSet<Object>(Collections.list(d.getKeys())));
  }

  @Test
  public void brokenFileIsRefused()
  {
    // The document ends inside an open trans-unit, so the constructor itself fails.
    assertThrows(XDORuntimeException.class, () -> read("<xliff><file><body><trans-unit id=\"1\">"));
  }
}
