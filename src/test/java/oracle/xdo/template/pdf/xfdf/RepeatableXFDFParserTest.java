/*
 * Tests how RepeatableXFDFParser sorts field values from XFDF files, XML bytes or strings, and
 * direct SAX callbacks into three XDOTables: repeatable, moveable and non-repeatable. newParser
 * knows four fields, makes Item repeatable and Pos moveable, and maps the alias Nick to Name.
 * pairs turns a table into "key=value" strings in table order, so duplicate keys and order both
 * show.
 */
package oracle.xdo.template.pdf.xfdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.XDOTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.AttributeListImpl;

public class RepeatableXFDFParserTest
{
  private static RepeatableXFDFParser newParser()
  {
    // Each known field gets the same placeholder value; a field missing from this table, such as
    // Unknown, is not kept in any table.
    Hashtable fields = new Hashtable();
    for (String f : new String[] { "Name", "Note", "Item", "Pos" })
      fields.put(f, "info");
    Vector repeatable = new Vector(List.of("Item"));
    XDOTable alias = new XDOTable();
    // Data under Nick is stored under Name.
    alias.addFieldInfo("Nick", "Name");
    XDOTable moveable = new XDOTable();
    moveable.addFieldInfo("Pos", "1");
    return new RepeatableXFDFParser(fields, repeatable, alias, moveable);
  }

  private static List<String> pairs(XDOTable t)
  {
    List<String> l = new ArrayList<String>();
    // Keys and values are read by the same index, so a key that repeats appears once for each
    // value.
    for (int i = 0; i < t.getKeys().size(); i++)
      l.add(t.getKeys().elementAt(i) + "=" + t.getValue(i));
    return l;
  }

  @Test
  public void readsXfdfAndPlainXmlIntoItsTables(@TempDir File dir) throws Exception
  {
    String xfdf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">\n<fields>\n"
      + "  <field name=\"Nick\">\n    <value>Tom &amp; Jerry</value>\n  </field>\n"
      + "  <field name=\"Item\"><value>A</value></field>\n"
      + "  <field name=\"Item\"><value/></field>\n"
      + "  <field name=\"Pos\"><value>top</value></field>\n"
      + "  <field name=\"Note\"><value>one&#13;two</value></field>\n"
      + "  <field name=\"Unknown\"><value>x</value></field>\n"
      + "</fields>\n</xfdf>\n";
    File file = new File(dir, "data.xfdf");
    Files.writeString(file.toPath(), xfdf, StandardCharsets.UTF_8);

    RepeatableXFDFParser p = newParser();
    p.parseXFDF(file.getPath());
    // The empty <value/> still adds an entry with an empty value, and Unknown is dropped.
    assertEquals(List.of("Item=A", "Item="), pairs(p.getRepeatableData()));
    assertEquals(List.of("Pos=top"), pairs(p.getMoveableFieldData()));
    // &amp; becomes "&", and the carriage return from &#13; is read back as a newline.
    assertEquals(List.of("Name=Tom & Jerry", "Note=one\ntwo"), pairs(p.getNonRepeatableData()));

    String xml = "<?xml version=\"1.0\"?>\n<doc>\n <Nick>Ann</Nick>\n <Item>1</Item>\n"
      + " <Item>2</Item>\n</doc>\n";
    p = newParser();
    // The bytes are read as ISO-8859-1, so each byte becomes one character.
    p.parseXMLContents(xml.getBytes(StandardCharsets.ISO_8859_1));
    assertEquals(List.of("Item=1", "Item=2"), pairs(p.getRepeatableData()));
    assertEquals(List.of("Name=Ann"), pairs(p.getNonRepeatableData()));

    p = newParser();
    // Text before the XML declaration is skipped; "<doc/>" alone throws FatalException.
    p.parseXMLContents("garbage before " + xml);
    assertEquals(List.of("Item=1", "Item=2"), pairs(p.getRepeatableData()));
    assertThrows(FatalException.class, () -> newParser().parseXMLContents("<doc/>"));

    // the text is read as characters, whatever encoding the declaration names
    p = newParser();
    // Characters already in a Java String come through unchanged, even though the declaration
    // names UTF-8.
    p.parseXMLContents("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc><Nick>Zo\u00eb \u0141\u00f3d\u017a</Nick></doc>");
    assertEquals(List.of("Name=Zo\u00eb \u0141\u00f3d\u017a"), pairs(p.getNonRepeatableData()));
  }

  @Test
  public void parsesWithoutFieldInfo() throws Exception
  {
    // the no-argument parser, as main builds it, knows no fields and keeps none
    RepeatableXFDFParser p = new RepeatableXFDFParser();
    // Name has a value here, but the repeatable table stays empty.
    p.parseXMLContents("<?xml version=\"1.0\"?><doc><Name>Ann</Name></doc>");
    assertEquals(List.of(), pairs(p.getRepeatableData()));
  }

  @Test
  public void joinsTextHandedInPieces() throws Exception
  {
    // a SAX parser may split text at entities
    RepeatableXFDFParser p = newParser();
    // SAX 1 callbacks are called directly, with an empty attribute list; the newline inside doc
    // comes before any field.
    p.startElement("doc", new AttributeListImpl());
    p.characters("\n".toCharArray(), 0, 1);
    p.startElement("Name", new AttributeListImpl());
    // The three pieces must be joined into one value, not replaced by the last piece.
    for (String piece : new String[] { "Tom ", "&", " Jerry" })
      p.characters(piece.toCharArray(), 0, piece.length());
    p.endElement("Name");
    assertEquals(List.of("Name=Tom & Jerry"), pairs(p.getNonRepeatableData()));
  }
}
