/*
 * Stand-in for the XML parser of the maker's XML kit: the parse error that
 * DOMParser and SAXParser throw. Built on Apache Xerces.
 */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException(SAXParseException e)
  {
    super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(),
          e.getColumnNumber(), e.getException() != null ? e.getException() : e);
  }
}
