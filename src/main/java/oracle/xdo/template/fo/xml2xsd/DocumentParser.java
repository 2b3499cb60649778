package oracle.xdo.template.fo.xml2xsd;

import java.util.ArrayList;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XDOSAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DataModel of its element paths.
 */
public class DocumentParser extends DefaultHandler
{
  private DataModel mModel = new DataModel();
  private final ArrayList<String> mPath = new ArrayList<String>();

  /**
   * Adds the elements of the document to the model.
   *
   * @param source the XML document
   * @param model the model to add to, or null for a new one
   * @throws XDORuntimeException when the document cannot be read
   */
  public void parse(InputSource source, DataModel model)
  {
    if (model != null)
    {
      mModel = model;
    }
    mPath.clear();
    try
    {
      XDOSAXParser parser = new XDOSAXParser(null);
      parser.setContentHandler(this);
      parser.setErrorHandler(new SaxErrorHandler());
      parser.parse(source);
    }
    catch (Exception e)
    {
      Logger.log(this, e, 5);
      throw new XDORuntimeException("Cannot read " + source.getSystemId() + ": " + e);
    }
  }

  public DataModel getDataModel()
  {
    return mModel;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
  {
    String xpath = (mPath.isEmpty() ? "" : mPath.get(mPath.size() - 1)) + '/' + qName;
    mModel.addItem(xpath, mPath.isEmpty());
    mPath.add(xpath);
  }

  public void endElement(String uri, String localName, String qName)
  {
    mPath.remove(mPath.size() - 1);
  }
}
