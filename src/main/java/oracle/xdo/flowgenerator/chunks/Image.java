package oracle.xdo.flowgenerator.chunks;

/**
 * An image: its URI and size in points.
 */
public class Image extends EmbedObject
{
    public Image(String uri, float width, float height)
    {
        super(uri, width, height, null, null);
    }

    public int getType()
    {
        return 7;
    }
}
