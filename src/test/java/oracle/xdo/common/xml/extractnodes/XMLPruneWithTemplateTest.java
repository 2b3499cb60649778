/*
 * Tests XMLPruneWithTemplate. It reads a template, collects the data elements the template uses,
 * and writes a copy of the XML data that keeps only those elements. writeData makes one 16-row
 * data file under target/xmlprune-test for all tests. The helpers write an XSL pair, an XPT or XPA
 * zip, or an RTF file there. prune runs main with optional flags, then the template, the data and
 * an output path, and returns the output text. The other tests cover the verbose log, refusal of
 * an unknown template type, main1 copying every element, business-view paths and the names taken
 * from XPath expressions.
 */
package oracle.xdo.common.xml.extractnodes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.xdo.XDOException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class XMLPruneWithTemplateTest
{
  private static final File DIR = new File("target/xmlprune-test");
  private static File sData;

  /** 16 rows, so that no element is kept for being rare; the templates use NAME and AMOUNT. */
  @BeforeAll
  public static void writeData() throws Exception
  {
    DIR.mkdirs();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < 16; i++)
      rows.append("<ROW><NAME>n" + i + "</NAME><AMOUNT>" + i + "</AMOUNT><NOTE>x</NOTE></ROW>");
    sData = write("data.xml", "<ROWSET>" + rows + "</ROWSET>");
  }

  private static File write(String name, String text) throws Exception
  {
    File f = new File(DIR, name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * The zip's single layout.xml names NAME as a bare field and AMOUNT by its full path in a
   * DataTableField; the same file serves as both an .xpt and an .xpa template.
   */
  private static File xpt(String name) throws Exception
  {
    File f = new File(DIR, name);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
    zip.putNextEntry(new ZipEntry("layout.xml"));
    zip.write(("<layout><grid><field>NAME</field>"
               + "<DataTableField>/ROWSET/ROW/AMOUNT</DataTableField></grid></layout>").getBytes());
    zip.close();
    return f;
  }

  private static String prune(File template, String... flags) throws Exception
  {
    File out = new File(DIR, template.getName() + ".out.xml");
    // main takes the flags first and then exactly three paths: template, data and output, in that
    // order.
    String[] args = new String[flags.length + 3];
    System.arraycopy(flags, 0, args, 0, flags.length);
    args[flags.length] = template.getPath();
    args[flags.length + 1] = sData.getPath();
    args[flags.length + 2] = out.getPath();
    XMLPruneWithTemplate.main(args);
    return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
  }

  private static File xsl() throws Exception
  {
    // AMOUNT is used in the included stylesheet only
    File sub = write("sub.xsl", "<xsl:stylesheet version='1.0' "
                     + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template name='t'>"
                     + "<xsl:value-of select='sum(.//AMOUNT) div 2'/></xsl:template>"
                     + "</xsl:stylesheet>");
    return write("t.xsl", "<xsl:stylesheet version='1.0' "
                 + "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
                 + "<xsl:include href='" + sub.toURI() + "'/><xsl:template match='/'>"
                 + "<xsl:for-each select='ROWSET/ROW'><xsl:value-of select='NAME'/>"
                 + "</xsl:for-each></xsl:template></xsl:stylesheet>");
  }

  @Test
  public void keepsWhatEachTemplateTypeUses() throws Exception
  {
    // The tag for NAME is split by formatting; AMOUNT is only in a form field's help text;
    // NOTE is only in the font table, which is no part of the text.
    File rtf = write("t.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial <?NOTE?>;}}\n"
                     + "\\pard <?for-each:ROW?> {\\b <?NA}ME?>\\par\n"
                     + "{\\field{\\*\\fldinst {FORMTEXT {\\*\\formfield{\\fftype0"
                     + "{\\*\\ffname Text1}{\\*\\ffhelptext <?AMOUNT?>}}}}{\\fldrslt AMOUNT}}"
                     + " <?end for-each?>\\par}");
    // Each of the four template types must keep NAME and AMOUNT in every row and drop NOTE
    // everywhere. The last row is checked because it also shows how the ROWSET closes.
    for (File template : new File[]{xsl(), xpt("t.xpt"), xpt("t.xpa"), rtf})
    {
      String out = prune(template);
      assertTrue(out.contains("<ROW><NAME>n15</NAME><AMOUNT>15</AMOUNT></ROW></ROWSET>"),
                 template + ": " + out);
      assertFalse(out.contains("NOTE"), template + ": " + out);
    }
  }

  @Test
  public void verboseListsTheDiscardedElements() throws Exception
  {
    PrintStream stdout = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Verbose output goes to System.out, so it is captured with autoflush and restored in finally.
    // That way a failing prune does not leave later tests writing into the buffer.
    System.setOut(new PrintStream(buf, true));
    try
    {
      prune(xsl(), "-v");
    }
    finally
    {
      System.setOut(stdout);
    }
    String log = buf.toString();
    // The log names NOTE as discarded with a count of 16, one for each row, and lists the
    // ROWSET/ROW path.
    assertTrue(log.contains("discarded  00 /ROWSET/ROW/NOTE, count=16"), log);
    assertTrue(log.contains("doXMLPruning:   1 ROWSET/ROW"), log);
  }

  @Test
  public void unknownTypeIsRefusedAndMain1KeepsAll() throws Exception
  {
    File out = new File(DIR, "t.doc.out.xml");
    // The stale output is deleted first, so the check below proves that the refused call created
    // nothing.
    out.delete();
    // "doc" is no template type the pruner accepts, so doXMLPruning throws XDOException before it
    // writes any output.
    assertThrows(XDOException.class, () -> XMLPruneWithTemplate.doXMLPruning(
        new ByteArrayInputStream(new byte[0]), "doc", new Properties(), sData.getPath(),
        out.getPath()));
    assertFalse(out.exists());

    // Given only a data path, main1 writes data_out.xml in the same directory and keeps every
    // element, NOTE included.
    XMLPruneWithTemplate.main1(new String[]{sData.getPath()});
    String all = new String(Files.readAllBytes(new File(DIR, "data_out.xml").toPath()),
                            StandardCharsets.UTF_8);
    assertTrue(all.contains("<NAME>n0</NAME><AMOUNT>0</AMOUNT><NOTE>x</NOTE>"), all);
  }

  @Test
  public void businessViewGivesTheElementPaths() throws Exception
  {
    String bv = "<bv><folder name='Sales'><element name='Amount'/><item><element name='Id'/>"
                + "</item></folder><element name=''/></bv>";
    // Each element gives a path made of its folder name and its own name, also when it sits inside
    // an item. The element with an empty name outside any folder gives no path.
    assertArrayEquals(new String[]{"/Sales/Amount", "/Sales/Id"},
                      new TemplateLoader(null, null).loadBusinessView(
                          new ByteArrayInputStream(bv.getBytes())));
  }

  @Test
  public void xpathNamesLeaveOutWhatIsNoElement()
  {
    XPathExtractNodes x = new XPathExtractNodes();
    // Functions, variables, axes, attribute tests, string literals and wildcards give no name.
    // Names inside predicates and function arguments do count, and child::C/D comes back as one
    // name, C/D.
    x.parse("sum(.//A) div 2 + $v/B * count(child::C/D[@e = 'F'] | attribute::G)");
    x.parse("../H[I > 5]/J and xdoxslt:f(K, \"L\") or /M/*/N");
    // The names from both parse calls build up in one list, in the order they were first seen.
    assertEquals("A B C/D H I J K M N",
                 String.join(" ", x.getNodeNames()));
  }
}
