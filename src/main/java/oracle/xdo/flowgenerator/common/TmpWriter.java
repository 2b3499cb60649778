package oracle.xdo.flowgenerator.common;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * The writer a generator writes its document through.
 */
public class TmpWriter extends PrintWriter
{
    public TmpWriter(Writer out)
    {
        super(out);
    }
}
