/*
 * Converts the HTML text held in this element's src property into XSL-FO and replays that FO as
 * SAX events into the surrounding FOHandler, so the HTML renders as inline content. init stores
 * the source, and executeHtml2FO does the work later: it runs HTML2FOProcessor with body-only
 * output and wraps the result in an fo:root with namespace declarations so it parses as one
 * document. It then parses that document with a handler that drops the wrapper element. The
 * handler tracks element nesting as a parent-linked chain of ElemData records, and parse failures
 * log the parser position before rethrowing.
 */
package oracle.xdo.template.fo.elements.xdofo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.XDOIOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XDOSAXParser;
import oracle.xdo.template.fo.FOHandler;
import oracle.xdo.template.fo.datatype.AttrKey;
import oracle.xdo.template.fo.datatype.SimpleProperties;
import oracle.xdo.template.fo.elements.FOInline;
import oracle.xdo.template.fo.elements.FOObject;
import oracle.xdo.template.html.HTML2FOProcessor;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class XDOFODHtml2FO extends FOInline {

  
    private static final long serialVersionUID = -1965643157270547652L;
    /**
     * Declares every namespace prefix the body-only fragment may use, so prefix, fragment and
     * suffix together form well-formed XML with a single root.
     */
    private static final String PREFIX_STR =
        "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
        "<fo:root xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\"" +
        " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"" +
        " xmlns:xlink=\"http://www.w3.org/1999/xlink\"" +
        " xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions\"" +
        " xmlns:ora=\"http://www.oracle.com/XSL/Transform/java/\"" +
    

        " >\n";
    private static final String SUFFIX_STR =
        "\n" +
        "</fo:root>";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    
    private String mHtmlSrc;

    public XDOFODHtml2FO() {
        super();
    }


    public void init(FOObject parentObj, SimpleProperties prop) {
        super.init(parentObj, prop);
        
        // Only read here; the conversion happens in executeHtml2FO, so init must run first.
        mHtmlSrc = prop.getProperty(AttrKey.FO_SRC);
    }

    public void executeHtml2FO(FOHandler foHnd) throws XDOException,
    SAXException {
        String locale = foHnd.getLocale();
        String foCode = convertHtml2Fo(mHtmlSrc, locale);

        if (foCode != null && foCode.length() > 0) {
            MyDocHandler myHandler = new MyDocHandler(foHnd, foCode);

            XDOSAXParser xmlParser = new XDOSAXParser(null);
            InputSource source = new InputSource(new StringReader(foCode));
            // The wrapped document declares no DTD or schema, so validation stays off.
            xmlParser.setValidationMode(false);
            xmlParser.setDocumentHandler(myHandler);

            // A LimitPageException from the forwarded events is swallowed: hitting the page limit
            // just ends the replay without an error.
            try {
                xmlParser.parse(source);
            } catch (FOHandler.LimitPageException lpe) {
                //ok
            } catch (IOException ioe) {
                // Line and column refer to foCode, which includes the prefix lines, not to the
                // original HTML.
                myHandler.printLocator();
                throw new XDOIOException(ioe);
            } catch (SAXException saxe) {
                myHandler.printLocator();
                throw saxe;
            } catch (RuntimeException re) {
                myHandler.printLocator();
                throw re;
            } catch (XDOException e) {
                myHandler.printLocator();
                throw e;
            } catch (Exception e) {
                myHandler.printLocator();
                throw new XDOException(e);
            }
        }
    }
    
    /**
     * Never throws. On any failure it logs the exception and returns a document holding one error
     * block, so rendering continues with a visible marker.
     */
    private String convertHtml2Fo(String html, String locale) {
        Logger.log(this, "XDOFO:html2fo src=" + html,
                   2);
        Properties props = new Properties();
        props.setProperty("html2fo-output-body-only", "true");

        byte[] bytes = null;
        try {
            // A null src makes this throw, which the catch below turns into the error block.
            bytes = html.getBytes(UTF8);
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            HTML2FOProcessor proc = new HTML2FOProcessor(is, "UTF-8");
            proc.setOutput(os);
            proc.setConfig(props);
            proc.setLocale(locale);
           
            proc.process();
            
            String result =  new String(os.toByteArray(), UTF8);
            Logger.log(this, "XDOFO:html2fo out=" + result,
                       2);
            
            // For example, a processor output of a single fo:block becomes fo:root containing that
            // block; only the block's events are forwarded later.
            return PREFIX_STR + result + SUFFIX_STR;
        } catch (Exception e) {
            Logger.log(this, e);
            return PREFIX_STR + "<fo:block>ERROR-IN-HTML-TO-FO-CONVERSION</fo:block>" +  SUFFIX_STR;
        }
    }

    /**
     * Filters and forwards SAX events to the FOHandler, keeping mCurElem as the top of a stack of
     * open elements.
     */
    static class MyDocHandler implements DocumentHandler {

        public MyDocHandler(FOHandler handler, String src) {
            mHandler = handler;
            mSrc = src;
        }

        public void characters(char[] txt, int start,
                               int lng) throws SAXException {
            if (mCurElem != null && mCurElem.mUseIt) {
                mHandler.characters(txt, start, lng);
            }
        }

        public void endDocument() throws SAXException {
            mCurElem = null;
        }

        /**
         * Forwards the end only for a used element, then pops to the parent, so the closing
         * fo:root is dropped like its start.
         */
        public void endElement(String elmName) throws SAXException {
            if (mCurElem != null && mCurElem.mUseIt) {
                mHandler.endElement(elmName);
            }
            if (mCurElem!=null){
                mCurElem = mCurElem.mParent;
            }
        }

        public void ignorableWhitespace(char[] txt, int start,
                                        int lng)  throws SAXException {
            if (mCurElem != null && mCurElem.mUseIt) {
                mHandler.ignorableWhitespace(txt, start, lng);
            }
        }

        public void processingInstruction(String target,
                                          String data) throws SAXException {
            if (mCurElem != null && mCurElem.mUseIt) {
                mHandler.processingInstruction(target, data);
            }
        }

        public void setDocumentLocator(Locator locator) {
            mDocLocator = locator;
        }

        public void startDocument() throws SAXException {
        }

        public void startElement(String elemName,
                                 AttributeList alist) throws SAXException {
            // the wrapping fo:root element is not forwarded
            boolean useIt = !"fo:root".equals(elemName);
            
            // Pushes a record whose parent is the previous top. useIt depends only on the
            // element's own name, so every descendant of fo:root is forwarded.
            mCurElem = 
                new ElemData(elemName, useIt,
                             (mCurElem == null ? null : mCurElem));

            if (mCurElem != null && mCurElem.mUseIt) {
                mHandler.startElement(elemName, alist);
            }
        }

        /**
         * Reports the failing position using the locator the parser supplied through
         * setDocumentLocator.
         */
        public void printLocator() {
            if (mDocLocator == null) {
                Logger.log(this,
                           "FO parsing error in '" + mSrc + "'.", 4);
            } else {
                Logger.log(this, "FO parsing error occurred at '" + mSrc +
                           "' near line " +
                           mDocLocator.getLineNumber() + ", column " +
                           mDocLocator.getColumnNumber(), 4);
                // Clears the locator, so a later call logs only the message without a position.
                mDocLocator = null;
            }
        }


        FOHandler mHandler;
        Locator mDocLocator;
        ElemData mCurElem;
        String mSrc;
    }

    /**
     * One open element: its name, whether its events are forwarded, and the enclosing element to
     * return to on end.
     */
    static class ElemData {
       
            public ElemData(String ename, boolean useIt, ElemData parent){
                mElmName = ename;
                mUseIt = useIt;
                mParent = parent;
            }
        
        String mElmName;
        boolean mUseIt;
        ElemData mParent;
    }

}
