/*
 * Keeps a table's column widths and saves or loads them as binary: an int count, then one float
 * per column, in the same order on both sides. The factory argument is not used.
 */
package oracle.xdo.flowgenerator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafDataFactory;

/**
 * Attributes of a layout table: the widths of its columns in points, as Float.
 */
public class TableAttribute
{
    public Vector getColumnWidths()
    {
        return mColumnWidths;
    }

    public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
    {
        // Zero gives an empty list, and a negative count makes the Vector constructor throw
        // IllegalArgumentException.
        int n = in.readInt();
        mColumnWidths = new Vector(n);
        for( int i = 0; i < n; i++ )
        {
            mColumnWidths.addElement(in.readFloat());
        }
    }

    public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException
    {
        out.writeInt(mColumnWidths.size());
        for( int i = 0; i < mColumnWidths.size(); i++ )
        {
            // Every element must be a Float, or the cast throws ClassCastException.
            out.writeFloat((Float)mColumnWidths.elementAt(i));
        }
    }

    private Vector mColumnWidths = new Vector();
}
