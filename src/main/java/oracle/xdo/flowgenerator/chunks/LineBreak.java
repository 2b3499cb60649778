package oracle.xdo.flowgenerator.chunks;

/**
 * A line break.
 */
public class LineBreak extends Chunk
{
    public int getType()
    {
        return 10;
    }
}
