package oracle.xdo.flowgenerator.chunks;

/**
 * An SVG drawing, held as its markup.
 */
public class SVGObject extends Chunk
{
    public SVGObject(String svg)
    {
        mSVG = svg;
    }

    public int getType()
    {
        return 17;
    }

    public String getSVG()
    {
        return mSVG;
    }

    private String mSVG;
}
