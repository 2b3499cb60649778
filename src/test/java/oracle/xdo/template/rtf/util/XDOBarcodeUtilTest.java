package oracle.xdo.template.rtf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

public class XDOBarcodeUtilTest
{
  private static final String CTX = "XDOBarcodeUtilTest";

  private static String enc(String value, String type, String vendor)
  {
    XDOBarcodeUtil.registerVendor(CTX);
    return XDOBarcodeUtil.encodeBarcode(CTX, value, type, vendor);
  }

  @Test
  public void code128ForBothFonts()
  {
    // Set B "AB": 104 + 33 + 34*2 = 205, 205 % 103 = 102 (built-in glyph 168, Libre 202).
    assertEquals("\u00aaAB\u00a8\u00ac", enc("AB", "code128b", ""));
    assertEquals("\u00ccAB\u00ca\u00ce", enc("AB", "Code128B ", "Libre"));
    // Set A control char: 103 + (1 + 64) = 168, 168 % 103 = 65.
    assertEquals("\u00a9aa\u00ac", enc("\u0001", "code128a", "Monotype"));
    // Set C, odd length: the last digit goes out in set B, 105 + 12 + 68 + 100*3 + 21*4 = 569.
    assertEquals("\u00ab,B\u00a65V\u00ac", enc("12345", "code128c", ""));
    assertEquals("\u00cd,B\u00c85V\u00ce", enc("12345", "code128c", "Libre"));
    // Even length: 105 + 12 + 34*2 = 185, 185 % 103 = 82.
    assertEquals("\u00ab,Br\u00ac", enc("1234", "code128c", ""));
    // Auto: 105 + 12 + 100*2 + 19*3 + 33*4 = 506, 506 % 103 = 94.
    assertEquals("\u00ab,\u00a63A~\u00ac", enc("123A", "code128auto", ""));
  }

  @Test
  public void code128Value95PrintsEachFontsOwnGlyph()
  {
    // Set A char 31 and set B DEL are value 95 (built-in glyph 161, Libre 195); checks 95 and 96.
    assertEquals("\u00a9\u00a1\u00a1\u00ac", enc("\u001f", "code128a", ""));
    assertEquals("\u00cb\u00c3\u00c3\u00ce", enc("\u001f", "code128a", "Libre"));
    assertEquals("\u00aa\u00a1\u00a2\u00ac", enc("\u007f", "code128b", ""));
    assertEquals("\u00cc\u00c3\u00c4\u00ce", enc("\u007f", "code128b", "Libre"));
  }

  @Test
  public void code39WithAndWithoutCheckChar()
  {
    // "CODE 39": 12 + 24 + 13 + 14 + 38 + 3 + 9 = 113, 113 % 43 = 27 = 'R'.
    assertEquals("*CODE 39R*", enc("CODE 39", "code39mod43", ""));
    assertEquals("*CODE\u00c239R*", enc("CODE 39", "code39mod43", "Libre"));
    assertEquals("*Ab c*", enc("Ab c", "code39", ""));
    // A bad first char is caught too: "$INVALID/-1$" sums to 289, 289 % 43 = 31 = 'V'.
    assertEquals("*$INVALID/-1$V*", enc("ab", "code39mod43", ""));
    assertEquals("*$INVALID/-3$*", enc("AB\u00e9", "code39", "Libre"));
  }

  @Test
  public void upcAndPostnetCheckDigits()
  {
    assertEquals("036000291452", enc("0 36000 29145", "upca", ""));
    assertEquals("036000291452", enc("036000291459", "upca", ""));
    assertEquals("04252614", enc("04210000526", "upce", ""));
    assertEquals("04252614", enc("425261", "upce", ""));
    assertEquals("01234565", enc("0123456", "upce", ""));
    assertEquals("11234586", enc("11234500008", "upce", ""));
    assertEquals("123455", enc("12-345", "postnet", "Libre"));
    assertEquals("0", enc("", "postnet", ""));
  }

  @Test
  public void unknownTypeVendorOrBadDataKeepTheValue()
  {
    assertEquals("036000", enc("036000", "upca", ""));
    assertEquals("12345678901", enc("12345678901", "upce", ""));
    assertEquals("03600029145", enc("03600029145", "upca", "Libre"));
    assertEquals("x", enc("x", "ean13", ""));
    assertEquals("x", enc("x", "code39", "Nobody"));
  }

  @Test
  public void registersAVendorClassByName()
  {
    XDOBarcodeUtil.registerVendor("byName", "Mine", LibreBarcodeEncoder.class.getName());
    XDOBarcodeUtil.registerVendor("byName", " ", LibreBarcodeEncoder.class.getName());
    XDOBarcodeUtil.registerVendor("byName", "Bad", "no.such.Encoder");
    assertEquals("*A\u00c2B*", XDOBarcodeUtil.encodeBarcode("byName", "A B", "code39", "Mine"));
    assertEquals("*A\u00c2B*", XDOBarcodeUtil.encodeBarcode("byName", "A B", "code39", "Libre"));
    assertEquals("A B", XDOBarcodeUtil.encodeBarcode("byName", "A B", "code39", "Bad"));
  }

  @Test
  public void buildsTheTemplateCalls()
  {
    XMLDocument doc = new XMLDocument();
    Element orig = doc.createElement("barcode");
    orig.setAttribute("select", "INV");
    orig.setAttribute("format", "'code39'");
    Element e = XDOBarcodeUtil.createFormatBarcodeElement(doc, orig);
    assertEquals("http://www.w3.org/1999/XSL/Transform", e.getNamespaceURI());
    assertEquals("value-of", e.getLocalName());
    assertEquals("xdoxslt:format_barcode($_XDOXSLTCTX,INV,'code39','"
                 + XDOBarcodeUtil.BARCODE_VENDOR_ID + "')", e.getAttribute("select"));

    orig.setAttribute("select", "'my.Encoder'");
    assertEquals("xdoxslt:register_barcode_vendor($_XDOXSLTCTX,'my.Encoder','')",
                 XDOBarcodeUtil.createRegisterBarcodeVendorElement(doc, orig).getAttribute("select"));
    orig.setAttribute("vendor-id", "'Mine'");
    assertEquals("xdoxslt:format_barcode($_XDOXSLTCTX,'my.Encoder','code39','Mine')",
                 XDOBarcodeUtil.createFormatBarcodeElement(doc, orig).getAttribute("select"));
  }
}
