package oracle.xdo.common.xml.extractnodes;

import java.io.InputStream;

import oracle.xdo.XDOException;

/**
 * Reads the layout.xml of an XPT template for the XPaths of its fields.
 */
public class XPTParser
{
  /**
   * @param layoutXML the layout.xml of an XPT template
   * @return XPaths of the fields, each once
   */
  public String[] parse(InputStream layoutXML) throws XDOException
  {
    return new TemplateLoader(null, null).loadLayoutXML(layoutXML);
  }
}
