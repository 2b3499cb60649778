package oracle.xdo.template.pdf.font;

import java.util.Locale;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;

/**
 * Font metrics for text placed on PDF pages, from the AFM data of the 14
 * standard Type 1 fonts (as PDFBox ships them). A font that is not one of
 * them, or one of their usual aliases, is measured as Helvetica. It holds
 * no other fonts.
 */
public class FontController
{
  protected FontMetrics getMetrics(String fontName)
  {
    FontMetrics metrics = (fontName == null) ? null : Standard14Fonts.getAFM(fontName);
    return (metrics != null) ? metrics : Standard14Fonts.getAFM("Helvetica");
  }

  /**
   * The height of a line, ascender to descender, at the size.
   */
  public float getLineHeight(String fontName, float fontSize)
  {
    FontMetrics metrics = getMetrics(fontName);
    return (metrics.getAscender() - metrics.getDescender()) * fontSize / 1000f;
  }

  /**
   * The width of the text at the size; a char without a glyph counts with
   * the font's average width.
   */
  public float getTextWidth(String fontName, String text, float fontSize)
  {
    FontMetrics metrics = getMetrics(fontName);
    GlyphList glyphs = GlyphList.getAdobeGlyphList();
    float width = 0;
    for (int i = 0; i < text.length(); )
    {
      int cp = text.codePointAt(i);
      float w = metrics.getCharacterWidth(glyphs.codePointToName(cp));
      width += (w > 0) ? w : metrics.getAverageCharacterWidth();
      i += Character.charCount(cp);
    }
    return width * fontSize / 1000f;
  }

  /**
   * The height above the baseline at the size.
   */
  public float getAscent(String fontName, float fontSize)
  {
    return getMetrics(fontName).getAscender() * fontSize / 1000f;
  }

  /**
   * The depth below the baseline at the size, as a positive number.
   */
  public float getDescent(String fontName, float fontSize)
  {
    return -getMetrics(fontName).getDescender() * fontSize / 1000f;
  }

  /**
   * The locale of the text: the default one, e.g. "en_US".
   */
  public String getLocale()
  {
    return Locale.getDefault().toString();
  }

  /**
   * True for the 14 standard fonts and their usual aliases.
   */
  public boolean isAdobeType1Font(String fontName)
  {
    return fontName != null && Standard14Fonts.containsName(fontName);
  }

  /**
   * A font other than the standard ones, already in the document; this
   * controller holds none, so null.
   */
  public FontAlias getNewFontInfo(String fontName)
  {
    return null;
  }
}
