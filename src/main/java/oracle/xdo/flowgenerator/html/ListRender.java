/*
 * Renders a flow List as an HTML ul or ol element. render looks only at the first item's label to
 * pick a list type, and renderList then writes the opening tag with top and bottom margins. Each
 * item's label and body paragraphs are handed to the ParagraphRender taken from the TableRender,
 * and the closing tag matches the chosen type. A label of digits ending in a dot gives an ordered
 * list, a lone middle dot (U+00B7) gives a disc list, and anything else gives a ul with its
 * markers hidden.
 */
package oracle.xdo.flowgenerator.html;

import java.util.Vector;

import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.common.TmpWriter;
import oracle.xdo.flowgenerator.html.table.TableRender;

public class ListRender extends Render
{
    /**
     * RCS_ID
     */
    public static final String RCS_ID =
        "$Header: xdo/src/oracle/xdo/flowgenerator/html/ListRender.java /st_bipublisher_dv64/1 2021/11/08 21:04:21 devuser Exp $";

    /**
     * List type ... constants
     */
    public static final int TYPE_DISC = 0;
    public static final int TYPE_DECIMAL = 1;
    public static final int TYPE_OTHER = 2;
    
    private TableRender   mTableRender;
    private ParagraphRender mParaRender;

    /**
     * Constructor
     *
     * @param out document writer
     * @param tableRender the table render to interface with
     * @param props properties 
     * @param css css object
     * @param locale locale
     */
    public ListRender(TmpWriter out, TableRender tableRender,
                      HTMLGenProps props, CSS css, String locale)
    {
        mOut = out;
        mTableRender = tableRender;
        mProps = props;
        mCSS = css;
        // The paragraph renderer comes from the table renderer, so list paragraphs go through the
        // same instance that tables use; tableRender must not be null.
        mParaRender = tableRender.getParagraphRender();
        mLocale = locale;
    }

    /**
     * Returns the text of the first chunk of the item's label, or an empty string when the label
     * has no chunks or starts with a chunk that is not Text, such as an image.
     */
    private String getLabelString(ListItem item)
    {
        Vector contents = item.getListLabel().getContents();
        if( contents.size() == 0 )
        {
            return "";
        }
        
        Chunk c = (Chunk)contents.elementAt(0);
        String label;

        if( c instanceof Text )
        {
            label = ((Text)c).getText();
        } else
        {
            label = "";
        }

        return label;
    }
    
    /**
     * The first item decides the type for the whole list; an empty list is treated as TYPE_OTHER.
     */
    private int checkListType(List list)
    {
        Vector listItems = list.getListItems();
        if( listItems.isEmpty() )
        {
            return TYPE_OTHER;
        }
        
        ListItem item = (ListItem)listItems.elementAt(0);
        String label = getLabelString(item);

        if( isDecimalType(label) )
        {
            return TYPE_DECIMAL;
        }

        if( label.equals("\u00b7") )
        {
            return TYPE_DISC;
        }

        return TYPE_OTHER;
    }

    private boolean isDecimalType(String label)
    {
        // Every character before the first dot must be a digit and the label must end with a dot:
        // "12." qualifies, "12" fails because it lacks the trailing dot, and "a." fails the digit
        // check.
        return isNumber(label, 0, label.indexOf(".")) && label.endsWith(".");
    }
    
    /**
     * Checks the half-open range from start to end; an empty range, including end below start,
     * counts as a number.
     */
    private boolean isNumber(String label, int start, int end)
    {
        for( int i = start; i < end; i++ )
        {
            if( (label.charAt(i) < '0') ||
                (label.charAt(i) > '9') )
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Derives the ol start value from the first label and falls back to 1 whenever the trimmed
     * label is not digits followed by a dot; for example " 4. " trims to "4.", the dot is at index
     * 1, and substring(0, 1) parses to 4.
     */
    private int getStartDecimal(List list)
    {
        Vector listItems = list.getListItems();
        if( listItems.isEmpty() )
        {
            return 1;
        }

        ListItem item = (ListItem)listItems.elementAt(0);
        String label = getLabelString(item);
        if( label == null )
        {
            return 1;
        }
        label = label.trim();

        if( !label.endsWith(".") )
        {
            return 1;
        }

        int index = label.indexOf(".");
        // An index of 0 means the label begins with the dot, so there are no digits to parse.
        if( index < 1 )
        {
            return 1;
        }

        if( !isNumber(label, 0, index) )
        {
            return 1;
        }

        return Integer.parseInt(label.substring(0, index));
    }
    
    private void renderList(List list, int listType)
    {
        float spaceBefore = list.getSpaceBefore();
        float spaceAfter  = list.getSpaceAfter();
        float startMargin = list.getStartMargin();
        float endMargin   = list.getEndMargin();

        StringBuffer style = new StringBuffer();

        // Negative spacing is clamped to zero before it is written as a CSS margin.
        if( spaceBefore < 0 )
        {
            spaceBefore = 0;
        }
        
        if( spaceAfter < 0 )
        {
            spaceAfter = 0;
        }

        style.append("margin-top: " + f2s(spaceBefore) + "pt;");
        style.append("margin-bottom: " + f2s(spaceAfter) + "pt;");
        
        switch( listType )
        {
        // There is no break here: TYPE_OTHER adds list-style-type none and then shares the ul
        // output with TYPE_DISC.
        case TYPE_OTHER:
            style.append("list-style-type: none;");
        case TYPE_DISC:
            println("<ul" + styleString(style) + ">");
            break;

        case TYPE_DECIMAL:
            //
            // Decimal lists may start from a number other than 1
            //
            int start = getStartDecimal(list);
            String styleStr = styleString(style);
            // A start of 1 is the HTML default, so the attribute is only added for larger values.
            if( start > 1 )
            {
                styleStr = styleStr + " start=\"" + start + "\"";
            }
            println("<ol" + styleStr + ">");
            break;
        }
        
        Vector listItems = list.getListItems();
        for( int i = 0; i < listItems.size(); i++ )
        {
            ListItem item = (ListItem)listItems.elementAt(i);

            Paragraph  label = item.getListLabel();
            Vector    paras   = item.getListBody();

            // The last argument makes ParagraphRender print the label chunks itself, which is
            // needed only when the list marker is hidden.
            mParaRender.renderInList(label, paras, listType == TYPE_OTHER);
        }
        
        switch( listType )
        {
        case TYPE_DECIMAL:
            print("</ol>");
            break;
            
        case TYPE_OTHER:
        case TYPE_DISC:
            print("</ul>");
            break;
        }
    }

    public void render(List list)
    {
        int listType = checkListType(list);
        renderList(list, listType);
    }
}
