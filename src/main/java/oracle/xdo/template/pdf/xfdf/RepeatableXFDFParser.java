/*
 * Reads an XML document with a SAX1 handler and files each element's text into one of three
 * name/value tables. The first element's name picks the mode for the rest of the parse. Under an
 * "xfdf" root the name comes from a field element's name attribute, and otherwise each element's
 * own name is the field name. At each element end the name is first renamed through the alias
 * table. The value then goes to the repeatable table, the moveable table or the non-repeatable
 * table, in that priority, and names in none of the lists are dropped. Callers run one of the
 * parse methods and then read the getters.
 */
package oracle.xdo.template.pdf.xfdf;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class having the Repeatable XML parsing features.
 * In this class we will have the parsing feature to parse the
 * repeatable elements also.
 */

public class RepeatableXFDFParser extends HandlerBase {

    public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/template/pdf/xfdf/RepeatableXFDFParser.java /st_bipublisher_dv57/1 2020/04/20 23:00:26 devuser Exp $";
    private SAXParser parser = null;
    /**
     * Name of the first element seen; it is never reset, so a second parse on the same instance
     * keeps the first mode.
     */
    private String xmlKind = null;
    /**
     * Name of the field whose text is being collected; cleared at every element end.
     */
    private String fieldName = null;
    private String fieldValue = null;
    private XDOTable xfdfTable = null;
    private XDOTable nonRepeatTable = null;
    private XDOTable aliasTable = null;
    private XDOTable moveableFieldTable = null;
    private XDOTable moveableInfo = null;
    /**
     * Keys of aliasTable; endElement uses a key's position to read the matching value from
     * aliasTable.
     */
    private Vector aliasNames = null;
    private Vector repeatableFieldNames = null;
    private Hashtable allFieldInfo = null;

    /**
     * With this constructor the name lists are null, so endElement files nothing. The
     * non-repeatable and moveable getters return null.
     */
    public RepeatableXFDFParser() {
        xfdfTable = new XDOTable();
        parser = XMLUtil.getSAXParser();
    }

    public RepeatableXFDFParser(Hashtable allFieldInfo,
                                Vector repeatableFieldNames,
                                XDOTable aliasTable) {
        this(allFieldInfo, repeatableFieldNames, aliasTable, null);

    }

    /**
     * Only when moveableInfo is non-null does its key set route names into the moveable table.
     */
    public RepeatableXFDFParser(Hashtable allFieldInfo,
                                Vector repeatableFieldNames,
                                XDOTable aliasTable,
                                XDOTable moveableInfo) {
        xfdfTable = new XDOTable();
        parser = XMLUtil.getSAXParser();
        this.repeatableFieldNames = repeatableFieldNames;
        this.allFieldInfo = allFieldInfo;
        this.aliasTable = aliasTable;

        if (aliasTable != null) {
            aliasNames = aliasTable.getKeys();
        }
        this.moveableInfo = moveableInfo;
        nonRepeatTable = new XDOTable();
        moveableFieldTable = new XDOTable();

    }

    /**
     * Parse errors are printed to standard error and not rethrown, so the tables may be partly
     * filled.
     */
    public void parseXFDF(String xfdfPath) {

        parser.setDocumentHandler(this);
        parser.setEntityResolver(this);
        parser.setErrorHandler(this);
        try {
            parser.parse (FormUtil.createURL(xfdfPath));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void parseXMLContents(byte[] contents) throws Exception {
        parser.setDocumentHandler(this);
        parser.setEntityResolver(this);
        parser.setErrorHandler(this);

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(contents);
            parser.parse(bis);
        } catch (Exception exc) {
            throw exc;
        }
    }

    /**
     * Parses from the first "<?xml" onward, read as characters, so text before the declaration
     * is ignored and an encoding it names does not apply. Throws FatalException when there is no
     * declaration; parser errors propagate.
     */
    public void parseXMLContents(String xmlContents) throws FatalException,
                                                            Exception{
        parser.setDocumentHandler(this);
        parser.setEntityResolver(this);
        parser.setErrorHandler(this);
        try {
            StringReader reader = null;
            int xmlStIdx = xmlContents.indexOf("<?xml");
            if (xmlStIdx == -1) {
                throw new FatalException("The XML is invalid. Please correct XML and try again.");
            }
            reader = new StringReader(xmlContents.substring(
                    xmlStIdx, xmlContents.length()));
            parser.parse(reader);
        } catch (FatalException fe) {
            throw fe;
        } catch (Exception exc) {
            throw exc;
        }
    }

    /**
     * External entities are never loaded; an empty source is supplied instead.
     */
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public void startDocument() {

    }

    public void endDocument() throws SAXException {

    }

    /**
     * Each start clears the collected text, so only text after an element's last child start
     * counts. In xfdf mode, for field name="A" holding value "x", fieldName stays A through the
     * value element and is filed when that element ends.
     */
    public void startElement(String name,
                             AttributeList attributes) throws SAXException {
        if (xmlKind == null) {
            xmlKind = name;
        }
        fieldValue = null;

        if (xmlKind.equals("xfdf")) {
            if ("field".equalsIgnoreCase(name)) {
                for (int i=0;(i < attributes.getLength());i++) {
                    // The attribute match is case-sensitive, unlike the element-name match just
                    // above.
                    if ("name".equals(attributes.getName(i))) {
                        fieldName = attributes.getValue(i);
                        break;
                    }
                }
            }
        } else {
            // Outside xfdf mode every element, parent or leaf, becomes the current field. A parent
            // is never filed because its child's end already cleared the name.
            fieldName = name;
        }
    }

    /**
     * Text is filed under the aliased name. For example, if aliasTable maps OLD to NEW, an element
     * OLD with text "5" is stored as NEW=5, provided NEW appears in one of the filtering lists.
     */
    public void endElement(String name) throws SAXException {
        if (fieldName != null) {
            if (aliasNames != null) {
                int sameNameIdx = aliasNames.indexOf(fieldName);
                if (sameNameIdx != -1) {
                    fieldName = aliasTable.getValue(sameNameIdx);
                }
            }
            if (fieldValue == null) {
                fieldValue = "";
            }
            // A name that is both repeatable and moveable or known goes only to the repeatable
            // table.
            if ((repeatableFieldNames != null) &&
                    ((repeatableFieldNames.indexOf(fieldName)) != -1)) {
                xfdfTable.addFieldInfo(fieldName, fieldValue);
            } else if ((moveableInfo != null) &&
                           (moveableInfo.getKeys().indexOf(fieldName) != -1)) {
                moveableFieldTable.addFieldInfo(fieldName, fieldValue);
            } else if ((allFieldInfo != null) &&
                           (allFieldInfo.get(fieldName) != null)) {
                nonRepeatTable.addFieldInfo(fieldName, fieldValue);
            }
        }
        // Clearing both here stops a later closing parent tag from filing the same value again.
        fieldName = null;
        fieldValue = null;
    }

    public void characters(char[] ch, int start, int length) throws SAXException{
        // A parser may hand one text in several calls, so they are joined.
        String text = FormUtil.adjustCR(new String(ch, start, length));
        fieldValue = (fieldValue == null) ? text : fieldValue + text;
    }

    public XDOTable getRepeatableData() {
        return xfdfTable;
    }
    public XDOTable getNonRepeatableData() {
        return nonRepeatTable;
    }

    public XDOTable getMoveableFieldData() {
        return moveableFieldTable;
    }

    /**
     * Parses a fixed file with the default constructor and logs each repeatable name/value pair at
     * level 1.
     */
    public static void main (String[] args) {

        RepeatableXFDFParser xParser = new RepeatableXFDFParser();
        xParser.parseXFDF("d:\\jdev903\\jdev\\mywork\\pasta\\pdfmerger\\pdf_examples\\repeat_xfdf\\ex1_repeat.xfdf");
        XDOTable xfdfTable  = xParser.getRepeatableData();
        Vector fieldNames = xfdfTable.getKeys();
        for (int i=0;i<fieldNames.size();i++) {
            String fieldName = (String)fieldNames.elementAt(i);
            String fieldValue = xfdfTable.getValue(i);
            Logger.log("FieldName ---> " + fieldName + " , FieldValue ---> " + fieldValue
                            ,1);

        }
    }
}
