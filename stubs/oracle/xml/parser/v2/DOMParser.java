/*
 * Stand-in for the XML parser of the maker's XML kit: a namespace-aware DOM
 * parser whose documents are XMLDocuments holding XMLElements. Built on
 * Apache Xerces.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Node;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DOMParser
{
  private final org.apache.xerces.parsers.DOMParser mParser =
    new org.apache.xerces.parsers.DOMParser();
  private boolean mPreserveWhitespace = true;
  private boolean mReplaceIllegalChars = false;

  public DOMParser()
  {
    try
    {
      mParser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                          XMLDocument.class.getName());
      mParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Takes the parser attribute ExpandEntityRef: FALSE keeps entity
   * references as reference nodes. Other attributes are ignored.
   */
  public void setAttribute(String name, Object value)
  {
    if (name != null && name.endsWith("ExpandEntityRef"))
    {
      try
      {
        mParser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes",
                           !Boolean.TRUE.equals(value));
      }
      catch (SAXException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  /**
   * Takes the property replaceIllegalChars: TRUE turns characters that XML
   * does not allow into spaces before parsing.
   */
  public void setXMLProperty(String name, Object value)
  {
    if (name != null && name.endsWith("replaceIllegalChars"))
      mReplaceIllegalChars = Boolean.TRUE.equals(value);
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    mParser.setEntityResolver(resolver);
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    mParser.setErrorHandler(handler);
  }

  /**
   * When false, text nodes that hold whitespace only are left out.
   */
  public void setPreserveWhitespace(boolean preserve)
  {
    mPreserveWhitespace = preserve;
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    try
    {
      mParser.parse(new InputSource(SAXParser.filter(in, mReplaceIllegalChars)));
    }
    catch (XMLParseException e)
    {
      throw e;
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
    if (!mPreserveWhitespace)
      dropWhitespace(getDocument());
  }

  public XMLDocument getDocument()
  {
    return (XMLDocument)mParser.getDocument();
  }

  private static void dropWhitespace(Node parent)
  {
    Node n = parent.getFirstChild();
    while (n != null)
    {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
        parent.removeChild(n);
      else
        dropWhitespace(n);
      n = next;
    }
  }
}
