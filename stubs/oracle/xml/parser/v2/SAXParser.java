/*
 * Stand-in for the XML parser of the maker's XML kit: a namespace-aware SAX
 * parser that reports xmlns attributes, hands each text run to one
 * characters() call, drops whitespace-only runs unless whitespace is
 * preserved, and serves SAX1 document handlers too. Built on Apache Xerces.
 */
package oracle.xml.parser.v2;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderAdapter;

public class SAXParser
{
  private final TextFilter mFilter;
  private DocumentHandler mDocumentHandler;
  private boolean mReplaceIllegalChars = false;

  public SAXParser()
  {
    org.apache.xerces.parsers.SAXParser reader = new org.apache.xerces.parsers.SAXParser();
    try
    {
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      reader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
    }
    catch (SAXException e)
    {
      throw new IllegalStateException(e);
    }
    mFilter = new TextFilter(reader);
  }

  /**
   * Attributes of the maker's parser are not needed here; entity
   * references are always resolved through the entity resolver.
   */
  public void setAttribute(String name, Object value)
  {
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
    mFilter.setEntityResolver(resolver);
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    mFilter.setErrorHandler(handler);
  }

  public void setContentHandler(ContentHandler handler)
  {
    mFilter.setContentHandler(handler);
    mDocumentHandler = null;
  }

  /**
   * A SAX1 handler; it takes the place of any content handler.
   */
  public void setDocumentHandler(DocumentHandler handler)
  {
    mDocumentHandler = handler;
  }

  /**
   * Validation is not supported; the parser always checks well-formedness.
   */
  public void setValidationMode(boolean validate)
  {
  }

  /**
   * When false, text runs that hold whitespace only are not reported.
   */
  public void setPreserveWhitespace(boolean preserve)
  {
    mFilter.mPreserveWhitespace = preserve;
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parseSource(new InputSource(filter(in, mReplaceIllegalChars)));
  }

  /**
   * Reads the characters as they are; an encoding in the declaration is not
   * applied. replaceIllegalChars applies to byte input only.
   */
  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parseSource(new InputSource(in));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    InputStream in = url.openStream();
    try
    {
      InputSource source = new InputSource(filter(in, mReplaceIllegalChars));
      source.setSystemId(url.toString());
      parseSource(source);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Parses a source; subclasses give their own parse(InputSource).
   */
  protected void parseSource(InputSource source) throws XMLParseException, SAXException,
                                                          IOException
  {
    try
    {
      if (mDocumentHandler != null)
      {
        XMLReaderAdapter adapter = new XMLReaderAdapter(mFilter);
        adapter.setDocumentHandler(mDocumentHandler);
        adapter.setEntityResolver(mFilter.getEntityResolver());
        adapter.setErrorHandler(mFilter.getErrorHandler());
        adapter.parse(source);
      }
      else
        mFilter.parse(source);
    }
    catch (XMLParseException e)
    {
      throw e;
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
  }

  static InputStream filter(InputStream in, boolean replaceIllegalChars)
  {
    if (!replaceIllegalChars)
      return in;
    return new FilterInputStream(in)
    {
      public int read() throws IOException
      {
        int b = super.read();
        return b >= 0 && illegal(b) ? ' ' : b;
      }

      public int read(byte[] buf, int off, int len) throws IOException
      {
        int n = super.read(buf, off, len);
        for (int i = off; i < off + n; i++)
        {
          if (illegal(buf[i]))
            buf[i] = ' ';
        }
        return n;
      }

      private boolean illegal(int b)
      {
        return b >= 0 && b < 0x20 && b != '\t' && b != '\n' && b != '\r';
      }
    };
  }

  /**
   * Gathers the text between two other events into one characters() call.
   */
  private static class TextFilter extends XMLFilterImpl
  {
    private final StringBuilder mText = new StringBuilder();
    boolean mPreserveWhitespace = true;

    TextFilter(org.xml.sax.XMLReader parent)
    {
      super(parent);
    }

    private void flush() throws SAXException
    {
      if (mText.length() == 0)
        return;
      String text = mText.toString();
      mText.setLength(0);
      if (mPreserveWhitespace || !text.trim().isEmpty())
        super.characters(text.toCharArray(), 0, text.length());
    }

    public void characters(char[] ch, int start, int len)
    {
      mText.append(ch, start, len);
    }

    public void ignorableWhitespace(char[] ch, int start, int len)
    {
      mText.append(ch, start, len);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException
    {
      flush();
      super.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      flush();
      super.endElement(uri, localName, qName);
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
      flush();
      super.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException
    {
      flush();
      super.skippedEntity(name);
    }

    public void endDocument() throws SAXException
    {
      flush();
      super.endDocument();
    }
  }
}
