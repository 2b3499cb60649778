package oracle.xdo.common.font;

/**
 * A registered font at one size, as a generator draws with it.
 */
public class Font
{
  /** A TrueType or OpenType font file, or one font of a collection. */
  public static final int TRUETYPE = 0;
  /** A standard Type1 font, known by its base font name. */
  public static final int TYPE1 = 1;
  /** A custom Type1 font, given by its pfb and pfm files. */
  public static final int TYPE1_CUSTOM = 2;

  private String mFamily;
  private int mStyle;
  private int mType;
  private String mPath;
  private String mMetricsPath;
  private int mTTCNo;
  private float mSize;

  Font(String family, int style, int type, String path, String metricsPath, int ttcno,
       float size)
  {
    mFamily = family;
    mStyle = style;
    mType = type;
    mPath = path;
    mMetricsPath = metricsPath;
    mTTCNo = ttcno;
    mSize = size;
  }

  public String getFamily()
  {
    return mFamily;
  }

  public int getStyle()
  {
    return mStyle;
  }

  /**
   * TRUETYPE, TYPE1 or TYPE1_CUSTOM.
   */
  public int getType()
  {
    return mType;
  }

  /**
   * The font file (TrueType), the base font name (Type1) or the pfb file
   * (custom Type1).
   */
  public String getPath()
  {
    return mPath;
  }

  /**
   * The pfm file of a custom Type1 font, else null.
   */
  public String getMetricsPath()
  {
    return mMetricsPath;
  }

  /**
   * The number of the font in a TrueType collection; 0 for a single font.
   */
  public int getTTCNo()
  {
    return mTTCNo;
  }

  public float getSize()
  {
    return mSize;
  }
}
