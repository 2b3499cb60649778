/*
 * Pairs a font with the total page count to print, as chunk type 9. There is no setter, so a chunk
 * built with -1 keeps it, and a known total needs a new chunk.
 */
package oracle.xdo.flowgenerator.chunks;

import oracle.xdo.flowgenerator.Font;

/**
 * The total number of pages; -1 while it is not known.
 */
public class TotalNumberOfPages extends Chunk
{
    public TotalNumberOfPages(Font font, int totalPageNumber)
    {
        mFont = font;
        mTotalPageNumber = totalPageNumber;
    }

    public int getType()
    {
        return 9;
    }

    public Font getFont()
    {
        return mFont;
    }

    public int getTotalPageNumber()
    {
        return mTotalPageNumber;
    }

    private Font mFont;
    private int mTotalPageNumber;
}
