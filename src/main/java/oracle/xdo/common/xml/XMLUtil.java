/*
 * Supplies XML parsers, builders, factories and transformers that share one set-up: entity
 * references are left unexpanded or secure processing is switched on, and DTD and external-entity
 * support are switched off for StAX. The Oracle DOM and SAX parsers, the 11g DOM parser and the
 * DocumentBuilder all get the static entityResolver, which logs any external entity request with a
 * caller stack trace and answers it from memory. buildDocument and createXMLDoc use these getters
 * to turn a stream into an XMLDocument and a document back into bytes. removeNodeWithWhiteSpace
 * and toString are small DOM helpers.
 */
package oracle.xdo.common.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xdo.XDORuntimeException;
import oracle.xdo.common.log.Logger;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
   This class provides utility functions for XML.

   This class provides the following functions:
   - buildDocument
   - removing white space
   - createXMLDoc
   - creating parsers and factories that are set up to be safe for use

   @see java.io.InputStream
 */

public class XMLUtil {

    /**
     * @param in   This parameter provides inputstream which describes an XML document. 
     */

    public static XMLDocument buildDocument (InputStream in) throws XDORuntimeException{

	// Any failure, from either I/O or parsing, is printed to standard error and replaced by an
	// unchecked XDORuntimeException that carries only the fixed message.
	try {
	    DOMParser parser = getDOMParser();
	    parser.parse(in);
	    return parser.getDocument();
	} catch (Exception e) {
	    String msg = "There is a problem to build document.";
	    e.printStackTrace();
	    throw new XDORuntimeException(msg);
	}
    }
  
    /**
     * Serializes the whole document by running a Transformer made without a stylesheet, which is
     * the JAXP identity copy, into an in-memory writer. Any failure is logged at level 5 and
     * rethrown unchecked.
     */
    public static byte[] createXMLDoc (XMLDocument doc) {
	
	try {
	    DOMSource domSource = new DOMSource(doc);
	    Transformer transformer = getTransformerFactory().newTransformer();
	    
	    StringWriter sw = new StringWriter();
	    StreamResult sr = new StreamResult(sw);
	    
	    transformer.transform (domSource, sr);

	    // The text is read only after transform returns, when the writer holds the complete
	    // output.
	    String docStr = sw.getBuffer().toString();

	    // The transformer's XML declaration names UTF-8, so the bytes are UTF-8 too.
	    return docStr.getBytes("UTF-8");

	} catch (Exception e) {
	    String msg = "Cannot create a new XML document.\n";
	    Logger.log(msg, 5);
	    Logger.log(e, 5);

	    throw new XDORuntimeException(msg);
	}
    }

    /**
     * Removes the node together with the run of whitespace-only text siblings right after it. For
     * example, for <a/>"\n  "<b/>, passing a removes a and the blank text and leaves b. The walk
     * stops at the first sibling that is not text or that holds a non-blank character; "\\s*" also
     * matches an empty text node. The node must have a parent, because each removal goes through
     * getParentNode.
     */
    public static void removeNodeWithWhiteSpace(Node node) {
        List<Node> exiles = new ArrayList<Node>();
        exiles.add(node);
        Node whitespace = node.getNextSibling();
        while(whitespace != null && whitespace.getNodeType() == Node.TEXT_NODE && whitespace.getTextContent().matches("\\s*")) {
            exiles.add(whitespace);
            whitespace = whitespace.getNextSibling();
        }
        // Removal runs only after collecting, because a node that is already detached no longer
        // leads to its next sibling.
        for(Node exile : exiles) {
            exile.getParentNode().removeChild(exile);
        }        
    }

    /**
     * This method will return Oracle's oracle.xml.parser.v2 DOMParser that 
     * has set up to be safe for use. This basically includes setting 
     * up an entity resolver.
     * Note that if more Oracle parser specific features to be safe 
     * (e.g. Expand Entity Reference, external parsed entities, etc)
     * those should be set at the resulting parser.
     */
    public static DOMParser getDOMParser() {
        
      DOMParser domParser = new DOMParser();
      // Entity references stay unexpanded, and external entities are routed to the shared
      // resolver, which logs them and does not open them.
      domParser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      domParser.setEntityResolver(entityResolver);

      return domParser;
    }

    public static oracle.xdo11g.parser.v2.DOMParser get11gDOMParser() {
        
      // Follows the same set-up as getDOMParser, but for the xdo11g parser family, whose attribute
      // key has its own prefix.
      oracle.xdo11g.parser.v2.DOMParser domParser = 
          new oracle.xdo11g.parser.v2.DOMParser();
      domParser.setAttribute("oracle.xdo11g.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      domParser.setEntityResolver(entityResolver);

      return domParser;
    }
    

    public static DocumentBuilder getDocumentBuilder() 
        throws ParserConfigurationException {
        
        // Defaults to a builder that is not namespace aware and has no XInclude support, but does
        // validate.
        return getDocumentBuilder(false, false, true);
    }
    
    public static DocumentBuilder getDocumentBuilder(boolean nameSpaceAware, 
                                                     boolean xIncludeAware) 
        throws ParserConfigurationException {
        
        return getDocumentBuilder(nameSpaceAware, xIncludeAware, true);
    }
    
    public static DocumentBuilder getDocumentBuilder(boolean nameSpaceAware, 
                                                     boolean xIncludeAware, 
                                                     boolean validating) 
        throws ParserConfigurationException {
    
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);
        dbf.setNamespaceAware(nameSpaceAware);
        dbf.setValidating(validating);
        dbf.setXIncludeAware(xIncludeAware);
        // Secure processing is set on the factory. The resolver can only be set on the builder
        // itself, after creation.
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

        DocumentBuilder db = dbf.newDocumentBuilder();
        // With validation on, DTD references also go through this resolver, so they are logged and
        // answered from memory.
        db.setEntityResolver(entityResolver);

        return db;
    }

    /**
     * This method will return Oracle's oracle.xml.parser.v2 SAXParser that 
     * has set up to be safe for use. This basically includes setting 
     * up an entity resolver.
     * Note that if more Oracle parser specific features to be safe 
     * (e.g. Expand Entity Reference, external parsed entities, etc)
     * those should be set at the resulting parser.
     */
    public static SAXParser getSAXParser () {
      // Follows the same set-up as getDOMParser, for the Oracle SAX parser.
      SAXParser saxParser = new SAXParser();

      saxParser.setAttribute("oracle.xml.parser.XMLParser.ExpandEntityRef", Boolean.FALSE);
      saxParser.setEntityResolver(entityResolver);

      return saxParser;
    }

    public static javax.xml.parsers.SAXParser getJavaSAXParser() 
        throws ParserConfigurationException, SAXException{
        
        // The parameter order here is (validating, nameSpaceAware), which differs from
        // getDocumentBuilder, where namespace awareness comes first.
        return getJavaSAXParser(false, false);
    }
    
    public static javax.xml.parsers.SAXParser getJavaSAXParser(boolean validating, 
                                                               boolean nameSpaceAware)
        throws ParserConfigurationException, SAXException {
    
        // No entity resolver is attached to this parser. A caller can pass the handler field to
        // parse to get the same logging and substitution.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(nameSpaceAware);
        factory.setValidating(validating);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

        return factory.newSAXParser();
    }

    public static TransformerFactory getTransformerFactory() 
        throws TransformerConfigurationException {
        
        TransformerFactory trfactory = TransformerFactory.newInstance();
        // Secure processing is applied to every transformer this factory creates, including the
        // one used by createXMLDoc.
        trfactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        
        return trfactory;
    }
    
    public static XMLInputFactory getXMLInputFactory() {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Turns off both DTD processing and external entity resolution for StAX readers built from
        // this factory.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        
        return factory;
    }

    /** Entity Resolver that is used to resolve the external entities. 
     */
    public static EntityResolver  entityResolver = 
      new EntityResolver() {

        // Logs the entity identifiers and the call path at level 5. It then returns a source over
        // an in-memory byte stream, so the requested location is never opened and parsing goes on.
        public InputSource resolveEntity(String publicId, String systemId) 
            throws SAXException, IOException {
          Logger.log(this, "XMLUtil:: setEntityResolver ::  Illegal entity usage (ignored): "
                           + "publicId = " + publicId + ", systemId = " + systemId, 5);
          StringBuilder builder = new StringBuilder();
          builder.append("The Caller Stack Trace:::::::::::::::::::::::\n");
          StackTraceElement[] elems = Thread.currentThread().getStackTrace();
          // Skips the first element of the stack array and writes each remaining frame as
          // Class.method[line] on its own line.
          for(int i=1; i<elems.length; i++)
          {
              StackTraceElement elem = elems[i];
              builder.append(elem.getClassName()).append(".").append(elem.getMethodName())
                     .append("[").append(elem.getLineNumber()).append("]").append("\n");                   
          }
          Logger.log(builder.toString(), 5);
          return new InputSource(new ByteArrayInputStream("".getBytes()));
        }
      };
      
    /**
     * Applies the same resolveEntity logic as entityResolver in DefaultHandler form, for SAX parse
     * calls that take a handler. Every other callback keeps DefaultHandler's empty behaviour.
     */
    public static DefaultHandler handler = new DefaultHandler() {
       public InputSource resolveEntity (String publicId, String systemId) throws java.io.IOException, org.xml.sax.SAXException {
           Logger.log(this, "XMLUtil:: getHandler ::  Illegal entity usage (ignored): "
                    + "publicId = " + publicId + ", systemId = " + systemId, 5);
           StringBuilder builder = new StringBuilder();
           builder.append("The Caller Stack Trace:::::::::::::::::::::::\n");
           StackTraceElement[] elems = Thread.currentThread().getStackTrace();
           for(int i=1; i<elems.length; i++)
           {
               StackTraceElement elem = elems[i];
               builder.append(elem.getClassName()).append(".").append(elem.getMethodName())
                      .append("[").append(elem.getLineNumber()).append("]").append("\n");                   
           }
           Logger.log(builder.toString(), 5);
           return new InputSource(new ByteArrayInputStream("".getBytes()));
       }
    };
    
  public String toString(Element e) {
    // Writes the node name, then one "name : value" line per attribute in NamedNodeMap order. For
    // example, <row id="7"/> gives "row\nid : 7\n".
    StringBuilder sb = new StringBuilder(e.getNodeName()); sb.append("\n");
    NamedNodeMap atts = e.getAttributes();
    for(int i=0; i<atts.getLength(); i++) {
       Node att = atts.item(i);
       sb.append(att.getNodeName()).append(" : ").append(att.getNodeValue()).append("\n");
    }
    return sb.toString();
  }

}
