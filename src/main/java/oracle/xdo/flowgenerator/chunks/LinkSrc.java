package oracle.xdo.flowgenerator.chunks;

/**
 * Start (link type 0) or end (any other type) of a link to a destination in the document.
 */
public class LinkSrc extends Chunk
{
    public LinkSrc(int linkType, String linkID)
    {
        mLinkType = linkType;
        mLinkID = linkID;
    }

    public int getType()
    {
        return 3;
    }

    public int getLinkType()
    {
        return mLinkType;
    }

    public String getLinkID()
    {
        return mLinkID;
    }

    private int mLinkType;
    private String mLinkID;
}
