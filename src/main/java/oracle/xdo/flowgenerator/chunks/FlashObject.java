package oracle.xdo.flowgenerator.chunks;

/**
 * A Flash movie: its URI and size in points.
 */
public class FlashObject extends EmbedObject
{
    public FlashObject(String uri, float width, float height)
    {
        super(uri, width, height, null, "application/x-shockwave-flash");
    }

    public int getType()
    {
        return 16;
    }
}
