/*
 * Builds a PDF's XMP metadata stream. output turns compression off, marks the dictionary as /Type
 * /Metadata /Subtype /XML, and builds a DOM holding the title, the producer and identification
 * entries. It then serialises the DOM with CRLF line ends, wraps it in an xpacket with whitespace
 * padding, and appends the UTF-8 bytes before handing off to PDFStream.output. Every setter must
 * run before output, because createMetadata reads the title and producer from the PDFInfo given to
 * setInfo.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XMLUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The PDF Metadata Object.
 * This class builds PDF Metadata Object Stream using PDF Stream Object.
 * @see PDFStream
 */
public class PDFMetadata extends PDFStream {
  /**
   * Set only through the setters and read once when output builds the document.
   */
  protected PDFInfo mInfo = null;
  protected String[] mFileID = null;
  protected String mDocumentID = null;
  protected String mDocumentVersionID = null;
  protected String mRenditionClass = null;
  protected String mDocumentTitle = null;

  /**
   * Constructor.
   * @param objNo   Object No.
   * @param genNo   Generation No.
   */
  public PDFMetadata(int objNo, int genNo) {
    super(objNo, genNo, 0);
  }

  public void setInfo(PDFInfo info) {
    mInfo = info;
  }

  /**
   * Each string becomes one rdf:li in the xmp:Identifier bag, which is written only when the xmpMM
   * trio below is incomplete.
   */
  public void setIdentifier(String[] id) {
    mFileID = id;
  }

  public void setDocumentID(String id) {
    mDocumentID = id;
  }

  public void setDocumentVersionID(String id) {
    mDocumentVersionID = id;
  }

  public void setRenditionClass(String renditionClass) {
    mRenditionClass = renditionClass;
  }

  public void setDocumentTitle(String title) {
    mDocumentTitle = title;
  }

  /**
   * The stream dictionary and body are written inside super.output, so compression and the extra
   * entries must be set before that call.
   */
  public long output(OutputStream out) throws IOException {
    // The metadata stream should not be compressed
    doCompress(false);

    // add informations for a metadata stream to the Dictionary
    setAdditionalEntries("/Type /Metadata /Subtype /XML");
    String meta = createXPacket(toStringMetadata(createMetadata()));

    // Enter data between "stream .. endstream"
    append(meta.getBytes("UTF-8"));

    // Return output() of super class.
    return super.output(out);
  }

  protected Document createMetadata() {
    try {
      DocumentBuilder db = XMLUtil.getDocumentBuilder();
      Document doc = db.newDocument();

      Element root = doc.createElement("x:xmpmeta");
      root.setAttribute("xmlns:x", "adobe:ns:meta/");
      doc.appendChild(root);

      Element rdf = doc.createElement("rdf:RDF");
      rdf.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
      root.appendChild(rdf);

      Element descDc = doc.createElement("rdf:Description");
      descDc.setAttribute("rdf:about", "");
      descDc.setAttribute("xmlns:dc", "http://purl.org/dc/elements/1.1/");
      Element title = doc.createElement("dc:title");
      descDc.appendChild(title);
      Element alt = doc.createElement("rdf:Alt");
      title.appendChild(alt);
      Element li = doc.createElement("rdf:li");
      li.setAttribute("xml:lang", "x-default");
      // The PDFInfo title wins, and mDocumentTitle is used only when that title is null.
      li.setTextContent((mInfo.getTitle() != null) ? mInfo.getTitle() : mDocumentTitle);
      alt.appendChild(li);
      rdf.appendChild(descDc);

      Element descPdf = doc.createElement("rdf:Description");
      descPdf.setAttribute("rdf:about", "");
      descPdf.setAttribute("xmlns:pdf", "http://ns.adobe.com/pdf/1.3/");
      rdf.appendChild(descPdf);
      Element producer = doc.createElement("pdf:Producer");
      producer.setTextContent(mInfo.getProducer());
      descPdf.appendChild(producer);

      Element descXmp = doc.createElement("rdf:Description");
      descXmp.setAttribute("rdf:about", "");
      descXmp.setAttribute("xmlns:xmp", "http://ns.adobe.com/xap/1.0/");
      rdf.appendChild(descXmp);

      // generate XMP metadata using mFileID
      if (mDocumentID == null || mDocumentVersionID == null || mRenditionClass == null) {
        // This fallback runs when any of the three xmpMM values is missing. For example, with the
        // document ID and version ID set but the rendition class null, only the file ID bag is
        // written.
        Element identifier = doc.createElement("xmp:Identifier");
        Element bag = doc.createElement("rdf:Bag");
        for (int i = 0; i < mFileID.length; i++) {
          Element li2 = doc.createElement("rdf:li");
          li2.setTextContent(mFileID[i]);
          bag.appendChild(li2);
        }
        identifier.appendChild(bag);
        descXmp.appendChild(identifier);
      }

      Element descXmpMM = doc.createElement("rdf:Description");
      descXmpMM.setAttribute("rdf:about", "");
      descXmpMM.setAttribute("xmlns:xmpMM", "http://ns.adobe.com/xap/1.0/mm/");
      rdf.appendChild(descXmpMM);

      // This test is the exact complement of the earlier one, so each document gets exactly one of
      // the two identification forms. The xmpMM Description element is appended either way, even
      // when it ends up empty.
      if (mDocumentID != null && mDocumentVersionID != null && mRenditionClass != null) {
        Element documentID = doc.createElement("xmpMM:DocumentID");
        documentID.setTextContent(mDocumentID);
        descXmpMM.appendChild(documentID);

        Element documentVersionID = doc.createElement("xmpMM:VersionID");
        documentVersionID.setTextContent(mDocumentVersionID);
        descXmpMM.appendChild(documentVersionID);

        Element renditionClass = doc.createElement("xmpMM:RenditionClass");
        renditionClass.setTextContent(mRenditionClass);
        descXmpMM.appendChild(renditionClass);
      }
      return doc;
    } catch (Exception e) {
      Logger.log(e, 4);
    }
    return null;
  }

  private String toStringMetadata(Document doc) {
    try {
      TransformerFactory tfactory = XMLUtil.getTransformerFactory();
      Transformer transformer = tfactory.newTransformer();
      // The XML declaration is left out because the xpacket processing instruction added in
      // createXPacket must open the packet.
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");

      StringWriter sw = new StringWriter();
      transformer.transform(new DOMSource(doc), new StreamResult(sw));

      String output = sw.toString();

      // normalize all line breaks to CRLF
      output = output.replaceAll("(\r\n|\r|\n|\n\r)", "\r\n");
      return output;

    } catch (Exception e) {
      Logger.log(e, 4);
    }
    return null;
  }
  /**
   * Skips text and comment nodes and returns the first element child, or null when there is none.
   */
  private static Element getFirstChildElement(Element element) {
    Node n = element.getFirstChild();
    while (n != null) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        return (Element)n;
      }
      n = n.getNextSibling();
    }
    return null;
  }

  private String createXPacket(String metadata) {
    /* 2048 byte padding. */
    int paddingLength = 2048;
    StringBuffer result = new StringBuffer(metadata.length() + 50);
    // The begin instruction carries a U+FEFF byte order mark, which becomes three bytes once
    // output encodes the string as UTF-8.
    result.append("<?xpacket begin='\uFEFF' id='W5M0MpCehiHzreSzNTczkc9d'?>" + EOL);
    result.append(metadata);
    // This writes 2048 spaces with an EOL before every hundredth one after the first, at i = 100,
    // 200 and so on up to 2000, which gives 20 extra breaks.
    for (int i = 0; i < paddingLength; i++) {
      if (i > 0 && i % 100 == 0) {
        result.append(EOL);
      }
      result.append(" ");
    }
    result.append(EOL);
    // The end='w' marker labels the packet as writable, and the spaces above leave room to change
    // it in place.
    result.append("<?xpacket end='w'?>");
    return result.toString();
  }
}
