package oracle.xdo.common.font;

import java.util.Hashtable;

/**
 * The fonts known to a generator, by family and style. A font is registered
 * once and then handed out at any size.
 */
public class FontFactory
{
  /** family + style -> the registered font (size 0) */
  private Hashtable mFonts = new Hashtable();

  public void registerTrueTypeFont(String family, int style, String path, int ttcno)
  {
    register(new Font(family, style, Font.TRUETYPE, path, null, ttcno, 0));
  }

  public void registerType1Font(String family, int style, String fontname)
  {
    register(new Font(family, style, Font.TYPE1, fontname, null, 0, 0));
  }

  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath)
  {
    register(new Font(family, style, Font.TYPE1_CUSTOM, pfbPath, pfmPath, 0, 0));
  }

  public boolean isRegistered(String family, int style)
  {
    return mFonts.containsKey(getKey(family, style));
  }

  /**
   * The font registered for the family and style, at the given size; null
   * when none is registered.
   */
  public Font getFont(String family, int style, float size)
  {
    Font f = (Font)mFonts.get(getKey(family, style));
    if (f == null)
      return null;
    return new Font(family, style, f.getType(), f.getPath(), f.getMetricsPath(), f.getTTCNo(),
                    size);
  }

  private void register(Font font)
  {
    mFonts.put(getKey(font.getFamily(), font.getStyle()), font);
  }

  private static String getKey(String family, int style)
  {
    return family + "." + style;
  }
}
