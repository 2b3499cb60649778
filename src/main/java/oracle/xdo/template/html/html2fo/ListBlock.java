/*
 * Renders a list as an fo:list-block whose output children are all list items. The list's
 * list-style settings flow down to LI children: the type as each is added, the image and position
 * during toString, after which they are removed from the list's own attributes. toString also
 * applies strict-mode rules to lists nested in lists, indents lists under ul or ol elements, and
 * wraps any non-LI content in an LI with an "&nbsp;" label.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

public class ListBlock extends FormattingObject
{
  public ListBlock(String name, Hashtable attrs, StyleSheetManager ssm)
  {
    super(name, attrs, ssm);
    setAttribute("provisional-distance-between-starts", "1cm");
    setAttribute("provisional-label-separation", "0.5cm");
  }

  /**
   * Hands the list-style-type to each item as it is added, because toString takes it off the list
   * before the items are written; an item's own type is kept.
   */
  @Override
  public void addContent(Object obj)
  {
    super.addContent(obj);
    if( obj instanceof LI )
      ((LI)obj).setAttribute("list-style-type", getAttribute("list-style-type"), false);
  }

  public String toString()
  {
    if( "none".equals(getAttribute("display")) )
      return new String();

    // Mode 1 logs a nested list and renders it anyway, mode 2 logs and drops it, and lower modes
    // skip the check. The walk stops at the nearest enclosing ListBlock.
    int strictMode = mStyleSheetManager.getStrictMode();
    if( strictMode >= 1 )
    {
      FormattingObject obj = null;
      FormattingObject child = this;
      while( (obj = child.getParent()) != null )
      {
        if( obj instanceof ListBlock )
        {
          String msg = "Element "+mName +
                       " is not supported for HTML-FO conversion when it is nested in another list.";

          if( strictMode == 2 )
          {
            Logger.log(msg+" The content enclosed between the start and end of the <"+mName+"> tag is ignored and not converted to FO.", 5);
            return new String();
          }
          else
          {
            if( msg != null )
              Logger.log(msg, 5);

            break;
          }
        }
        child = obj;
      }
    }

    if( decendantOf("ul") || decendantOf("ol") )
    {
      setAttribute("margin", "0 0");
      // add 0.25cm of indent for each enclosing list
      int nestCount = 1;
      FormattingObject obj = this;
      while( (obj = obj.getParent()) != null )
      {
        if( (obj instanceof UL) || (obj instanceof OL) )
          nestCount++;
      }
      setAttribute("start-indent", (nestCount * 0.25) + "cm");
    }

    // Read before the removal below, which keeps these keys out of the fo:list-block tag; a second
    // toString call therefore finds them gone.
    String labelImage = getAttribute("list-style-image");
    String labelPos = getAttribute("list-style-position");

    removeAttribute("list-style-image");
    removeAttribute("list-style-type");
    removeAttribute("list-style-position");

    StringBuffer buf = new StringBuffer();
    buf.append("<fo:list-block");
    buf.append(getAttributesString());
    buf.append(">");

    for( int i=0; i<mContents.size(); i++)
    {
      Object obj = mContents.elementAt(i);
      if( obj instanceof LI )
      {
        LI item = (LI)obj;
        if( labelImage != null )
        {
          // An item with its own type, including one copied in addContent, gets no image.
          if( item.getAttribute("list-style-type") == null &&
              item.getAttribute("list-style-image") == null )
          {
            item.setAttribute("list-style-image", labelImage);
          }
        }

        if( labelPos != null )
        {
          if( item.getAttribute("list-style-position") == null )
            item.setAttribute("list-style-position", labelPos);
        }
        buf.append(obj.toString());
      }
      else
      {
        // fo:list-block must contain only one fo:list-item or a series
        // of fo:list-item elements.
        LI listItem = new LI();
        listItem.setItemLabel("&nbsp;");
        listItem.addContent(obj);
        buf.append(listItem.toString());
      }
    }

    buf.append("</fo:list-block>");
    return buf.toString();
  }
}
