package oracle.xdo.flowgenerator.chunks;

/**
 * A piece of paragraph content.  The renders switch on the type code: 0 Text, 1 PageNumber,
 * 3 LinkSrc, 4 LinkDest, 5 LinkURI, 7 Image, 9 TotalNumberOfPages, 10 LineBreak, 13 EmbedObject,
 * 16 FlashObject, 17 SVGObject.
 */
public abstract class Chunk
{
    public abstract int getType();
}
