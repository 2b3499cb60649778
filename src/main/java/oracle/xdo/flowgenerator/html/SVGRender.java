package oracle.xdo.flowgenerator.html;

import oracle.xdo.flowgenerator.chunks.SVGObject;
import oracle.xdo.flowgenerator.common.TmpWriter;

/**
 * Writes an SVG drawing inline, from its svg element on (an XML declaration or doctype before
 * it is left out).
 */
public class SVGRender extends Render
{
    public SVGRender(TmpWriter out, HTMLGenProps props, String locale)
    {
        mOut = out;
        mProps = props;
        mLocale = locale;
    }

    public void render(SVGObject c)
    {
        String svg = c.getSVG();
        int start = svg.indexOf("<svg");
        print(start > 0 ? svg.substring(start) : svg);
    }
}
