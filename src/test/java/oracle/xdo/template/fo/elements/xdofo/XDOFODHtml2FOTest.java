/*
 * Runs the xdofo HTML-to-FO element on an HTML string from its FO_SRC property and compares the
 * events its FOHandler records. Start tags with their attributes, text and end tags are recorded
 * as strings. Without a source the element still feeds a fixed placeholder block.
 */
package oracle.xdo.template.fo.elements.xdofo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import oracle.xdo.template.fo.FOHandler;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;

import org.junit.jupiter.api.Test;

public class XDOFODHtml2FOTest
{
  /**
   * A null src leaves FO_SRC unset; init gets no parent, so the element works from these
   * properties alone.
   */
  private static FOHandler run(String src) throws Exception
  {
    SimpleProperties props = new SimpleProperties();
    if (src != null)
      props.setProperty(AttrKey.FO_SRC, src);
    XDOFODHtml2FO elem = new XDOFODHtml2FO();
    elem.init(null, props);
    FOHandler handler = new FOHandler("en-US");
    elem.executeHtml2FO(handler);
    return handler;
  }

  @Test
  public void feedsConvertedBodyIntoTheHandler() throws Exception
  {
    FOHandler handler = run("<html><body><p>One <b>two</b></p></body></html>");
    // The margins are compared as their full double text, so any change in how they are scaled or
    // rounded shows up here.
    assertEquals(Arrays.asList("<fo:block margin-left=0 margin-right=0"
                               + " margin-bottom=13.440000000000001pt"
                               + " margin-top=13.440000000000001pt xml:space=preserve>",
                               "One ", "<fo:inline font-weight=bold>", "two", "</fo:inline>",
                               "</fo:block>"),
                 handler.mEvents);
  }

  @Test
  public void missingSourceFeedsThePlaceholderBlock() throws Exception
  {
    assertEquals(Arrays.asList("<fo:block>", "ERROR-IN-HTML-TO-FO-CONVERSION", "</fo:block>"),
                 run(null).mEvents);
  }
}
