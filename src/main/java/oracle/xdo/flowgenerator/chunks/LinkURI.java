package oracle.xdo.flowgenerator.chunks;

/**
 * Start (link type 0) or end of a link to a URI, opened in the target window (null for the
 * same one).
 */
public class LinkURI extends LinkSrc
{
    public LinkURI(int linkType, String uri, String target, boolean underline)
    {
        super(linkType, null);
        mURI = uri;
        mTarget = target;
        mUnderline = underline;
    }

    public int getType()
    {
        return 5;
    }

    public String getURI()
    {
        return mURI;
    }

    public String getTarget()
    {
        return mTarget;
    }

    public boolean getUnderline()
    {
        return mUnderline;
    }

    private String mURI;
    private String mTarget;
    private boolean mUnderline;
}
