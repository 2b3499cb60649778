package oracle.xdo.template.pdf.scalable;

/**
 * A widget annotation of a form field: its rectangle on the page and how
 * text is drawn in it.
 */
public class WidgetInfo
{
  protected float[] mRect;
  protected boolean mMultiLine = false;
  protected FontInfo mFontInfo = new FontInfo();

  /**
   * @param rect llx, lly, urx, ury
   * @param fontSize the size of its /DA; 0 fits the text to the widget
   */
  public WidgetInfo(float[] rect, float fontSize)
  {
    mRect = rect;
    mFontInfo.setFontSize(fontSize);
  }

  /**
   * The rectangle: lower left x and y, upper right x and y.
   */
  public float[] getRectCoords()
  {
    return mRect;
  }

  /**
   * Whether text is drawn line by line from the top, split at its line ends.
   */
  public void setMultiLine(boolean multiLine)
  {
    mMultiLine = multiLine;
  }

  public boolean isMultiLine()
  {
    return mMultiLine;
  }

  public FontInfo getFontInfo()
  {
    return mFontInfo;
  }

  /**
   * The font size of the text of a widget.
   */
  public static class FontInfo
  {
    protected float mFontSize = 0;

    public void setFontSize(float fontSize)
    {
      mFontSize = fontSize;
    }

    public float getFontSize()
    {
      return mFontSize;
    }
  }
}
