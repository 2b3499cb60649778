/*
 * Pairs a font with the page number to print, as chunk type 1.
 */
package oracle.xdo.flowgenerator.chunks;

import oracle.xdo.flowgenerator.Font;

/**
 * The number of the current page.
 */
public class PageNumber extends Chunk
{
    /**
     * The number is stored as given, and no range is checked.
     */
    public PageNumber(Font font, int pageNumber)
    {
        mFont = font;
        mPageNumber = pageNumber;
    }

    public int getType()
    {
        return 1;
    }

    public Font getFont()
    {
        return mFont;
    }

    public int getPageNumber()
    {
        return mPageNumber;
    }

    private Font mFont;
    private int mPageNumber;
}
