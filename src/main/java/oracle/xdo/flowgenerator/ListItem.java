package oracle.xdo.flowgenerator;

import java.util.Vector;

/**
 * A list item: the label paragraph and the paragraphs of its body.
 */
public class ListItem
{
    public ListItem(Paragraph label, Vector body)
    {
        mLabel = label;
        mBody = body;
    }

    public Paragraph getListLabel()
    {
        return mLabel;
    }

    public Vector getListBody()
    {
        return mBody;
    }

    private Paragraph mLabel;
    private Vector mBody;
}
