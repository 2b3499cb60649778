package oracle.xdo.flowgenerator;

/**
 * How far a text chunk is raised above the baseline, in points; negative values lower it.
 */
public class VerticalAlign
{
    public VerticalAlign(float shift)
    {
        mShift = shift;
    }

    public float getShift()
    {
        return mShift;
    }

    private float mShift;
}
