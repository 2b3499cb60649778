/*
 * Carries an embedded object's URI, its width and height in points, its plug-in page and its MIME
 * type, all fixed at construction, as chunk type 13. Subclasses reuse these fields and override
 * getType, so callers tell them apart by getType rather than by instanceof EmbedObject.
 */
package oracle.xdo.flowgenerator.chunks;

/**
 * An object shown by a plug-in: its URI, size in points, plug-in page and MIME type.
 */
public class EmbedObject extends Chunk
{
    public EmbedObject(String uri, float width, float height, String pluginSpace,
                       String mimeType)
    {
        mURI = uri;
        mWidth = width;
        mHeight = height;
        mPluginSpace = pluginSpace;
        mMimeType = mimeType;
    }

    public int getType()
    {
        return 13;
    }

    public String getURI()
    {
        return mURI;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public float getHeight()
    {
        return mHeight;
    }

    public String getPluginSpace()
    {
        return mPluginSpace;
    }

    public String getMimeType()
    {
        return mMimeType;
    }

    private String mURI;
    private float mWidth;
    private float mHeight;
    private String mPluginSpace;
    private String mMimeType;
}
