package oracle.xdo.flowgenerator;

/**
 * The font of a text chunk.  Style bits: 1 bold, 2 italic, 4 underline, 8 line-through and
 * 0x10 hidden.  Colors are 0xRRGGBB; a background of -1 means none.
 */
public class Font
{
    public Font(String family, int style, float size, int color, int bgColor)
    {
        mFamily = family;
        mStyle = style;
        mSize = size;
        mColor = color;
        mBGColor = bgColor;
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
     * @return the size in points
     */
    public float getSize()
    {
        return mSize;
    }

    public int getColor()
    {
        return mColor;
    }

    public int getBGColor()
    {
        return mBGColor;
    }

    private String mFamily;
    private int mStyle;
    private float mSize;
    private int mColor;
    private int mBGColor;
}
