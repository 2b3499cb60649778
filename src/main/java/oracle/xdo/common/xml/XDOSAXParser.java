package oracle.xdo.common.xml;

import java.io.IOException;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The SAX parser of the product: namespace-aware, reporting xmlns attributes, with external
 * entities resolved to empty content as XMLUtil's safe parsers do.
 */
public class XDOSAXParser extends SAXParser
{
  /**
   * @param props config data; may be null. The XSLT engine setting (xslt-xdoparser) does not
   *        change how the data is parsed.
   */
  public XDOSAXParser(Properties props)
  {
    setEntityResolver(XMLUtil.entityResolver);
  }

  /**
   * Parses the source, reporting to the content or document handler set.
   */
  public void parse(InputSource source) throws IOException, SAXException, XDOException
  {
    parseSource(source);
  }
}
