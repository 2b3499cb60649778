package oracle.xdo.common.lang;

/**
 * Bidirectional text support.
 */
public class Bidi
{
  /**
   * @return true if the string holds right-to-left characters or bidi controls, so that it
   *         does not simply show left to right
   */
  public static boolean isBidiString(String str)
  {
    return str != null &&
           java.text.Bidi.requiresBidi(str.toCharArray(), 0, str.length());
  }

  private String mLocale = null;
  private int mMode = -1;

  public Bidi()
  {
  }

  /**
   * The locale of the text, e.g. "ar_EG"; Arabic and Hebrew ones make
   * paragraphs right to left unless a mode is set.
   */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  /**
   * 0 for left-to-right paragraphs, 1 for right-to-left. Without a mode
   * or a right-to-left locale the first strong char decides.
   */
  public void setMode(int mode)
  {
    mMode = mode;
  }

  /**
   * The text in display order, left to right: right-to-left runs reversed
   * and the runs placed by their levels.
   */
  public String process(String text)
  {
    boolean rtlLocale = mLocale != null && (mLocale.startsWith("ar") || mLocale.startsWith("iw")
                                            || mLocale.startsWith("he"));
    int flags = (mMode == 0) ? java.text.Bidi.DIRECTION_LEFT_TO_RIGHT
                : (mMode == 1 || (mMode == -1 && rtlLocale)) ? java.text.Bidi.DIRECTION_RIGHT_TO_LEFT
                : java.text.Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
    java.text.Bidi bidi = new java.text.Bidi(text, flags);
    int count = bidi.getRunCount();
    byte[] levels = new byte[count];
    Object[] runs = new Object[count];
    for (int i = 0; i < count; i++)
    {
      levels[i] = (byte)bidi.getRunLevel(i);
      StringBuilder run = new StringBuilder(text.substring(bidi.getRunStart(i), bidi.getRunLimit(i)));
      runs[i] = ((levels[i] & 1) != 0) ? run.reverse() : run;
    }
    java.text.Bidi.reorderVisually(levels, 0, runs, 0, count);
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < count; i++)
      result.append(runs[i]);
    return result.toString();
  }
}
