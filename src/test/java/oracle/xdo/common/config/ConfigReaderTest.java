/*
 * Checks that ConfigReader turns an xdo.cfg document into flat Properties for one locale, and that
 * update merges new settings into a copy. The first test writes CONFIG to a temporary file and
 * reads it for two locales; the second feeds the same text as a stream, then merges a plain
 * Properties table.
 */
package oracle.xdo.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigReaderTest
{
  /**
   * One config with each entry kind the reader maps: general properties, locale-restricted
   * properties, fonts, a substitute, a currency mask and the two access lists.
   */
  private static final String CONFIG =
    "<?xml version=\"1.0\"?>\n"
    + "<config version=\"1.0.0\" xmlns=\"http://xmlns.oracle.com/oxp/config/\">\n"
    + "  <properties>\n"
    + "    <property name=\"system-temp-dir\">/tmp/x</property>\n"
    + "    <property name=\"pdf-security\">a&amp;b</property>\n"
    + "  </properties>\n"
    + "  <properties locales=\"de-DE\">\n"
    + "    <property name=\"german-only\">ja</property>\n"
    + "  </properties>\n"
    + "  <fonts>\n"
    + "    <font family=\"Arial\" style=\"*\" weight=\"bold\">\n"
    + "      <truetype path=\"/fonts/arialbd.ttf\"/>\n"
    + "    </font>\n"
    + "    <font family=\"Mincho\" style=\"normal\" weight=\"normal\">\n"
    + "      <truetype path=\"/fonts/msmincho.ttc\" ttcno=\"1\"/>\n"
    + "    </font>\n"
    + "    <font-substitute name=\"Courier\">\n"
    + "      <type1 name=\"Courier-Bold\"/>\n"
    + "    </font-substitute>\n"
    + "  </fonts>\n"
    + "  <currency-formats>\n"
    + "    <currency code=\"USD\" mask=\"$#,##0.00\"/>\n"
    + "  </currency-formats>\n"
    + "  <xdk-secure-allow-access>  /data  </xdk-secure-allow-access>\n"
    + "  <xdk-secure-prohibit-access>/etc</xdk-secure-prohibit-access>\n"
    + "</config>\n";

  @Test
  public void readsEveryEntryForTheLocale(@TempDir File dir) throws Exception
  {
    File f = new File(dir, "xdo.cfg");
    Files.write(f.toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));

    Properties p = ConfigReader.read(f.getPath(), "en-US");
    assertEquals("/tmp/x", p.getProperty("system-temp-dir"));
    // The XML entity is expected to come back unescaped.
    assertEquals("a&b", p.getProperty("pdf-security"));
    assertNull(p.getProperty("german-only"));
    // Style * is expected to yield a key for both normal and italic, shaped
    // font.family.style.weight, with the value kind.path.
    assertEquals("truetype./fonts/arialbd.ttf", p.getProperty("font.Arial.normal.bold"));
    assertEquals("truetype./fonts/arialbd.ttf", p.getProperty("font.Arial.italic.bold"));
    // A ttcno attribute is expected as a parenthesised suffix on the path.
    assertEquals("truetype./fonts/msmincho.ttc(1)", p.getProperty("font.Mincho.normal.normal"));
    assertEquals("type1.Courier-Bold", p.getProperty("font-substitute.Courier"));
    assertEquals("$#,##0.00", p.getProperty("currency-format.USD"));
    // Surrounding spaces are expected to be trimmed; the two access lists are expected under
    // numbered keys, 01 and 02 here.
    assertEquals("/data", p.getProperty("xdk-secure-allow-access01"));
    assertEquals("/etc", p.getProperty("xdk-secure-prohibit-access02"));

    assertEquals("ja", ConfigReader.read(f.getPath(), "de-DE").getProperty("german-only"));
  }

  @Test
  public void updateLeavesTheOriginalAlone()
  {
    Properties orig = new Properties();
    orig.setProperty("system-temp-dir", "/old");
    orig.setProperty("kept", "1");
    Properties p = ConfigReader.update(orig,
        new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)), "de-AT");
    assertEquals("/tmp/x", p.getProperty("system-temp-dir"));
    assertEquals("1", p.getProperty("kept"));
    // The returned table is new; orig keeps its value.
    assertEquals("/old", orig.getProperty("system-temp-dir"));
    // "de-DE" does not suit "de-AT"
    assertNull(p.getProperty("german-only"));

    Properties second = new Properties();
    second.setProperty("kept", "2");
    // A later table's value overrides the original's.
    assertEquals("2", ConfigReader.update(orig, second).getProperty("kept"));
  }
}
