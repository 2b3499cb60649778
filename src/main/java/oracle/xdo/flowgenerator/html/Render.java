package oracle.xdo.flowgenerator.html;

import java.math.BigDecimal;
import java.math.RoundingMode;

import oracle.xdo.flowgenerator.VerticalAlign;
import oracle.xdo.flowgenerator.common.TmpWriter;

/**
 * Base of the HTML renders: the writer, the generator's options and helpers that write
 * lengths, colors, text and styles.
 */
public abstract class Render
{
    /**
     * CSS border styles by border type
     */
    private static final String[] BORDER_STYLES =
    {
        "none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset",
        "outset"
    };

    protected TmpWriter mOut;
    protected HTMLGenProps mProps;
    protected CSS mCSS;
    protected String mLocale;

    protected void print(String str)
    {
        mOut.print(str);
    }

    protected void println(String str)
    {
        mOut.println(str);
    }

    /**
     * A length rounded to two decimals, without trailing zeros: 12.0 gives "12".
     */
    protected String f2s(float f)
    {
        return new BigDecimal(f).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()
                                .toPlainString();
    }

    /**
     * Escapes &amp;, &lt; and &gt;, and outside text mode (for attribute values) the double
     * quote too.  Null gives "".
     */
    protected String escape(String str, boolean textMode)
    {
        if( str == null )
        {
            return "";
        }
        StringBuffer buf = new StringBuffer(str.length());
        for( int i = 0; i < str.length(); i++ )
        {
            char ch = str.charAt(i);
            switch( ch )
            {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '"':
                buf.append(textMode ? "\"" : "&quot;");
                break;
            default:
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * @return the style attribute with a leading space, or "" for an empty style
     */
    protected String styleString(StringBuffer style)
    {
        if( style.length() == 0 )
        {
            return "";
        }
        return " style=\"" + escape(style.toString(), false) + "\"";
    }

    /**
     * @return the color 0xRRGGBB as #rrggbb
     */
    protected String colorString(int color)
    {
        return String.format("#%06x", color & 0xffffff);
    }

    /**
     * @return true for Arabic and Hebrew locales, which are written right to left
     */
    protected boolean isBidiLocale()
    {
        if( mLocale == null )
        {
            return false;
        }
        String lang = mLocale.split("[-_]")[0].toLowerCase();
        return lang.equals("ar") || lang.equals("he") || lang.equals("iw");
    }

    /**
     * @return the CSS border style of a border type; solid for an unknown type
     */
    protected String getBorderString(int type)
    {
        if( type < 0 || type >= BORDER_STYLES.length )
        {
            return "solid";
        }
        return BORDER_STYLES[type];
    }

    /**
     * Adds the vertical-align of raised or lowered text to the style.
     */
    protected void renderVerticalAlign(VerticalAlign valign, StringBuffer style)
    {
        if( valign != null && valign.getShift() != 0 )
        {
            style.append("vertical-align: " + f2s(valign.getShift()) + "pt;");
        }
    }
}
