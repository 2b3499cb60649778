/*
 * Writes a Flash chunk as an HTML object element. The movie is named both in its data attribute
 * and in a movie parameter, and its size is given in points.
 */
package oracle.xdo.flowgenerator.html;

import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.flowgenerator.common.TmpWriter;

/**
 * Writes a Flash movie as an object element of its size.
 */
public class FlashRender extends Render
{
    public FlashRender(TmpWriter out, HTMLGenProps props, String locale)
    {
        mOut = out;
        mProps = props;
        mLocale = locale;
    }

    public void render(FlashObject c)
    {
        // The URI is escaped once as an attribute value and used twice. A null URI or MIME type
        // becomes an empty string, and a width of 120.5 prints as 120.5pt.
        String uri = escape(c.getURI(), false);
        print("<object type=\"" + escape(c.getMimeType(), false) + "\" data=\"" + uri +
              "\" style=\"width: " + f2s(c.getWidth()) + "pt; height: " +
              f2s(c.getHeight()) + "pt;\"><param name=\"movie\" value=\"" + uri +
              "\"/></object>");
    }
}
