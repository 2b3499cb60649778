package oracle.xdo.flowgenerator;

import java.util.Vector;

/**
 * A paragraph of the layout: its chunks, spacing, margins, borders, colors and alignment.
 * Lengths are in points; colors are 0xRRGGBB, and -1 means none.  Alignment: 0 start (the
 * default), 1 end, 2 center, 3 right, 4 justify.  Border types index the CSS border styles:
 * 0 none, 1 hidden, 2 dotted, 3 dashed, 4 solid, 5 double, 6 groove, 7 ridge, 8 inset, 9 outset.
 */
public class Paragraph
{
    /**
     * Sides for setBorder
     */
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    public static final int START = 2;
    public static final int END = 3;

    /**
     * @return the chunks of the paragraph
     */
    public Vector getContents()
    {
        return mContents;
    }

    /**
     * @return the font in effect at the end of the paragraph, or null
     */
    public Font getCurrentFont()
    {
        return mCurrentFont;
    }

    public void setCurrentFont(Font font)
    {
        mCurrentFont = font;
    }

    public float getSpaceBefore()
    {
        return mSpaceBefore;
    }

    public void setSpaceBefore(float spaceBefore)
    {
        mSpaceBefore = spaceBefore;
    }

    public float getSpaceAfter()
    {
        return mSpaceAfter;
    }

    public void setSpaceAfter(float spaceAfter)
    {
        mSpaceAfter = spaceAfter;
    }

    public float getStartMargin()
    {
        return mStartMargin;
    }

    public void setStartMargin(float startMargin)
    {
        mStartMargin = startMargin;
    }

    public float getEndMargin()
    {
        return mEndMargin;
    }

    public void setEndMargin(float endMargin)
    {
        mEndMargin = endMargin;
    }

    public float getFirstLineIndent()
    {
        return mFirstLineIndent;
    }

    public void setFirstLineIndent(float firstLineIndent)
    {
        mFirstLineIndent = firstLineIndent;
    }

    public float getLineHeight()
    {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight)
    {
        mLineHeight = lineHeight;
    }

    public float getParagraphHeight()
    {
        return mParagraphHeight;
    }

    public void setParagraphHeight(float paragraphHeight)
    {
        mParagraphHeight = paragraphHeight;
    }

    public int getAlignment()
    {
        return mAlignment;
    }

    public void setAlignment(int alignment)
    {
        mAlignment = alignment;
    }

    /**
     * @return 1 to 6 for a heading, 0 otherwise
     */
    public int getHeaderLevel()
    {
        return mHeaderLevel;
    }

    public void setHeaderLevel(int headerLevel)
    {
        mHeaderLevel = headerLevel;
    }

    public int getBackgroundColor()
    {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int color)
    {
        mBackgroundColor = color;
    }

    /**
     * Sets the border of one side.
     * @param side TOP, BOTTOM, START or END
     */
    public void setBorder(int side, float width, int type, int color)
    {
        mBorderWidth[side] = width;
        mBorderType[side] = type;
        mBorderColor[side] = color;
    }

    public float getTopBorderWidth()
    {
        return mBorderWidth[TOP];
    }

    public float getBottomBorderWidth()
    {
        return mBorderWidth[BOTTOM];
    }

    public float getStartBorderWidth()
    {
        return mBorderWidth[START];
    }

    public float getEndBorderWidth()
    {
        return mBorderWidth[END];
    }

    public int getTopBorderType()
    {
        return mBorderType[TOP];
    }

    public int getBottomBorderType()
    {
        return mBorderType[BOTTOM];
    }

    public int getStartBorderType()
    {
        return mBorderType[START];
    }

    public int getEndBorderType()
    {
        return mBorderType[END];
    }

    public int getTopBorderColor()
    {
        return mBorderColor[TOP];
    }

    public int getBottomBorderColor()
    {
        return mBorderColor[BOTTOM];
    }

    public int getStartBorderColor()
    {
        return mBorderColor[START];
    }

    public int getEndBorderColor()
    {
        return mBorderColor[END];
    }

    private Vector mContents = new Vector();
    private Font mCurrentFont;
    private float mSpaceBefore;
    private float mSpaceAfter;
    private float mStartMargin;
    private float mEndMargin;
    private float mFirstLineIndent;
    private float mLineHeight;
    private float mParagraphHeight;
    private int mAlignment;
    private int mHeaderLevel;
    private int mBackgroundColor = -1;
    private float[] mBorderWidth = new float[4];
    private int[] mBorderType = new int[4];
    private int[] mBorderColor = {-1, -1, -1, -1};
}
