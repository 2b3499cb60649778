package oracle.xdo.flowgenerator.chunks;

/**
 * Start (link type 0) or end of a link destination.
 */
public class LinkDest extends LinkSrc
{
    public LinkDest(int linkType, String linkID)
    {
        super(linkType, linkID);
    }

    public int getType()
    {
        return 4;
    }
}
