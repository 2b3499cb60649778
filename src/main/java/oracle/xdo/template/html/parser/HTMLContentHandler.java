package oracle.xdo.template.html.parser;

import java.util.Hashtable;

/**
 * Receives the events of an HTMLReader. Tag names are lower case, attribute values are decoded
 * strings ("" for an attribute without a value), and pos is the character offset in the input.
 */
public interface HTMLContentHandler
{
  public void handleStartDocument();

  public void handleEndDocument(int pos);

  public void handleStartTag(String tagname, Hashtable attrs, int pos);

  /**
   * An element that has no content and no end tag, such as br or img.
   */
  public void handleSimpleTag(String tagname, Hashtable attrs, int pos);

  public void handleEndTag(String tagname, int pos);

  public void handleText(char[] data, int pos);

  public void handleComment(char[] data, int pos);

  public void handleError(String message, int pos);

  /**
   * Asked before each text run: when false, white space is collapsed and white-space-only runs
   * between blocks are dropped.
   */
  public boolean preserveWhitespace();
}
