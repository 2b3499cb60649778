/*
 * Converts HTML to XSL-FO through HTML2FOProcessor and inspects the result as a namespace-aware
 * DOM, finding elements with innermost. The main test covers style-sheet and inline CSS, nested
 * lists, spanned table cells, image and link URLs and preformatted text. It then renders the FO
 * with FOP and reads the PDF text back with PDFBox. Other tests cover rereading a file after a
 * meta charset, command-line configuration merged with -D defines, and a document base that points
 * elsewhere. They also cover escaping of body styles in page attributes and HTML2FOHandler used
 * directly without a configuration.
 */
package oracle.xdo.template.html;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xdo.XDOException;
import oracle.xdo.template.html.html2fo.HTML2FOHandler;
import oracle.xdo.template.html.parser.HTMLReader;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.apps.MimeConstants;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HTML2FOProcessorTest
{
  /**
   * Every lookup here goes by this namespace and a local name, which is why parse builds the DOM
   * namespace aware.
   */
  static final String FO = "http://www.w3.org/1999/XSL/Format";

  /**
   * One document touching each feature checked below: the title entity, the style sheet comment
   * and rules, a nested ordered list starting at 3, a table with spans, a relative image and a
   * preformatted block.
   */
  private static final String HTML =
    "<!DOCTYPE html>\n<html><head><title>Report &amp; Summary</title>\n"
    + "<style>/* c */ h1 { color: navy } p.note { font-style: italic } div p { color: green }</style>\n"
    + "</head><body>\n"
    + "<h1 style=\"font-size: 20pt\">Quarterly Report</h1>\n"
    + "<p>The <b>first</b> and <span style=\"color: red\">red</span> &lt;text&gt;.</p>\n"
    + "<p class=\"note\">A note.</p><div><p>Green.</p></div>\n"
    + "<ul>\n  <li>Apples</li>\n  <li>Oranges\n    <ol type=\"a\" start=\"3\"><li>Navel</li><li>Blood</li></ol></li>\n</ul>\n"
    + "<table border=\"1\"><thead><tr><th>Region</th><th>Q1</th><th>Q2</th></tr></thead>\n"
    + "<tbody><tr><td rowspan=\"2\">North</td><td colspan=\"2\">100</td></tr>\n"
    + "<tr><td>40</td><td>60</td></tr></tbody></table>\n"
    + "<p>An image <img src=\"dot.png\" width=\"16\"> and a <a href=\"http://127.0.0.1/x\">link</a>.</p>\n"
    + "<pre>line one\n    indented</pre>\n"
    + "</body></html>";

  @Test
  public void convertsFileToFOThatAnFOProcessorRenders(@TempDir File dir) throws Exception
  {
    File in = new File(dir, "doc.html");
    Files.write(in.toPath(), HTML.getBytes(UTF_8));
    // A 4x4 PNG is written beside the HTML so the relative src resolves to a real file, which FOP
    // must also load when rendering.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "dot.png"));
    File out = new File(dir, "doc.fo");

    HTML2FOProcessor processor = new HTML2FOProcessor(in);
    processor.setOutput(out.getPath());
    processor.process();

    Document fo = parse(Files.readAllBytes(out.toPath()));
    assertEquals("Report & Summary", fo.getElementsByTagNameNS(FO, "title").item(0).getTextContent());
    Element h1 = innermost(fo, "block", "Quarterly Report");
    // The navy keyword from the h1 rule is written as #000080 and the inline 20pt as 20.0pt; red
    // and green below follow the same keyword-to-hex mapping.
    assertEquals("#000080", h1.getAttribute("color"));
    assertEquals("20.0pt", h1.getAttribute("font-size"));
    assertEquals("#FF0000", innermost(fo, "inline", "red").getAttribute("color"));
    // p.note and the descendant rule div p each reach only the paragraph they select.
    assertEquals("italic", innermost(fo, "block", "A note.").getAttribute("font-style"));
    assertEquals("#008000", innermost(fo, "block", "Green.").getAttribute("color"));
    // Entities are decoded in the text, so &lt; and &gt; come out as the characters.
    assertTrue(fo.getDocumentElement().getTextContent().contains("The first and red <text>."));

    // nested list inside the second item, numbered from c
    assertEquals(2, fo.getElementsByTagNameNS(FO, "list-block").getLength());
    // type="a" with start="3" counts a, b, c, so the first nested item is labelled "c.".
    assertEquals("c.", innermost(fo, "list-item-label", "c.").getTextContent());
    // The nested list-block sits two levels below a list-item-body, that is inside the second
    // outer item rather than beside the outer list.
    assertEquals("list-item-body",
                 innermost(fo, "list-block", "c.Navel").getParentNode().getParentNode().getLocalName());

    // Three columns come from the header row; North spans two rows and 100 two columns, leaving
    // the second body row only two free slots.
    assertEquals(3, fo.getElementsByTagNameNS(FO, "table-column").getLength());
    assertEquals(1, fo.getElementsByTagNameNS(FO, "table-header").getLength());
    assertEquals("2", innermost(fo, "table-cell", "North").getAttribute("number-rows-spanned"));
    assertEquals("2", innermost(fo, "table-cell", "100").getAttribute("number-columns-spanned"));

    Element img = (Element)fo.getElementsByTagNameNS(FO, "external-graphic").item(0);
    // The relative src is resolved against the HTML file's directory and written as a canonical
    // file URI inside url('...').
    assertEquals("url('" + new File(dir, "dot.png").getCanonicalFile().toURI() + "')", img.getAttribute("src"));
    assertEquals("url('http://127.0.0.1/x')", innermost(fo, "basic-link", "link").getAttribute("external-destination"));
    // pre becomes a block that keeps line feeds and the leading spaces of the second line.
    assertEquals("preserve", innermost(fo, "block", "line one").getAttribute("linefeed-treatment"));
    assertTrue(innermost(fo, "block", "line one").getTextContent().contains("line one\n    indented"));

    // Rendering shows a separate FO processor accepts the output, and each listed string must
    // survive into the PDF text.
    String text = render(out, new File(dir, "doc.pdf"));
    for (String s : new String[]{"Quarterly Report", "Navel", "North", "100", "line one", "link"})
    {
      assertTrue(text.contains(s), s);
    }
  }

  @Test
  public void metaCharsetRereadsAFileButFailsAStream(@TempDir File dir) throws Exception
  {
    // The bytes are Latin-1, so the é is a single byte that is not valid UTF-8; only the meta tag
    // names the right charset.
    byte[] html = "<html><head><meta charset=\"iso-8859-1\"></head><body><p>Caf\u00e9</p></body></html>"
                  .getBytes(ISO_8859_1);
    File in = new File(dir, "latin.html");
    Files.write(in.toPath(), html);
    File out = new File(dir, "latin.fo");
    // From a file the processor can start over in the declared charset, so the é comes out intact.
    HTML2FOProcessor processor = new HTML2FOProcessor(in);
    processor.setOutput(out.getPath());
    processor.process();
    assertTrue(parse(Files.readAllBytes(out.toPath())).getDocumentElement().getTextContent().contains("Caf\u00e9"));

    // A stream cannot be reread after the charset switch, so the same bytes make process throw
    // XDOException.
    HTML2FOProcessor stream = new HTML2FOProcessor(new ByteArrayInputStream(html));
    stream.setOutput(new ByteArrayOutputStream());
    assertThrows(XDOException.class, stream::process);
  }

  @Test
  public void commandLineMergesConfigFileThenDefines(@TempDir File dir) throws Exception
  {
    File cfg = new File(dir, "cfg.xml");
    // The config file sets page size a4 and a 1in top margin.
    Files.write(cfg.toPath(), ("<config xmlns=\"http://xmlns.oracle.com/oxp/config/\"><properties>"
        + "<property name=\"html2fo-page-size\">a4</property>"
        + "<property name=\"html2fo-margin-top\">1in</property>"
        + "</properties></config>").getBytes(UTF_8));
    File in = new File(dir, "in.html");
    Files.write(in.toPath(), "<p>x</p>".getBytes(UTF_8));
    File out = new File(dir, "out.fo");

    // Runs the processor's main in a new JVM on this test's class path; inheritIO sends its output
    // to the test log, and exit code 0 means success.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), HTML2FOProcessor.class.getName(),
        "-config", cfg.getPath(), "-Dhtml2fo-margin-top=2in", "-Dhtml2fo-page-orientation=landscape",
        in.getPath(), out.getPath()).inheritIO().start();
    assertEquals(0, p.waitFor());

    Element master = (Element)parse(Files.readAllBytes(out.toPath()))
                     .getElementsByTagNameNS(FO, "simple-page-master").item(0);
    // a4 in landscape gives 29.7cm by 21cm, and the -D value 2in replaces the file's 1in, so
    // defines are applied after the config file.
    assertEquals("29.7cm", master.getAttribute("page-width"));
    assertEquals("21cm", master.getAttribute("page-height"));
    assertEquals("2in", master.getAttribute("margin-top"));
  }

  @Test
  public void documentBaseStaysInsideTheBaseFilePath(@TempDir File dir) throws Exception
  {
    File in = new File(dir, "saved.html");
    // The base href points at the temp dir's parent, where no dot.png is written.
    String elsewhere = dir.getParentFile().toURI().toString();
    Files.write(in.toPath(), ("<html><head><base href=\"" + elsewhere + "\"></head>"
        + "<body><p><img src=\"dot.png\"></p></body></html>").getBytes(UTF_8));
    File out = new File(dir, "saved.fo");
    HTML2FOProcessor processor = new HTML2FOProcessor(in);
    processor.setOutput(out.getPath());
    processor.process();

    Element img = (Element)parse(Files.readAllBytes(out.toPath()))
                  .getElementsByTagNameNS(FO, "external-graphic").item(0);
    // The image still resolves in the HTML file's own directory, so the base outside it was not
    // followed.
    assertEquals("url('" + new File(dir, "dot.png").getCanonicalFile().toURI() + "')", img.getAttribute("src"));
  }

  @Test
  public void bodyStyleValuesAreEscapedInThePageAttributes() throws Exception
  {
    // The &amp; in the style attribute is decoded by the reader and must be escaped again when
    // written as an FO attribute; the DOM parse undoes that escape, giving a plain &.
    String html = "<html><body style=\"font-family: 'Fish &amp; Chips'\"><p>x</p></body></html>";
    HTML2FOProcessor processor = new HTML2FOProcessor(new ByteArrayInputStream(html.getBytes(UTF_8)));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    processor.setOutput(out);
    processor.process();

    Element flow = (Element)parse(out.toByteArray()).getElementsByTagNameNS(FO, "flow").item(0);
    assertEquals("'Fish & Chips'", flow.getAttribute("font-family"));
  }

  @Test
  public void handlerWithoutConfigConvertsADocumentWithABase() throws Exception
  {
    // The base element must not stop a conversion when the handler has no configuration.
    String html = "<html><head><base href=\"http://127.0.0.1/site/\"></head><body><p>x</p></body></html>";
    StringWriter out = new StringWriter();
    HTMLReader reader = new HTMLReader();
    reader.setContentHandler(new HTML2FOHandler(out));
    // HTMLReader drives the handler with parse events from the bytes, decoded with the encoding
    // named here.
    reader.parse(new ByteArrayInputStream(html.getBytes(UTF_8)), "UTF-8");

    assertEquals("x", innermost(parse(out.toString().getBytes(UTF_8)), "block", "x").getTextContent());
  }

  static Document parse(byte[] fo) throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder().parse(new ByteArrayInputStream(fo));
  }

  /**
   * The innermost FO element of the name whose text starts with text.
   */
  static Element innermost(Document fo, String name, String text)
  {
    // Document order lists an ancestor before its descendants, so scanning from the end returns
    // the deepest match, or the last in the document when separate elements match; no match fails
    // the test naming the element and text.
    NodeList list = fo.getElementsByTagNameNS(FO, name);
    for (int i = list.getLength() - 1; i >= 0; i--)
    {
      if (list.item(i).getTextContent().startsWith(text))
        return (Element)list.item(i);
    }
    throw new AssertionError("no fo:" + name + " with " + text);
  }

  /**
   * Renders the FO with FOP and returns the PDF's text. Validation is not strict, because FOP
   * does not know the xml:space attribute.
   */
  private static String render(File fo, File pdf) throws Exception
  {
    try (OutputStream os = Files.newOutputStream(pdf.toPath()))
    {
      // The base URI is the FO file's directory so relative references resolve there; the identity
      // transformer streams the FO file into FOP's SAX handler, and the PDF is read only after its
      // output stream is closed.
      Fop fop = new FopFactoryBuilder(fo.getParentFile().toURI()).setStrictFOValidation(false)
                .build().newFop(MimeConstants.MIME_PDF, os);
      TransformerFactory.newInstance().newTransformer()
        .transform(new StreamSource(fo), new SAXResult(fop.getDefaultHandler()));
    }
    try (PDDocument doc = Loader.loadPDF(pdf))
    {
      return new PDFTextStripper().getText(doc);
    }
  }
}
