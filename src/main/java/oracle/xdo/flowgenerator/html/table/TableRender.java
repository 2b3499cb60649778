package oracle.xdo.flowgenerator.html.table;

import oracle.xdo.flowgenerator.common.TmpWriter;
import oracle.xdo.flowgenerator.html.CSS;
import oracle.xdo.flowgenerator.html.HTMLGenProps;
import oracle.xdo.flowgenerator.html.ParagraphRender;

/**
 * Holds the paragraph render that tables and lists share.  Tables themselves are written by
 * the HTML generator, which is not rebuilt.
 */
public class TableRender
{
    public TableRender(TmpWriter out, HTMLGenProps props, CSS css, String locale)
    {
        mParaRender = new ParagraphRender(out, props, css, locale);
    }

    public ParagraphRender getParagraphRender()
    {
        return mParaRender;
    }

    private ParagraphRender mParaRender;
}
