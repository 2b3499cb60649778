/*
 * Writes flow paragraphs as HTML p or h elements, building an inline CSS style from the
 * paragraph's alignment, indentation, margins, borders and background. render opens the element,
 * dispatches each content chunk by its type code to a printer method, and adds a br when no chunk
 * holds visible text. renderInList wraps a list item's paragraphs in li and, when asked, prints
 * the item label as an inline-block span ahead of the first paragraph. Output goes through the
 * shared writer, properties and locale inherited from Render, and the bidi locale check swaps left
 * and right for start and end margins and borders.
 */
package oracle.xdo.flowgenerator.html;

import java.util.Vector;

import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.xml.flatten.Utils;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.VerticalAlign;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.EmbedObject;
import oracle.xdo.flowgenerator.chunks.FlashObject;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkDest;
import oracle.xdo.flowgenerator.chunks.LinkSrc;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.SVGObject;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.chunks.TotalNumberOfPages;
import oracle.xdo.flowgenerator.common.TmpWriter;

public class ParagraphRender extends Render
{
    /**
     * ID for page number place holder
     */
    private static final String PAGE_NUMBER_ID = "page_number";

    /**
     * ID for total page number place holder
     */
    private static final String TOTAL_PAGE_NUMBER_ID = "total_page_number";

    /**
     * <code>true</code> if the output is Spread Sheet Liked Format based.
     */
    private boolean mIsPseudoExcel = false;

    /**
     * Offsets and width of list labels
     */
    private static final float label_left = -47.0F;
    /**
     * The negative left offset pulls the label span out into the list indent, and the right offset
     * leaves a gap before the body text; both are in px.
     */
    private static final float label_right = 7.0F;
    /**
     * Label width for an 11pt font; renderInList scales it linearly with the paragraph's font
     * size.
     */
    private static final float label_width = 40.0F;

    /**
     * Constructor
     * @param out      document writer
     * @param props    properties 
     * @param css        CSS object
     * @param locale     document locale
     */
    public ParagraphRender(TmpWriter out, HTMLGenProps props, CSS css,
                           String locale)
    {
        mOut = out;
        mProps = props;
        mCSS = css;
        mLocale = locale;
        // mProps must be non-null here; the output type string is compared exactly, so any other
        // value leaves pseudo-excel handling off.
        mIsPseudoExcel = mProps.mOutputType.equals("pseudo-excel");
    }

    /**
     * Prints a chunk
     * @param c The chunk to print
     */
    private void printChunk(Chunk c)
    {
        // Each type code is paired with the chunk class it is cast to; codes with no case produce
        // no output.
        switch( c.getType() )
        {
        case 0:
            printText((Text)c);
            break;

        case 1:
            printPageNumber((PageNumber)c);
            break;

        case 3:
            printLinkSrc((LinkSrc)c);
            break;

        case 4:
            printLinkDest((LinkDest)c);
            break;

        case 5:
            printLinkURI((LinkURI)c);
            break;

        case 7:
            printImage((Image)c);
            break;

        case 9:
            printTotalNumberOfPages((TotalNumberOfPages)c);
            break;

        case 10:
            printLineBreak((LineBreak)c);
            break;

        case 13:
            printEmbedObject((EmbedObject)c);
            break;
            
        case 16:
            printFlash((FlashObject)c);
            break;

        case 17:
            printSVGObject((SVGObject)c);
            break;

        }
    }

    /**
     * Prints a line break
     * @param c chunk control object
     */
    private void printLineBreak(LineBreak c)
    {
        print("<br/>");
    }

    /**
     * Prints an image
     * @param c chunk control object
     */
    private void printImage(Image c)
    {
        // A new ImageRender is created for each image and writes into the same output writer.
        ImageRender ir = new ImageRender(mOut, mProps, mLocale);
        ir.render(c);
    }

    /**
     * Prints an flash element.
     * @param c chunk control object.
     */
    private void printFlash(FlashObject c)
    {
        FlashRender fr = new FlashRender(mOut, mProps, mLocale);
        fr.render(c);
    }

    /**
     * Prints an embedded object
     * @param c chunk control object
     */
    private void printEmbedObject(EmbedObject c)
    {
        print("<embed style=\"width: ");
        print(f2s(c.getWidth()));
        print("pt; height: ");
        print(f2s(c.getHeight()));
        print("pt;\" src=\"");
        // Each attribute value is escaped before it is written, so quotes in the URI or MIME type
        // cannot end the attribute early.
        print(escape(c.getURI(), false));
        print("\" PLUGINSPAGE=\"");
        print(escape(c.getPluginSpace(), false));
        print("\" type=\"");
        print(escape(c.getMimeType(), false));
        println("\"/>");
    }

    /**
     * Prints an SVG object
     * @param c chunk control object
     */
    private void printSVGObject(SVGObject c)
    {
        SVGRender ir = new SVGRender(mOut, mProps, mLocale);
        ir.render(c);
    }
    
    /**
     * Prints out the beginning of a source anchor
     * @param c chunk control object
     */
    private void printLinkSrc(LinkSrc c)
    {
        // A link is written as two chunks: type 0 opens the anchor and any other value closes it,
        // so callers must emit them in pairs.
        if( c.getLinkType() == 0 )
        {
            print("<a href=\"#" + escape(c.getLinkID(), false) + "\">");
        } else
        {
            print("</a>");
        }
    }
    
    /**
     * Prints out a link anchor
     * @param c chunk control object
     */
    private void printLinkDest(LinkDest c)
    {
        if( c.getLinkType() == 0 )
        {
            print("<a name=\"" + escape(c.getLinkID(), false) + "\" id=\"" +
                  escape(c.getLinkID(), false) + "\">");

        } else
        {
            print("</a>");
        }
    }

    /**
     * Prints out a link to a URI
     * @param c chunk control object
     */
    private void printLinkURI(LinkURI c)
    {
        if( c.getLinkType() == 0 )
        {
            StringBuffer style;
            String styleStr = "";
            String target = c.getTarget();
            // Only a link without underline gets an inline style; underlined links keep the
            // browser's default decoration.
            if( !c.getUnderline() )
            {
                style = new StringBuffer();
                style.append("text-decoration: none;");
                styleStr = " " + styleString(style);
            }

            // A null target leaves out the target attribute, so the link opens in the same window.
            if (target == null)
            {
                print("<a href=\"" + escape(c.getURI(),false) + "\"" + styleStr + ">");
            } else
            {
                print("<a href=\"" + escape(c.getURI(),false) + "\" target=\"" + escape(target,false) + "\"" + styleStr + ">");
            }
        } else
        {
            print("</a>");
        }
    }

    /**
     * Prints a text chunk
     * @param c chunk control object
     */
    private void printText(Text c)
    {
        // An empty id means printText writes a span with no id attribute.
        printText(c, "");
    }

    /**
     * Prints out a text chunk
     * @param c chunk control object
     * @param id xml id attribute
     */
    private void printText(Text c, String id)
    {
        StringBuffer style = new StringBuffer();
        String text = c.getText();
        Font font = c.getFont();
        VerticalAlign valign = c.getVAlign();

        // A leading apostrophe makes spreadsheet applications read the value as literal text
        // rather than a formula.
        if (mIsPseudoExcel && Utils.isExcelTextHasPossibleCodeInj(text)) {
            text = "'" + text;
        }        
        
        if( font != null )
        {
            int  fstyle = font.getStyle();

            // Text with style bit 0x10 is not rendered
            if( (fstyle & 0x10) != 0 )
            {
                // The return happens before any span is opened, so the chunk leaves no trace in
                // the output.
                return;
            }
            
            String family = font.getFamily();
            
            //
            //  Rule: If family is a generic family name, do
            //  not put single quotes.
            //
            if( isGenericFont(family) )
            {
                style.append("font-family: " +
                             font.getFamily() + ";");
            } else
            {
                style.append("font-family: '" +
                             font.getFamily() + "';");
            }
            style.append("font-size: " + f2s(font.getSize()) + "pt;");
            style.append("color: " + colorString(font.getColor()) + ";");

            int bgcolor = font.getBGColor();
            // A background color of -1 means none, so no background-color is written.
            if( bgcolor != -1 )
            {        
                style.append("background-color: " +
                             colorString(bgcolor) + ";");
            }

            if( (fstyle & 4) != 0 )
            {
                style.append("text-decoration: " +
                             "underline;");
            }

            // Vertical alignment is added to the same style buffer before the span is printed.
            renderVerticalAlign(valign, style);
            
            if( id != null && id.length() > 0 )
            {
                print("<span id=\"" + id +
                      "\"" + styleString(style) + ">");
            } else
            {
                print("<span" + styleString(style) + ">");
            }

            // Bold (bit 1), italic (bit 2) and strike-through (bit 8) are opened in this order and
            // closed in reverse below, so the tags nest properly inside the span.
            if( (fstyle & 1) != 0 )
            {
                print("<b>");
            }
            if( (fstyle & 2) != 0 )    
            {
                print("<i>");
            }
            if( (fstyle & 8) != 0 )
            {
                print("<del>");
            }
   
            // Smart quote mapping happens only in this branch, so text without a font is printed
            // unmapped.
            if( mProps.mReplaceSmartQuotes )
            {
                DefaultCharMap map = new DefaultCharMap();
                text = map.map(text);
            }
            
            print(escape(text, true));
            
            if( (fstyle & 8) != 0 )
            {
                print("</del>");
            }
            if( (fstyle & 2) != 0 )
            {
                print("</i>");
            }
            if( (fstyle & 1) != 0 )
            {
                print("</b>");
            }
            
            print("</span>");
        } else
        {
            // Without a font, the text is escaped and printed with no span, so any id given by the
            // caller is dropped.
            print(escape(text, true));
        }
    }
    
    /**
     * Returns true if the font is one of generic font names
     * @param family CSS font-family name
     * @return <code>true</code> if it is generic name.  otherwise <code>false</code>.
     */
    private boolean isGenericFont(String family)
    {
        // Matches only the five lowercase CSS generic names exactly; other case variants count as
        // specific fonts and get quoted.
        if( family.equals("serif")      ||
            family.equals("sans-serif") ||
            family.equals("cursive")    ||
            family.equals("fantasy")    ||
            family.equals("monospace" ))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Prints out a page number
     * @param pgn page number control object
     */
    private void printPageNumber(PageNumber pgn)
    {
        Font f = pgn.getFont();
        int pagenum = pgn.getPageNumber();
        // The number is wrapped in a Text with the page number chunk's font so it is styled like
        // text and tagged with PAGE_NUMBER_ID.
        Text t = new Text(String.valueOf(pagenum), f, null);
        printText(t, PAGE_NUMBER_ID);
    }

    /**
     * Prints out a place holder for total number of pages.
     * @param c chunk control object
     */
    private void printTotalNumberOfPages(TotalNumberOfPages c)
    {
        Font f = c.getFont();
        int totalPageNumber = c.getTotalPageNumber();
        Text t = null;
        // A total of -1 means the total is not known, and "???" is printed in its place.
        if (totalPageNumber == -1){
            t  = new Text("???", f, null);            
        }else{
            t  = new Text(String.valueOf(totalPageNumber), f, null);
        }
        
        printText(t, TOTAL_PAGE_NUMBER_ID);
    }

    private StringBuffer getParagraphStyle(Paragraph para)
    {
        float spaceBefore = para.getSpaceBefore();
        float spaceAfter  = para.getSpaceAfter();
        float startMargin = para.getStartMargin();
        float endMargin   = para.getEndMargin();

        float topBorderWidth    = para.getTopBorderWidth();
        float bottomBorderWidth = para.getBottomBorderWidth();
        float startBorderWidth  = para.getStartBorderWidth();
        float endBorderWidth    = para.getEndBorderWidth();

        String topBorderStyle    = getBorderString(para.getTopBorderType());
        String bottomBorderStyle = getBorderString(para.getBottomBorderType());
        String startBorderStyle  = getBorderString(para.getStartBorderType());
        String endBorderStyle    = getBorderString(para.getEndBorderType());

        float firstLineIndent = para.getFirstLineIndent();
        float lineHeight      = para.getLineHeight();

        int topBorderColor    = para.getTopBorderColor();
        int bottomBorderColor = para.getBottomBorderColor();
        int startBorderColor  = para.getStartBorderColor();
        int endBorderColor    = para.getEndBorderColor();
        int bgColor           = para.getBackgroundColor();

        int align             = para.getAlignment();
        Vector contents       = para.getContents();
        
        StringBuffer style = new StringBuffer();

        // Alignment 0 writes no text-align; alignment 1 becomes left in a bidi locale and right
        // otherwise, while 3 is always right.
        switch( align )
        {
        case 0:
            //
            //  Default alignment: no text-align is written
            //
            break;

        case 2:
            style.append("text-align: center;");
            break;

        case 1:

            if (isBidiLocale()) {
                style.append("text-align: left;");
            } else {
                style.append("text-align: right;");
            }
            break;

        case 3:
            style.append("text-align: right;");
            break;

        case 4:
            style.append("text-align: justify;");
            break;
        }

        if( firstLineIndent != 0 )
        {
            // Any nonzero indent is written, including a negative one for a hanging first line.
            style.append("text-indent: " + f2s(firstLineIndent) + "pt;");
        }

        // Line height is skipped when it is not positive or when the properties ask to suppress
        // it.
        if( (lineHeight > 0) &&
            !mProps.mSuppressedLineHeight )
        {
            style.append("line-height: " + f2s(lineHeight) + "pt;");
        }
        
        if( spaceBefore == 0 )
        {
            spaceBefore = 0;
        }
        
        if( spaceAfter == 0 )
        {
            spaceAfter = 0;
        }

        // Margins are always written, even when zero, so browser default paragraph margins are
        // overridden.
        style.append("margin-top: " + f2s(spaceBefore) + "pt;");
        style.append("margin-bottom: " + f2s(spaceAfter) + "pt;");

        if( startMargin != 0 )
        {
            // The start margin maps to margin-right in a bidi locale and to margin-left otherwise;
            // with mReducePadding set, some alignments use auto instead of the measured value.
            if (isBidiLocale()) {
                
                if(mProps.mReducePadding &&
                    align == 2){
                    style.append("margin-right: auto;");
                }else{                    
                    style.append("margin-right: " + f2s(startMargin) + "pt;");
                }
            } else {
                
                if(mProps.mReducePadding && 
                  (align == 2 || 
                    align == 1 || 
                    align == 3)){
                    style.append("margin-left: auto;");
                }else{                    
                    style.append("margin-left: " + f2s(startMargin) + "pt;");
                }
            }
        }

        if (endMargin != 0)
        {
            // The end margin mirrors the start margin: margin-left in a bidi locale and
            // margin-right otherwise, with its own set of alignments that switch to auto.
            if (isBidiLocale())
            {
                if(mProps.mReducePadding && 
                    (align == 2 || 
                        align == 1 || 
                        align == 3 ||
                        align == 0
                    )){
                    
                    style.append("margin-left: auto;");
                }else{                    
                    style.append("margin-left: " + f2s(endMargin) + "pt;");
                }
            }else{
                
                if(mProps.mReducePadding && 
                    (align == 2 || 
                     align == 0
                    ))                
                {
                    style.append("margin-right: auto;");
                }else{                    
                    style.append("margin-right: " + f2s(endMargin) + "pt;");
                }
            }
        }
        
        // A border is written only when its width is positive; its color is written only when
        // greater than 0, so a color of 0 leaves the CSS default border color.
        if( topBorderWidth > 0 )
        {
            style.append("border-top-width: " + f2s(topBorderWidth) + "pt;");
            if( topBorderColor > 0 )
            {
                style.append("border-top-color: " +
                             colorString(topBorderColor) + ";");
            }
            style.append("border-top-style: " + topBorderStyle + ";");
        }

        if( bottomBorderWidth > 0 )
        {
            style.append("border-bottom-width: " +
                         f2s(bottomBorderWidth) + "pt;");
            if( bottomBorderColor > 0 )
            {
                style.append("border-bottom-color: " +
                             colorString(bottomBorderColor) + ";");
            }
            style.append("border-bottom-style: " +
                         bottomBorderStyle + ";");
        }

        // The start border goes on the right in a bidi locale and on the left otherwise; the end
        // border below does the opposite.
        if( startBorderWidth > 0 )
        {
            if (isBidiLocale()) {

                style.append("border-right-width: " +
                             f2s(startBorderWidth) + "pt;");
                if( startBorderColor > 0 )
                {
                    style.append("border-right-color: " +
                                 colorString(startBorderColor) + ";");
                }
                style.append("border-right-style: " + startBorderStyle + ";");

            } else {

                style.append("border-left-width: " +
                             f2s(startBorderWidth) + "pt;");
                if( startBorderColor > 0 )
                {
                    style.append("border-left-color: " +
                                 colorString(startBorderColor) + ";");
                }
                style.append("border-left-style: " + startBorderStyle + ";");

            }
        }

        if( endBorderWidth > 0 )
        {
            if (isBidiLocale()) {

                style.append("border-left-width: " + f2s(endBorderWidth) + "pt;");
                if( endBorderColor > 0 )
                {
                    style.append("border-left-color: " +
                                 colorString(endBorderColor) + ";");
                }
                style.append("border-left-style: " + endBorderStyle + ";");

            } else {

                style.append("border-right-width: " + f2s(endBorderWidth) + "pt;");
                if( endBorderColor > 0 )
                {
                    style.append("border-right-color: " +
                                 colorString(endBorderColor) + ";");
                }
                style.append("border-right-style: " + endBorderStyle + ";");

            }
        }

        // Only colors greater than 0 produce a background-color; 0 and negative values leave the
        // background unset.
        if( bgColor > 0 )
        {
            style.append("background-color: " +
                         colorString(bgColor) + ";");
        }

        //
        //  Do not insert height suppression if followings are not null:
        //    Fontface exists, line-height, or para-height
        //    contents existing.
        //
        if( mProps.mEmptyParagraphZeroHeight &&
            contents.size() == 0             &&
            para.getCurrentFont() == null    && 
            lineHeight  <= 0 &&
            para.getParagraphHeight() <= 0
          )
        {
            // Height 0pt lets an empty paragraph take no space, but only when the property is on
            // and nothing else (contents, font, line height or paragraph height) gives it size.
            style.append("height: 0pt;");
        }

        return style;
    }
    
    /**
     * Renders a paragraph
     * @param para Paragraph to render
     */
    public void render(Paragraph para)
    {
        StringBuffer style = getParagraphStyle(para);
        Vector contents      = para.getContents();
        int headerLevel = para.getHeaderLevel();

        // A level of 0 or above 6 falls back to a p element; otherwise the level is written into
        // an h tag.
        if( headerLevel == 0 || headerLevel > 6 )
        {
            print("<p" + styleString(style) + ">");
        } else
        {
            print("<h" + headerLevel + " " + styleString(style) + ">");
        }

        boolean isBlankPara = true;
        
        for( int i = 0; i < contents.size(); i++ )
        {
            Chunk c = (Chunk)contents.elementAt(i);
            printChunk(c);
            // Non-text chunks such as images never count as visible text, so a paragraph holding
            // only an image still gets the trailing br.
            if( hasMeaningfullText(c) )
            {
                isBlankPara = false;
            }
        }

        if( isBlankPara )
        {
            //
            //  No visible text in the paragraph
            //
            print("<br/>");
        }
        
        if( headerLevel == 0 || headerLevel > 6 )
        {
            println("</p>");
        } else 
        {
            println("</h" + headerLevel + ">");
        }
    }

    /**
     * Render paragraphs in list items
     * @param label label to print
     * @param paras vector of paragraphs
     * @param generateLabelText <code>true</code> if labels are text, otherwise
     *                          <code>false</code>.
     * 
     * @see ListRender#TYPE_OTHER
     */
    public void renderInList(Paragraph label, Vector paras,
                             boolean generateLabelText)
    {
        int j = 0, k = 0;

        // List body paragraphs are edited in place: their indent, margins and spacing are set to
        // zero so the li's own layout controls placement.
        print("<li>");
        
        for( j = 0; j < paras.size(); j++ )
        {
            Paragraph para = (Paragraph)paras.elementAt(j);
            para.setFirstLineIndent(0f);
            para.setStartMargin(0f);
            para.setEndMargin(0f);
            para.setSpaceBefore(0f);
            para.setSpaceAfter(0f);

            // Only the first paragraph carries the printed label, and only when the list marker is
            // hidden; all later paragraphs go through render.
            if( (j == 0) && generateLabelText )
            {
                // Label width scales with the font size
                StringBuffer paraStyle = getParagraphStyle(para);
                // The paragraph must have a current font here; for example an 11pt font gives a
                // 40px label and a 22pt font gives 80px.
                float size = para.getCurrentFont().getSize();
                float width = size * (label_width / 11.0F);

                print("<p" + styleString(paraStyle) + ">");

                StringBuffer labelStyle = new StringBuffer();
                labelStyle.append("width: " + f2s(width) + "px; ");
                labelStyle.append("display: inline-block; ");
                // In a bidi locale the label's alignment and offsets are mirrored so it sits in
                // the right-hand margin.
                if (isBidiLocale()) {
                    labelStyle.append("text-align : left; ");
                    labelStyle.append("margin-right : " + f2s(label_left) + "px; ");
                    labelStyle.append("margin-left : " + f2s(label_right) + "px; ");
                } else {
                    labelStyle.append("text-align : right; ");
                    labelStyle.append("margin-left : " + f2s(label_left) + "px; ");
                    labelStyle.append("margin-right : " + f2s(label_right) + "px; ");
                }
                print("<span " + styleString(labelStyle) + ">");
                Vector labelContents = label.getContents();
                for( k = 0; k < labelContents.size(); k++ )
                {
                    Chunk c = (Chunk)labelContents.elementAt(k);
                    printChunk(c);
                }
                
                print("</span>");

                Vector contents = para.getContents();
                for( k = 0; k < contents.size(); k++ )
                {
                    Chunk c = (Chunk)contents.elementAt(k);
                    printChunk(c);
                }
                // The first paragraph never gets the blank-paragraph br that render adds.
                print("</p>");
            } else
            {
                render(para);
            }
        }

        println("</li>");
    }
    
    /**
     * Returns true if a chunk contains meaningful text
     * @param c chunk to check
     * @return <code>true</code> if the chunk is a text chunk and has
     * text other than whitespaces.
     */
    public boolean hasMeaningfullText(Chunk c)
    {
        // Type 0 is the code printChunk treats as Text; every other chunk type is not meaningful
        // text.
        if( c.getType() != 0 )
        {
            return false;
        }

        String str = ((Text)c).getText();

        for( int i = 0; i < str.length(); i++ )
        {
            char ch = str.charAt(i);
            // Only spaces and tabs count as blank; any other character, including a newline or a
            // non-breaking space, makes the text meaningful, and an empty string returns false.
            if( (ch != ' ') && (ch != '\t') )
            {
                return true;
            }
        }

        return false;
    }
}
