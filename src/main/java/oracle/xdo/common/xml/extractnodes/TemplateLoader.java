/*
 * Works out which parts of a report's XML data a template uses, and can narrow them against a
 * business view. XSL templates are parsed to DOM, run through ManualImport, and then walked. Each
 * XPath-bearing attribute named in ElmNameAttrMap is fed to an XPathExtractNodes, whose node names
 * become the result. RTF templates are first converted to XSL through a temporary file. XPT
 * archives hand their layout.xml entry to XPTParser. Layout and business-view XML are read with
 * SAX handlers that collect field text or nested name paths. The handlers share mLocator and
 * mHasError with the loader, and loadXSLDoc replaces mXpathExtractNodes, so one instance should
 * run one load at a time.
 */
package oracle.xdo.common.xml.extractnodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.Utils;
import oracle.xdo.common.xml.ManualImport;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xdo.template.RTFProcessor;
import oracle.xdo.template.fo.util.Uri;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.SAXParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** This class extracts the node names required to process the input
* XML data of a report by analyzing a template of a report. 
*/

public class TemplateLoader 
{
    /**
     * Each row holds the literal tag name, including the "xsl:" prefix, followed by the attributes
     * whose values are XPath expressions. For example, xsl:for-each-group contributes both select
     * and group-by.
     */
    static final String[][] ElmNameAttr = new String[][]{
        {"xsl:for-each","select"},
        {"xsl:for-each-group","select","group-by"},
        {"xsl:value-of","select"},
        {"xsl:copy-of", "select"},
        {"xsl:variable","select"},
        {"xsl:template","match"},
        {"xsl:if","test"},
        {"xsl:when","test"},
        {"xsl:with-param","select"},
    };

    /**
     * This must stay below ElmNameAttr, because static fields initialize in textual order and the
     * table would otherwise still be null here.
     */
    static final HashMap<String, String[]> ElmNameAttrMap = createElmNameAttrMap(ElmNameAttr);

    // Maps each element name to the names of its attributes holding XPath expressions
    private static HashMap<String, String[]> createElmNameAttrMap(String[][] ElmNameAttr)
    {
      HashMap<String, String[]> result = new HashMap<String, String[]>(ElmNameAttr.length * 2);
      // Copies every entry after the first. For example, {"xsl:if","test"} becomes the key
      // "xsl:if" with the value {"test"}.
      for(int i=0;i<ElmNameAttr.length;i++) { int lng = ElmNameAttr[i].length - 1;
            String[] vals = new String[lng]; for(int j=0;j<lng;j++) { vals[j] = ElmNameAttr[i][j+1]; }
            result.put(ElmNameAttr[i][0], vals);
      }
      return result;
    }

  /**
   * The constructor guarantees this is never null.
   */
  Properties mProps;
  XPathExtractNodes mXpathExtractNodes;
  /**
   * This is the base that ManualImport uses when it processes the template document.
   */
  private URL mBaseURL;
  /**
   * Set by the SAX handlers while parsing and cleared after a successful parse, so that
   * reportError can log a position only while a parse is under way.
   */
  private Locator mLocator;
  /**
   * Becomes true on any reported problem, including parser warnings and load failures.
   */
  private boolean mHasError = false;

  
  /** constructor  
   * @param props Config data
   * @param baseURL Base URL of this XML definition 
   */
  public TemplateLoader(Properties props, URL baseURL)
  {
    mProps = props;
    mBaseURL = baseURL;
    // A missing base falls back to the URL of the current directory. If creating that URL throws,
    // mBaseURL stays null.
    if (baseURL == null)
    {
      try
      {
        mBaseURL = Uri.createURL(".");
      }
      catch(IOException ex) {}
    }
    if (mProps == null)
    {
      mProps = new Properties();
    }
  }

  /**
   * Always sets the error flag. The line and column are logged only when a locator from the
   * current parse is still held.
   */
  private void reportError(int logLevel)
  {
    mHasError = true;
    if (mLocator != null)
    {
      Logger.log(this,"XML parsing error at lineNumber: "
        + " " + mLocator.getLineNumber()
        + ", " + "columnNumber: " + mLocator.getColumnNumber(),
        logLevel);
    }
  }

  /**
   * Removes duplicates while keeping the order of first insertion, by storing each new string's
   * insertion index. For example, adding "a", "b", "a" gives a=0 and b=1, and getXPaths returns
   * ["a","b"].
   */
  private static class CollectXPATH
  {
    HashMap<String, Integer> mMap = new HashMap<String, Integer>();

    public void addXPATH(String s)
    {
      if (!mMap.containsKey(s))
      {
        Integer idx = new Integer(mMap.size());
        mMap.put(s,idx);
      }
    }

    public String[] getXPaths()
    {
      int lng = mMap.size();
      if (lng <= 0)
      {
        return new String[0];
      }
      else
      {
        // The indexes are exactly 0 to size-1 because entries are only ever added, so every array
        // slot gets filled.
        String[] names = new String[lng];
        for(String key : mMap.keySet())
        {
          Integer idx = mMap.get(key);
          names[idx.intValue()] = key;
        }
        return names;
      }
    }
  }

  /**
   * Every severity marks the owner as failed and logs the exception, at level 4 for warnings, 5
   * for errors and 6 for fatal errors.
   */
  private static class TLErrorHandler implements ErrorHandler
  {
    TemplateLoader mOwner;

    public TLErrorHandler(TemplateLoader owner)
    {
      mOwner = owner;
    }

    public void error(SAXParseException e)
    {
      mOwner.reportError(5);
      Logger.log(mOwner,e,5);
    }

    public void fatalError(SAXParseException e)
    {
      mOwner.reportError(6);
      Logger.log(mOwner,e,6);
    }

    public void warning(SAXParseException e)
    {
      mOwner.reportError(4);
      Logger.log(mOwner,e,4);
    }
  }

  /**
   * Keeps a stack with the name attribute of each open element. Every element named "element" that
   * has a non-empty name records the slash-joined path of the names above it and its own. For
   * example, <folder name="Orders"><element name="Id"/></folder> yields "/Orders/Id".
   */
  private static class BVContentHandler implements ContentHandler
  {
    TemplateLoader mOwner;
    ArrayList<String> mNames = new ArrayList<String>();
    CollectXPATH mXPaths = new CollectXPATH();

    /**
     * Skips null and empty entries, so elements without a name attribute add no path segment.
     */
    private String getFullName()
    {
      StringBuilder sb = new StringBuilder();
      for(int i=0;i<mNames.size();i++)
      {
        String s = mNames.get(i);
        if ((s != null) && (s.length() > 0))
        {
          sb.append('/').append(s);
        }
      }
      return sb.toString();
    }

    public BVContentHandler(TemplateLoader owner)
    {
      mOwner = owner;
    }

    public void setDocumentLocator(Locator locator)
    {
      mOwner.mLocator = locator;
    }

    public void startDocument() throws SAXException
    {
    }

    public void endDocument() throws SAXException
    {
    }

    public void startPrefixMapping(String prefix,String uri)
                            throws SAXException
    {
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    public void startElement(String uri,String localName,String qName,Attributes atts)
      throws SAXException
    {
      String name = atts.getValue("name");
      mNames.add(name); // Add even it's null. Must keep the same count as endElement
      if ("element".equals(localName))
      {
        if ((name != null) && (name.length() > 0))
        {
          String fname = getFullName();
          mXPaths.addXPATH(fname);
        }
      }
    }

    public void endElement(String uri, String localName,String qName) throws SAXException
    {
      // The guard keeps an unmatched end event from removing an entry from an empty stack.
      int idx = mNames.size();
      if (idx > 0)
      {
        mNames.remove(idx-1);
      }
    }

    public void characters(char[] ch,int start,int length) throws SAXException
    {
    }

    public void ignorableWhitespace(char[] ch,int start,int length) throws SAXException
    {
    }

    public void processingInstruction(String target,String data) throws SAXException
    {
    }

    public void skippedEntity(String name) throws SAXException
    {
    }

    public String[] getResults()
    {
      return mXPaths.getXPaths();
    }
  }

  /**
   * Buffers the character data of the current element. When a field or DataTableField element ends
   * with non-empty text, that text is recorded as a path.
   */
  private static class XPTContentHandler implements ContentHandler
  {
     static final String[] ELM_NAMES = new String[]{"field","DataTableField"};
     private TemplateLoader mOwner;
     StringBuilder mText = new StringBuilder(128);
     CollectXPATH mXPaths = new CollectXPATH();

     public XPTContentHandler(TemplateLoader owner)
     { 
       mOwner = owner;
     }

     public void setDocumentLocator(org.xml.sax.Locator locator)
     {
        mOwner.mLocator = locator;
     }

     public void startDocument() throws org.xml.sax.SAXException
     {
     }

     public void endDocument() throws org.xml.sax.SAXException
     {
     }

     public void startPrefixMapping(String prefix,String uri)
                                 throws org.xml.sax.SAXException
     {
     }

     public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException
     {
     }

     public void startElement(String uri,String localName,String qName,
                                    org.xml.sax.Attributes atts)
                               throws org.xml.sax.SAXException
     {
        // The buffer is cleared at every start tag, so an element that has children keeps only the
        // text after its last child.
        mText.setLength(0);
     }

     public void endElement(String uri, String localName,String qName)
                         throws org.xml.sax.SAXException
     {
       String txt = mText.toString();
       mText.setLength(0);
       if ((txt != null) && (txt.length() > 0))
       {
         for(int i=0;i<ELM_NAMES.length;i++)
         {
            if (ELM_NAMES[i].equals(localName))
            {
              mXPaths.addXPATH(txt);
            }
         }
       }
     }

     public void characters(char[] ch,int start,int length)
                         throws org.xml.sax.SAXException
     {
        // The parser may deliver one text run in several chunks, so the chunks are appended rather
        // than replacing each other.
        mText.append(ch,start,length);
     }

     public void ignorableWhitespace(char[] ch,int start,int length)
                                  throws org.xml.sax.SAXException
     {
     }

     public void processingInstruction(String target, String data)
                         	    throws SAXException
     {
     }

     public void skippedEntity(String name) throws SAXException
     {
     }

     public String[] getResults()
     {
        return mXPaths.getXPaths();
     }
  }

  /** Load and analyze Business View file and extract the fields determined.  
   * @param businessView InputStream of a business view
   * @return Data Element XPath(s) which are determined to be used in the Business View
   */
  public String[] loadBusinessView(InputStream businessView)
    throws XDOException
  {
    // Returns the recorded paths in the order they were first seen, with duplicates removed. Any
    // failure is wrapped in an XDOException.
    String[] results = null;
    BVContentHandler bvCH = new BVContentHandler(this);
    try
    {
      SAXParser parser = XMLUtil.getSAXParser();
      parser.setXMLProperty("oracle.xml.parser.replaceIllegalChars",Boolean.TRUE);
      parser.setErrorHandler(new TLErrorHandler(this));
      parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      parser.setContentHandler(bvCH);
      parser.parse(businessView);

      results = bvCH.getResults();

      // Cleared only on success. If the parse fails, reportError below can still log where it
      // stopped.
      mLocator = null; // Reached the end
    } catch (Exception e) {
      reportError(4);
      throw new XDOException(e);
    }
    return results;
  }

  /** Load and analyze RTF template and extract the fields determined.  
   * @param rtftemplate InputStream of an RTF template
   * @return Node name(s) which are determined to be used in the RTF template
   */
  String[] loadRTFTemplate(InputStream rtftemplate) throws XDOException
  {
     // Converts the RTF to XSL in a temporary file under the configured system-temp-dir, then
     // analyses that XSL with loadXSLTemplate.
     String[] result = null;
     String tmpDir = null;
     if (mProps != null)
     {
       tmpDir = mProps.getProperty("system-temp-dir");
     }
     File xslFile = null;
     OutputStream xslOutput = null;
     InputStream xslInput = null;
     try
     {
        xslFile = TmpFile.createTmpFile("ExtNodes",".xsl",tmpDir);

        RTFProcessor rtfp = new RTFProcessor(rtftemplate);
        if (mProps != null)
        {
          rtfp.setConfig(mProps);
        }
        xslOutput = new FileOutputStream(xslFile);
        rtfp.setOutput(xslOutput);
        rtfp.process();
        // The output is closed before the file is reopened, so all generated XSL is on disk when
        // it is read.
        xslOutput.close();
        // Each stream and the file are set to null once they are closed or deleted. This keeps the
        // finally block from handling them a second time, while it still cleans them up after a
        // failure.
        xslOutput = null;
        xslInput = new FileInputStream(xslFile);
        result = loadXSLTemplate(xslInput);
        xslInput.close();
        xslInput = null;
        xslFile.delete();
        xslFile = null;
     }
     catch(XDOException xdoe)
     {
       reportError(4);
       Logger.log(this,xdoe);
       throw(xdoe);
     }
     catch(Exception e)
     {
       reportError(4);
       Logger.log(this,e);
       throw new XDOException(e);
     }
     finally
     {
       Utils.safeClose(xslOutput);
       Utils.safeClose(xslInput);

       if (xslFile != null)
       {
         xslFile.delete();
       }
     }
     return result;
  }

  /** Load and analyze XPT template and extract the fields determined.  
   * @param xpttemplate InputStream of an XPT template
   * @return Node name(s) which are determined to be used in the XPT template
   */
  String[] loadXPTTemplate(InputStream xpttemplate)
    throws XDOException
  {
    // Reads the archive only until it finds an entry whose full name matches layout.xml, ignoring
    // case. If there is no such entry, the result is null.
    String[] results = null;
    ZipInputStream zis = null;
    try
    {
      zis = new ZipInputStream(xpttemplate);
      ZipEntry ze = null;
      while((ze = zis.getNextEntry()) != null)
      {
        String fn = ze.getName();
        if ("layout.xml".equalsIgnoreCase(fn))
        {
          XPTParser xptp = new XPTParser();
          // The zip stream is passed on while positioned at this entry, so the parser reads only
          // that entry's bytes.
          results = xptp.parse(zis);
          break;
        }
      }
    } catch (Exception e) {
      reportError(4);
      throw new XDOException(e);
    } finally {
      // Closing the ZipInputStream also closes the stream that the caller passed in.
      Utils.safeClose(zis);
    }
    return results;
  }

  /** Load and analyze layout.xml of an XPT template and extract the fields determined.  
   * @param layoutXML InputStream of an layout.xml file in extracted XPT template
   * @return Node name(s) which are determined to be used in the XPT template
   */
  String[] loadLayoutXML(InputStream layoutXML)
    throws XDOException
  {
    String[] results = null;
    XPTContentHandler xptCH = new XPTContentHandler(this);
    try
    {
      SAXParser parser = XMLUtil.getSAXParser();
      // Whitespace is preserved so that field text reaches the handler unchanged.
      parser.setPreserveWhitespace(true);
      parser.setXMLProperty("oracle.xml.parser.replaceIllegalChars",Boolean.TRUE);
      parser.setErrorHandler(new TLErrorHandler(this));
      parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      parser.setContentHandler(xptCH);
      parser.parse(layoutXML);

      results = xptCH.getResults();

      mLocator = null; // Reached the end
    } catch (Exception e) {
      reportError(4);
      throw new XDOException(e);
    }
    return results;
  }

  /** Load and analyze XSL template and extract the fields determined.  
   * @param xslTemplate InputStream of an XSL template
   * @return Node name(s) which are determined to be used in the XSL template
   */
  String[] loadXSLTemplate(InputStream xslTemplate) throws XDOException
  {
    // An XDOException is logged and rethrown as it is. Any other failure is wrapped in one.
    String[] result = null;
    try
    {
      DOMParser parser = XMLUtil.getDOMParser();
      parser.setPreserveWhitespace(true);
      parser.setXMLProperty("oracle.xml.parser.replaceIllegalChars",Boolean.TRUE);
      parser.setErrorHandler(new TLErrorHandler(this));
      parser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      parser.parse(xslTemplate);
      Document doc = parser.getDocument();
      result = loadXSLDoc(doc);
    }
    catch(XDOException xdoe)
    {
      reportError(4);
      Logger.log(this,xdoe);
      throw(xdoe);
    }
    catch(Exception e)
    {
       reportError(4);
       throw new XDOException(e);
    }
    return result;
  }

  /**
   * Walks the tree depth first. For each element listed in ElmNameAttrMap, it feeds every
   * non-empty XPath attribute to mXpathExtractNodes. A DOM element returns an empty string for a
   * missing attribute, which is why the length is checked.
   */
  private void traverseNodes(Node node, int levelCount)
  {
    int ntype = node.getNodeType();
    if (ntype == Node.ELEMENT_NODE)
    {
      Element elem = (Element) node;
      String tagName = elem.getTagName();

      String[] attrNames = ElmNameAttrMap.get(tagName);
      if (attrNames != null)
      {
        for(int j=0;j<attrNames.length;j++)
        {
          String attrValue = elem.getAttribute(attrNames[j]);
          if ((attrValue != null) && (attrValue.length() > 0))
          {
            // Both Exceptions and Errors from one expression are logged and skipped, so a single
            // bad expression does not stop the rest of the walk.
            try
            {
              mXpathExtractNodes.parse(attrValue);
            } catch (Exception e)
            {
              Logger.log(this,"Parsing error in element='"+tagName+"' attribute='"+attrNames[j]+"' value='"+attrValue+"' ", 4);
              Logger.log(this,e.getMessage(), 5);
            } catch (Error err) {
              Logger.log(this,"Parsing error in element='"+tagName+"' attribute='"+attrNames[j]+"' value='"+attrValue+"' ", 4);
              Logger.log(this,err.getMessage(), 5);
            }
          }
        }
      }
    }

    NodeList nodes = node.getChildNodes();
    int n = nodes.getLength();
    int levelCountChild = levelCount +1;
    for (int i=0; i<n;i++)
    {
      traverseNodes(nodes.item(i), levelCountChild);
    }
  }

  private String[] loadXSLDoc(Document doc)
    throws XDOException
  {
     // A new extractor is made for each document, so names from an earlier load do not carry over.
     // The walk sees the document as ManualImport leaves it, and the import count is only logged.
     mXpathExtractNodes = new XPathExtractNodes();
     ManualImport mi = new ManualImport(mProps,mBaseURL);
     int impCount = mi.doImport(doc);
     Logger.log(this,"Subtemplate import count="+impCount, 1);
     traverseNodes(doc,0);
     return mXpathExtractNodes.getNodeNames();
  }

  /**
   * Returns the text after the last '/', or the whole string if there is none. For example,
   * "/A/B/C" gives "C", "C" gives "C", and "A/" gives "".
   */
  static String getElementName(String xpath)
  {
    if (xpath == null)
    {
      return null;
    }
    int idx = xpath.lastIndexOf('/');
    if (idx >= 0)
    {
      return xpath.substring(idx+1);
    }
    else
    {
      return xpath;
    }
  }

  /**
   * Indexes the business-view paths by their last segment. Each template name whose last segment
   * matches keeps every business-view path that ends with that name. The result has no duplicates
   * and keeps the order of first addition, and it is empty if either input is null or empty.
   */
  String[] mergeXPaths(String[] fromTemplate, String[] fromBV)
  {
    CollectXPATH xpaths = new CollectXPATH();
    if ((fromBV == null) || (fromBV.length <= 0) 
      || (fromTemplate == null) || (fromTemplate.length <= 0))
    {
      return new String[0]; // No result
    }
    int i = 0;
    int j = 0;
    HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>(fromBV.length * 2);

    for(i=0;i<fromBV.length;i++)
    {
      String xpath = fromBV[i];
      String ename = getElementName(xpath);
      ArrayList<String> list = map.get(ename);
      if (list == null)
      {
        list = new ArrayList<String>(2);
        list.add(xpath);
        map.put(ename,list);
      }
      else
      {
        list.add(xpath);
      }
    }

    for(i=0;i<fromTemplate.length;i++)
    {
      String s = fromTemplate[i];
      String ename = getElementName(s);
      ArrayList<String> list = map.get(ename);
      if (list == null)
      {
        // Not a leaf element; look for it as a path segment inside a BusinessView XPath
        boolean notFound = true;
        // The name is wrapped as "/name/" so that it matches only whole segments. For example,
        // "Orders" becomes "/Orders/", which matches "/Orders/Id" but not "/OrdersX/Id".
        String tmps = s.startsWith("/") ? s:"/"+s;
        tmps = tmps.endsWith("/") ? tmps: tmps+"/";
        for(j=0;j<fromBV.length; j++)
        {
           if (fromBV[j].contains(tmps))
           {
            notFound = false;
            break;
           }
        }
        // A name that matches only as an inner segment adds nothing; only a name found nowhere in
        // the business view is logged.
        if (notFound)
        {
          Logger.log(this,"Element '"+s+"' is not in BusinessView.", 4);
        }
      }
      else
      {
         boolean found = false;
         for(j=0;j<list.size();j++)
         {
           String xpath = list.get(j);
           // The map lookup has already matched the last segment, so this suffix test narrows the
           // candidates further. For example, with "/Orders/Id" and "/Customers/Id" stored under
           // "Id", the name "Orders/Id" keeps only "/Orders/Id", while "Id" keeps both.
           if (xpath.endsWith(s))
           {
              xpaths.addXPATH(xpath);
              found = true;
           }
         }
         if (!found)
         {
           Logger.log(this,"Partial XPATH '"+s+"' is not in BusinessView.", 4);
         }
      }
    }

    return xpaths.getXPaths();
  }

}

//End-of-file
