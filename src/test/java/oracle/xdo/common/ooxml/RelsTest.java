/*
 * Reads OOXML relationship parts into Rels, looks entries up by Id, and writes them back as a zip
 * entry through ZIPWriter. It checks that the output is sorted by Id and that decoded attribute
 * values survive a write followed by a reread.
 */
package oracle.xdo.common.ooxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.xdo.generator.util.ZIPWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RelsTest
{
  /**
   * Prefix shared by every relationship Type below; only the last path segment differs.
   */
  private static final String R = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

  @Test
  public void readsLooksUpAndWritesBackSortedIntoAZip(@TempDir File dir) throws Exception
  {
    File in = new File(dir, "in.docx");
    // Entries go in as rId2, rId10, rId1, so the order check at the end shows that writeTo
    // reorders them.
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(in)))
    {
      z.putNextEntry(new ZipEntry("word/_rels/document.xml.rels"));
      z.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
               + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
               + "<Relationship Id=\"rId2\" Type=\"" + R + "styles\" Target=\"styles.xml\"/>"
               + "<Relationship Id=\"rId10\" Type=\"" + R + "hyperlink\" Target=\"http://example.com/?a=1\" TargetMode=\"External\"/>"
               + "<Relationship Id=\"rId1\" Type=\"" + R + "image\" Target=\"media/image1.png\"/>"
               + "</Relationships>").getBytes(StandardCharsets.UTF_8));
    }
    Rels rels;
    try (ZipFile zip = new ZipFile(in))
    {
      // Rels must read the whole part in its constructor, because the ZipFile is closed just after
      // this line while the object is still queried below.
      rels = new Rels(zip.getInputStream(zip.getEntry("word/_rels/document.xml.rels")));
    }
    assertEquals(3, rels.size());
    assertEquals("styles.xml", rels.getTarget("rId2"));
    assertEquals(R + "hyperlink", rels.getRel("rId10").mType);
    assertEquals("External", rels.getRel("rId10").mTargetMode);
    // TargetMode is null when the attribute is absent, and an unknown Id gives null rather than an
    // exception.
    assertNull(rels.getRel("rId1").mTargetMode);
    assertNull(rels.getTarget("rId3"));

    File out = new File(dir, "out.docx");
    ZIPWriter w = new ZIPWriter(new FileOutputStream(out));
    // The entry is opened before writeTo, so writeTo supplies only that entry's content; close
    // then finishes the archive.
    w.putNextEntry("word/_rels/document.xml.rels");
    rels.writeTo(w);
    w.close();
    try (ZipFile zip = new ZipFile(out))
    {
      ZipEntry e = zip.getEntry("word/_rels/document.xml.rels");
      String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
      int i1 = xml.indexOf("Id=\"rId1\""), i10 = xml.indexOf("Id=\"rId10\""), i2 = xml.indexOf("Id=\"rId2\"");
      // Ids sort as strings, not numbers: rId1 is a prefix of rId10, and '1' comes before '2' at
      // the fourth character, giving rId1, rId10, rId2.
      assertTrue(0 < i1 && i1 < i10 && i10 < i2, xml);
      // The query string target is written as read, and TargetMode follows Target in the element.
      assertTrue(xml.contains("Target=\"http://example.com/?a=1\" TargetMode=\"External\"/>"), xml);
      Rels again = new Rels(zip.getInputStream(e));
      assertEquals(3, again.size());
      assertEquals("media/image1.png", again.getTarget("rId1"));
    }
  }

  @Test
  public void escapesDecodedAttributeValuesWhenWritingBack() throws Exception
  {
    Rels rels = new Rels(new ByteArrayInputStream(
      ("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
       + "<Relationship Id=\"rId1\" Type=\"" + R + "hyperlink\" Target=\"https://example.com/r?a=1&amp;b=&quot;2&quot;\""
       + " TargetMode=\"External\"/></Relationships>").getBytes(StandardCharsets.UTF_8)));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ZIPWriter w = new ZIPWriter(bytes);
    w.putNextEntry("_rels/.rels");
    rels.writeTo(w);
    w.close();
    // After getNextEntry the stream sits at that entry's data, so Rels reads only that part.
    ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    zip.getNextEntry();
    Rels again = new Rels(zip);
    // The parser decodes &amp; and &quot;, so writeTo must escape them again; otherwise the
    // embedded quote would end the attribute and the reread value would differ.
    assertEquals("https://example.com/r?a=1&b=\"2\"", again.getTarget("rId1"));
    assertEquals("External", again.getRel("rId1").mTargetMode);
  }
}
