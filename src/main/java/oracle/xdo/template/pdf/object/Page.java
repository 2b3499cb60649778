package oracle.xdo.template.pdf.object;

import java.util.Hashtable;

import oracle.xdo.template.pdf.scalable.PDFObject;

/**
 * A page object whose /Contents gets more content streams, before or after
 * the ones it has.
 */
public class Page extends PDFObject
{
  public Page(String pageString) throws InstantiationException
  {
    super(pageString);
  }

  /**
   * The page of the object text; the other objects are not needed for it.
   */
  public static Object createInstance(String pageString, Hashtable objectStorage)
    throws InstantiationException
  {
    return new Page(pageString);
  }

  /**
   * The references in /Contents, a single reference or an array.
   */
  private String getContentRefs()
  {
    String contents = (String)getAttributeValue("/Contents");
    if (contents == null)
      return "";
    contents = contents.trim();
    return contents.startsWith("[") ? contents.substring(1, contents.length() - 1).trim() : contents;
  }

  /**
   * Adds the content stream (a reference "n g R") after the others.
   */
  public void addContent(String contentRef)
  {
    setAttribute("/Contents", "[" + getContentRefs() + " " + contentRef + "]");
  }

  /**
   * Adds the content stream before the others, so they are drawn over it.
   */
  public void addContentToFirst(String contentRef)
  {
    setAttribute("/Contents", "[" + contentRef + " " + getContentRefs() + "]");
  }
}
