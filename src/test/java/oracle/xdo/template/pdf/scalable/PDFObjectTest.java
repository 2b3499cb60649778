/*
 * Tests PDFObject parsing, writing, cloning, stream handling and encryption on text built in
 * memory. streamObject wraps raw bytes in an indirect object between a dictionary and the stream
 * and endstream keywords. Strings pass through ISO-8859-1, so each byte maps to one char and back
 * unchanged. Dictionary values come back as their raw PDF text, delimiters included, and the
 * round-trip and encryption checks compare that text directly.
 */
package oracle.xdo.template.pdf.scalable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;

import org.junit.jupiter.api.Test;

public class PDFObjectTest
{
  /**
   * ISO-8859-1 maps bytes 0 to 255 one to one onto chars, so binary stream data survives the
   * String conversions.
   */
  private static byte[] latin1(String s)
  {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  private static String latin1(byte[] b)
  {
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  /**
   * Always object 12 with CRLF after the stream keyword; /Length is whatever the caller puts in
   * dict.
   */
  private static byte[] streamObject(String dict, byte[] data)
  {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    bo.writeBytes(latin1("12 0 obj\n" + dict + "\nstream\r\n"));
    bo.writeBytes(data);
    bo.writeBytes(latin1("\r\nendstream\nendobj\n"));
    return bo.toByteArray();
  }

  @Test
  public void parsesWritesAndClonesObjects() throws Exception
  {
    // Covers number forms (.5, +1), null, a reference, a string with escaped parentheses and
    // brackets, a nested dictionary holding an array, and a boolean; each value is kept as
    // written.
    PDFObject dict = new PDFObject(
      "5 1 obj\n<</Type/ExtGState/CA .5/ca +1/X null/Parent 3 0 R/T(a \\(b\\) [c])"
      + "/Sub<</K[1 2 (x)]>>/F1 true>>\nendobj\n");
    assertEquals(PDFObject.DICTIONARY_OBJECT, dict.getObjectType());
    assertEquals(5, dict.getObjectNumber());
    assertEquals(1, dict.getRevisionNumber());
    assertEquals(".5", dict.getAttributeValue("/CA"));
    assertEquals("+1", dict.getAttributeValue("/ca"));
    assertEquals("null", dict.getAttributeValue("/X"));
    assertEquals("3 0 R", dict.getAttributeValue("/Parent"));
    assertEquals("(a \\(b\\) [c])", dict.getAttributeValue("/T"));
    assertEquals("<</K[1 2 (x)]>>", dict.getAttributeValue("/Sub"));
    assertEquals("true", dict.getAttributeValue("/F1"));

    // what toString writes reads back the same
    String text = dict.toString();
    // toString puts CRLF after the obj header, and parsing that text gives an equal dictionary.
    assertTrue(text.startsWith("5 1 obj\r\n<<"), text);
    assertEquals(dict.getDictionary(), new PDFObject(text).getDictionary());

    // Changing the clone's attribute leaves the original at .5, so the two dictionaries are
    // separate.
    PDFObject copy = (PDFObject)dict.clone();
    copy.setAttribute("/CA", "1");
    assertEquals(".5", dict.getAttributeValue("/CA"));

    // A non-dictionary body keeps its surrounding spaces, and output wraps it in CRLF line ends.
    PDFObject number = new PDFObject("7 0 obj 42 endobj");
    assertEquals(PDFObject.NON_DICTIONARY_OBJECT, number.getObjectType());
    assertEquals(" 42 ", number.getNonDictionary());
    assertEquals("7 0 obj\r\n 42 \r\nendobj\r\n", number.toString());

    // Text with no obj header throws InstantiationException.
    assertThrows(InstantiationException.class, () -> new PDFObject("<</A 1>>"));
  }

  @Test
  public void inflatesDeflatesAndAppendsToStreams() throws Exception
  {
    String content = "q BT /Helv 10 Tf (old) Tj ET Q /Tx BMC BT (old value) Tj ET EMC";
    byte[] packed = DeflateFilter.deflate(latin1(content));
    // /Length matches the compressed size and /FlateDecode marks it, so the stream reports itself
    // deflated.
    PDFObject obj = new PDFObject(streamObject(
      "<</Length " + packed.length + "/Filter/FlateDecode>>", packed));
    assertEquals(PDFObject.DICTIONARY_OBJECT_WITH_STREAM, obj.getObjectType());
    PDFStream stream = obj.getStream();
    assertTrue(stream.isDeflated());

    // the appearance keeps what comes before /Tx BMC and stays compressed
    obj.appendStream("/Tx BMC (new) Tj EMC");
    // The clone is inflated for inspection; the expected text keeps the content up to /Tx BMC and
    // replaces the rest with the appended text.
    PDFStream copy = (PDFStream)stream.clone();
    copy.inflate();
    assertEquals("q BT /Helv 10 Tf (old) Tj ET Q /Tx BMC (new) Tj EMC", latin1((byte[])copy.getStream()));

    // a plain stream measured up to endstream, then deflated on output
    PDFObject plain = new PDFObject(streamObject("<</Length 999999 0 R>>", latin1(content)));
    assertEquals(content, latin1((byte[])plain.getStream().getStream()));
    // deflate compresses in place; after reparsing the written text, /Filter is set and the
    // inflated bytes equal the original content.
    plain.deflate();
    String out = plain.toString();
    PDFObject again = new PDFObject(latin1(out));
    assertEquals("/FlateDecode", again.getAttributeValue("/Filter"));
    again.getStream().inflate();
    assertEquals(content, latin1((byte[])again.getStream().getStream()));
  }

  @Test
  public void encryptsAndDecryptsStringsAndStreams() throws Exception
  {
    // Every byte value from 0 to 255, escaped into the /T string, so encryption must carry control
    // and high bytes.
    byte[] all = new byte[256];
    for (int i = 0; i < all.length; i++)
      all[i] = (byte)i;
    String content = "BT (secret) Tj ET";
    // The dictionary also holds a hex string, an array with a literal string and a nested
    // dictionary, and a name, which must stay unencrypted.
    PDFObject obj = new PDFObject(streamObject(
      "<</Length " + content.length() + "/T(" + latin1(PDFString.escape(all)) + ")"
      + "/H<414243>/A[(in array) <</S (nested)>>]/N/Name>>", latin1(content)));

    byte[] id = latin1("0123456789abcdef");
    // Revision 3 with RC4 and revision 4 with AES, both at 128 bits, as passed to the constructor
    // below.
    int[][] cases = { {3, 128, PDFStandardSecurity.ALGORITHM_RC4},
                      {4, 128, PDFStandardSecurity.ALGORITHM_AES} };
    for (int[] c : cases)
    {
      PDFStandardSecurity sec = new PDFStandardSecurity("u", "o", id, c[0], -4, c[1], true, c[2]);
      ByteArrayOutputStream enc = new ByteArrayOutputStream();
      // A clone is encrypted so obj stays plain for the next case; the return value must equal the
      // number of bytes written.
      int written = ((PDFObject)obj.clone()).encrypt(sec, enc);
      assertEquals(enc.size(), written);
      PDFObject encrypted = new PDFObject(enc.toByteArray());
      // The /T string changes, but the /N name does not.
      assertNotEquals(obj.getAttributeValue("/T"), encrypted.getAttributeValue("/T"));
      assertEquals("/Name", encrypted.getAttributeValue("/N"));

      ByteArrayOutputStream dec = new ByteArrayOutputStream();
      encrypted.decrypt(sec, dec);
      PDFObject back = new PDFObject(dec.toByteArray());
      // After stripping the outer parentheses and unescaping, the bytes are compared raw rather
      // than as escaped text.
      assertArrayEquals(all, PDFString.unescape(latin1(
        ((String)back.getAttributeValue("/T")).replaceAll("^\\(|\\)$", ""))));
      // The case of the hex digits is not fixed, so the value is upper-cased before comparing.
      assertEquals("<414243>", ((String)back.getAttributeValue("/H")).toUpperCase());
      assertEquals("[(in array) <</S (nested)>>]", back.getAttributeValue("/A"));
      assertEquals(content, latin1((byte[])back.getStream().getStream()));
      // After decryption /Length is back to the plaintext size.
      assertEquals(Integer.toString(content.length()), back.getAttributeValue("/Length"));
    }
  }
}
