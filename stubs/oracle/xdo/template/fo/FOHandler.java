package oracle.xdo.template.fo;

import java.util.Vector;

import org.xml.sax.AttributeList;

/**
 * Stand-in for the handler of the FO layout engine, a renderer that is not rebuilt.  It has only
 * the members that extension elements call, and records each event it is given in mEvents:
 * "&lt;name a=v ...&gt;" for a start, "&lt;/name&gt;" for an end, the text otherwise, and
 * "&lt;?target data?&gt;" for a processing instruction.
 */
public class FOHandler
{
  public FOHandler(String locale)
  {
    mLocale = locale;
  }

  public String getLocale()
  {
    return mLocale;
  }

  public void startElement(String name, AttributeList atts)
  {
    StringBuffer buf = new StringBuffer("<").append(name);
    for (int i = 0; i < atts.getLength(); i++)
      buf.append(' ').append(atts.getName(i)).append('=').append(atts.getValue(i));
    mEvents.add(buf.append('>').toString());
  }

  public void endElement(String name)
  {
    mEvents.add("</" + name + ">");
  }

  public void characters(char[] ch, int start, int length)
  {
    mEvents.add(new String(ch, start, length));
  }

  public void ignorableWhitespace(char[] ch, int start, int length)
  {
    characters(ch, start, length);
  }

  public void processingInstruction(String target, String data)
  {
    mEvents.add("<?" + target + " " + data + "?>");
  }

  /**
   * Thrown by the engine when the page limit is reached; the caller stops feeding events.
   */
  public static class LimitPageException extends RuntimeException
  {
  }

  private String mLocale;
  public Vector<String> mEvents = new Vector<String>();
}
