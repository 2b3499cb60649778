package oracle.xdo.template.fo.xml2xsd;

import oracle.xdo.common.log.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Logs warnings and recoverable errors, and stops the parse at a fatal error.
 */
public class SaxErrorHandler implements ErrorHandler
{
  public void warning(SAXParseException e)
  {
    Logger.log(this, e, 4);
  }

  public void error(SAXParseException e)
  {
    Logger.log(this, e, 5);
  }

  public void fatalError(SAXParseException e) throws SAXException
  {
    throw e;
  }
}
