package oracle.xdo.flowgenerator.html;

/**
 * Options of the HTML generator.
 */
public class HTMLGenProps
{
    /**
     * "html", or "pseudo-excel" for HTML that a spreadsheet opens
     */
    public String mOutputType = "html";

    /**
     * Replace curly quotes with straight ones
     */
    public boolean mReplaceSmartQuotes = false;

    /**
     * Leave out the paragraphs' line heights
     */
    public boolean mSuppressedLineHeight = false;

    /**
     * Use auto side margins for aligned paragraphs
     */
    public boolean mReducePadding = false;

    /**
     * Give empty paragraphs no height
     */
    public boolean mEmptyParagraphZeroHeight = false;
}
