/*
 * Writes an image chunk as a self-closing img element, sized in points and with an empty alt.
 */
package oracle.xdo.flowgenerator.html;

import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.common.TmpWriter;

/**
 * Writes an image as an img element of its size.
 */
public class ImageRender extends Render
{
    public ImageRender(TmpWriter out, HTMLGenProps props, String locale)
    {
        mOut = out;
        mProps = props;
        mLocale = locale;
    }

    public void render(Image c)
    {
        // The URI is escaped as an attribute value, so quotes become &quot;. A width of 100.0
        // prints as 100pt through f2s.
        print("<img src=\"" + escape(c.getURI(), false) + "\" style=\"width: " +
              f2s(c.getWidth()) + "pt; height: " + f2s(c.getHeight()) + "pt;\" alt=\"\"/>");
    }
}
