/*
 * Tests the font registry that Generator keeps, using NullGenerator so that no output is needed.
 * Fonts are registered per family and style as TrueType (with a collection index), built-in Type
 * 1, or custom Type 1 with a metrics file. getFont returns the registered entry at whatever size
 * is asked for, or null for a style that was never registered. Registering the same family and
 * style again replaces the entry, and each Generator instance has its own registry.
 */
package oracle.xdo.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.util.Properties;

import oracle.xdo.common.font.Font;

import org.junit.jupiter.api.Test;

public class GeneratorTest
{
  /** An output generator that draws nothing; only its font registry is used. */
  static class NullGenerator extends Generator
  {
    /**
     * Each drawing, state and output method is implemented with an empty body, and the getters
     * return null.
     */
    public void setCoordinateSystem(int origin) { }
    public void setTextPosition(float x, float y) { }
    public void setFont(Font font) { }
    public void drawText(String text) { }
    public void setTextLineHeight(float height) { }
    public void newLine() { }
    public void newPage(float width, float height) { }
    public void newPage() { }
    public void drawSVG(float x, float y, float w, float h, String svg) { }
    public void drawFlash(float x, float y, float w, float h, byte[] flash) { }
    public void drawLine(float x1, float y1, float x2, float y2) { }
    public void drawRect(float x, float y, float w, float h) { }
    public void fillRect(float x, float y, float w, float h) { }
    public void drawPath(float[] xs, float[] ys, int points) { }
    public void fillPath(float[] xs, float[] ys, int points) { }
    public void fillPathEO(float[] xs, float[] ys, int points) { }
    public void setGray(float gray) { }
    public void setColor(float r, float g, float b) { }
    public void setColor(int r, int g, int b) { }
    public void setLineWidth(float width) { }
    public void open(String filename) { }
    public void open(OutputStream out) { }
    public void close() { }
    public Image getImage(String path) { return null; }
    public Image getImage(byte[] image) { return null; }
    public void drawImage(float x, float y, float w, float h, Image image) { }
    public void setLinkSrc(String name, float x, float y, float w, float h, int page) { }
    public void setLinkDest(String name, float x, float y, int page) { }
    public void setLinkURI(float x, float y, float w, float h, String uri) { }
    public void initProperties() { }
    public void setProperties(Properties props) { }
    public Properties getProperties() { return null; }
    public void startClip(float x, float y, float w, float h) { }
    public void endClip() { }
    public void setLocale(String locale) { }
    public void setDashPattern(int[] pattern, int phase) { }
    public void newOutline(String title, String dest, String parent, int level, int count,
                           String action, String href, int page, int top) { }
    public void startRotation(float degree, float x, float y, float w, float h) { }
    public void endRotation() { }
  }

  @Test
  public void registersFontsAndHandsThemOutBySize()
  {
    Generator g = new NullGenerator();
    // The last argument is the index of the font inside the collection file, which getTTCNo must
    // return.
    g.registerTrueTypeFont("Sans", 0, "/fonts/sans.ttc", 2);
    g.registerType1Font("Serif", 1, "Times-Bold");
    // A custom Type 1 font takes both a font file path and a metrics file path.
    g.registerType1CustomFont("Hand", 0, "/fonts/hand.pfb", "/fonts/hand.pfm");
    assertTrue(g.isRegistered("Sans", 0));
    assertFalse(g.isRegistered("Sans", 1));
    // Serif is registered only at style 1, so style 0 returns null instead of falling back to
    // another style.
    assertNull(g.getFont("Serif", 0, 10f));

    Font f = g.getFont("Sans", 0, 12f);
    assertEquals(Font.TRUETYPE, f.getType());
    assertEquals("/fonts/sans.ttc", f.getPath());
    assertEquals(2, f.getTTCNo());
    assertEquals(12f, f.getSize());
    // The size comes from each getFont call, 12 and then 9, not from the registration.
    assertEquals(9f, g.getFont("Sans", 0, 9f).getSize());
    assertEquals("Times-Bold", g.getFont("Serif", 1, 10f).getPath());
    Font h = g.getFont("Hand", 0, 8f);
    assertEquals(Font.TYPE1_CUSTOM, h.getType());
    assertEquals("/fonts/hand.pfm", h.getMetricsPath());

    // Registering Sans style 0 again replaces the TrueType entry with a Type 1 one.
    g.registerType1Font("Sans", 0, "Helvetica");
    assertEquals(Font.TYPE1, g.getFont("Sans", 0, 12f).getType());
    // A new instance starts with no registrations, so the registry is not shared between
    // instances.
    assertFalse(new NullGenerator().isRegistered("Sans", 0));
  }
}
