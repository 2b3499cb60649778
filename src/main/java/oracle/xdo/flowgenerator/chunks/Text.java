/*
 * Holds a piece of text with its font and its raised or lowered position, as chunk type 0. All
 * three values are fixed at construction.
 */
package oracle.xdo.flowgenerator.chunks;

import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.VerticalAlign;

/**
 * Text in one font; the font and the vertical alignment may be null.
 */
public class Text extends Chunk
{
    /**
     * A null font or vertical alignment is accepted and passed on to the renders as is.
     */
    public Text(String text, Font font, VerticalAlign valign)
    {
        mText = text;
        mFont = font;
        mVAlign = valign;
    }

    public int getType()
    {
        return 0;
    }

    public String getText()
    {
        return mText;
    }

    public Font getFont()
    {
        return mFont;
    }

    public VerticalAlign getVAlign()
    {
        return mVAlign;
    }

    private String mText;
    private Font mFont;
    private VerticalAlign mVAlign;
}
