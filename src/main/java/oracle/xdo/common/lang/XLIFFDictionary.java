package oracle.xdo.common.lang;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.util.HashTable;
import oracle.xdo.common.xliff.TransUnit;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xdo.template.rtf.xliff.XLIFFUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * Dictionary based on an XLIFF file.  The keyword of each trans unit
 * is used as the key, and its target value as the corresponding message.
 */
public class XLIFFDictionary extends MessageDictionary
{
    public static final String RCS_ID="$Header: xdo/src/oracle/xdo/common/lang/XLIFFDictionary.java /st_bipublisher_dv57/1 2020/04/20 23:00:26 devuser Exp $";

  /**
   * The local hashtable for storing the data
   */
  private HashTable mValues  = new HashTable();

  /**
   * 
   * Constructs and populates a new dictionary from the input stream.
   * A stream that cannot be read or parsed throws XDORuntimeException.
   */
  public XLIFFDictionary(InputStream is)
  {
    super();
    XMLDocument xliffdoc = null;
    try
    {
      DOMParser parser = XMLUtil.getDOMParser();
      parser.parse(is);
      xliffdoc = parser.getDocument();
    } 
    catch (XMLParseException e)

    {
      throw new XDORuntimeException("Cannot read the XLIFF document: " + e);
    } catch (SAXException | IOException e) {
      throw new XDORuntimeException("Cannot read the XLIFF document: " + e);
    }
    
    // Trans units come back under their own keys. This loop re-keys them by keyword so that
    // lookups go by keyword.
    Hashtable newTransUnits = XLIFFUtil.XLIFF2TransUnits(xliffdoc);
    Enumeration keys = newTransUnits.keys();
    while (keys.hasMoreElements())
    {
      // When two trans units share a keyword, the one enumerated later replaces the earlier.
      // Hashtable enumeration order is unspecified, so which target survives is not fixed.
      TransUnit tu = (TransUnit) newTransUnits.get(keys.nextElement());
      mValues.put(tu.getKeyword(), tu.getTargetValue());
    }
        
  }

  /**
   * 
   * Returns all the keys for this dictionary.
   */
  @Override
  public Enumeration getKeys()
  {
    // Keys are the trans unit keywords, not the keys the units were returned under.
    return mValues.keys();
  }

  /**
   * 
   * Returns the specified keys corresponding message object, if any.
   * @param key the key whose associated value is to be returned
   */
  @Override
  public Object getLocalObject(String key)
  {
    return mValues.get(key);
  }
}
