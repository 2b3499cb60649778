/*
 * Holds one list of the layout. The spacing and margins are fixed by the constructor, and the item
 * Vector starts empty.
 */
package oracle.xdo.flowgenerator;

import java.util.Vector;

/**
 * A list of the layout: its items (ListItem) and its spacing and margins in points.
 */
public class List
{
    public List(float spaceBefore, float spaceAfter, float startMargin, float endMargin)
    {
        mSpaceBefore = spaceBefore;
        mSpaceAfter = spaceAfter;
        mStartMargin = startMargin;
        mEndMargin = endMargin;
    }

    /**
     * The Vector itself is returned, not a copy, so adding ListItem objects to it is how items
     * enter the list.
     */
    public Vector getListItems()
    {
        return mListItems;
    }

    public float getSpaceBefore()
    {
        return mSpaceBefore;
    }

    public float getSpaceAfter()
    {
        return mSpaceAfter;
    }

    public float getStartMargin()
    {
        return mStartMargin;
    }

    public float getEndMargin()
    {
        return mEndMargin;
    }

    private Vector mListItems = new Vector();
    private float mSpaceBefore;
    private float mSpaceAfter;
    private float mStartMargin;
    private float mEndMargin;
}
