/*
 * Tests the PDFObjectUtil helpers: dictionary and reference parsing, form value formatting from
 * JavaScript actions, font size fitting, document summary updates, security setup from properties,
 * reading an /Encrypt dictionary with password checks, and unpacking object streams. The nested
 * Parser fills the PDFParser tables directly. Each add keeps the object number, reuse number and
 * allocation flag lists aligned by index, and stores the object's data when it is given.
 */
package oracle.xdo.template.pdf.scalable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontController;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFObjectUtilTest
{
  private static String latin1(byte[] b)
  {
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  /** Document tables as a reader would fill them. */
  private static class Parser extends PDFParser
  {
    /**
     * Sets the /Encrypt reference and uses one ID for both file ID entries; passing null for both
     * gives a document without encryption.
     */
    Parser(String encrypt, String fileID)
    {
      mEncryptValue = encrypt;
      mFileID = new String[] { fileID, fileID };
    }

    /**
     * Appends to all three lists at once so that index i describes the same object in each; null
     * data leaves no storage entry, as for objects 2 and 3 inside the object stream.
     */
    void add(int objNo, String flag, Object data)
    {
      mObjectNumbers.add(objNo);
      mReuseNumbers.add(0);
      mAllocFlags.add(flag);
      if (data != null)
        mObjectStorage.put(objNo, data);
    }
  }

  @Test
  public void parsesDictionariesAndReferences() throws Throwable
  {
    // Values keep their PDF text: names keep the slash, references read as number, generation and
    // R, and arrays and strings keep their delimiters.
    Hashtable d = PDFObjectUtil.parseDictionary(
      "14 0 obj<</Type/FontDescriptor/FontFile2 13 0 R/FontBBox[0 -154 1000 861]"
      + "/FontName/LFCHAM+Batang/Flags 6/Descent -141/FontFamily(Batang)/SM 0.02/OP false>>endobj");
    assertEquals("/FontDescriptor", d.get("/Type"));
    assertEquals("13 0 R", d.get("/FontFile2"));
    assertEquals("[0 -154 1000 861]", d.get("/FontBBox"));
    assertEquals("/LFCHAM+Batang", d.get("/FontName"));
    assertEquals("-141", d.get("/Descent"));
    assertEquals("(Batang)", d.get("/FontFamily"));
    assertEquals("false", d.get("/OP"));
    assertEquals("13", PDFObjectUtil.getObjectNumber("13 0 R"));
    assertEquals("0", PDFObjectUtil.getRevisionNumber("13 0 R"));
    // A non-dictionary object gives null; the int overload starts at offset 8, just past the
    // 8-character first dictionary.
    assertNull(PDFObjectUtil.parseDictionary("3 0 obj [1 2] endobj"));
    assertEquals("2", PDFObjectUtil.parseDictionary("<</A 1>> <</B 2>>", 8).get("/B"));
  }

  @Test
  public void formatsFormValuesAndFitsFontSizes() throws Exception
  {
    // With these arguments 1234567.891 is rounded to two places with comma grouping and a $
    // prefix, and text that is not a number comes back unchanged.
    PDFObject money = new PDFObject(
      "9 0 obj <</S/JavaScript/JS(AFNumber_Format\\(2, 0, 0, 0, \"$\", true\\);)>> endobj");
    assertEquals("$1,234,567.89", PDFObjectUtil.applyFormat("1234567.891", money, null, null));
    assertEquals("abc", PDFObjectUtil.applyFormat("abc", money, null, null));
    // These arguments give one decimal place with dot grouping and a comma decimal mark, so
    // -1234.56 becomes -1.234,6.
    PDFObject euro = new PDFObject(
      "9 0 obj <</JS(AFNumber_Format\\(1, 2, 0, 0, \"\", false\\);)>> endobj");
    assertEquals("-1.234,6", PDFObjectUtil.applyFormat("-1234.56", euro, null, null));
    // The pattern tokens are filled from the parsed instant in the given locale and time zone; h
    // and tt turn the 24-hour value 13 into 1 PM.
    PDFObject date = new PDFObject(
      "9 0 obj <</JS(AFDate_FormatEx\\(\"dddd dd mmm yyyy, h:MM tt\"\\);)>> endobj");
    assertEquals("Friday 17 May 2024, 1:45 PM", PDFObjectUtil.applyFormat(
      "2024-05-17T13:45:00Z", date, Locale.ENGLISH, TimeZone.getTimeZone("UTC")));

    // Helvetica "Hello World" is 5.167 wide at size 1, lines 0.925 high
    FontController fc = new FontController();
    // Results are whole sizes: lowering the height from 20 to 12 lowers the size from 14 to 12,
    // and setting the boolean argument brings the same box down to 10.
    assertEquals(14f, PDFObjectUtil.adjustFontSize("Hello World", 0, "Helvetica", false, 80, 20, fc));
    assertEquals(12f, PDFObjectUtil.adjustFontSize("Hello World", 0, "Helvetica", false, 80, 12, fc));
    assertEquals(10f, PDFObjectUtil.adjustFontSize("Hello World", 0, "Helvetica", true, 80, 12, fc));

    PDFObject info = new PDFObject("3 0 obj <</Title(t)>> endobj");
    // The three-argument form writes /Producer and /ModDate as PDF strings; the two-argument form
    // supplies its own date, which must be D: followed by exactly eight digits.
    PDFObjectUtil.modifyDocSummary(info, "Prod", "D:20240101120000Z");
    assertEquals("(Prod)", info.getAttributeValue("/Producer"));
    assertEquals("(D:20240101120000Z)", info.getAttributeValue("/ModDate"));
    PDFObjectUtil.modifyDocSummary(info, "Prod");
    assertTrue(((String)info.getAttributeValue("/ModDate")).matches("\\(D:\\d{8}\\)"));
  }

  @Test
  public void appliesSecurityProperties(@TempDir File dir) throws Exception
  {
    File pdf = new File(dir, "in.pdf");
    // A minimal header that the storage rewrites in place when security is applied.
    Files.writeString(pdf.toPath(), "%PDF-1.4\n%\u00e2\u00e3\n", StandardCharsets.ISO_8859_1);
    try (RandomAccessFile raf = new RandomAccessFile(pdf, "rw"))
    {
      // An anonymous subclass lets the storage be built directly; mRAF is set by hand and the
      // version starts at 1.4.
      PDFObjectStorageA storage = new PDFObjectStorageA() { };
      storage.mRAF = raf;
      storage.setPDFVersion("1.4");

      Properties p = new Properties();
      // With no pdf-security property, or with it set to false, nothing is applied and the method
      // returns false.
      assertFalse(PDFObjectUtil.applyPDFStandardSecurity(storage, p));
      p.setProperty("pdf-security", "false");
      assertFalse(PDFObjectUtil.applyPDFStandardSecurity(storage, p));

      p.setProperty("pdf-security", "true");
      p.setProperty("pdf-encryption-level", "3");
      p.setProperty("pdf-open-password", "u");
      p.setProperty("pdf-permissions-password", "o");
      p.setProperty("pdf-printing-allowed", "1");
      p.setProperty("pdf-changes-allowed", "2");
      p.setProperty("pdf-enable-copying", "true");
      p.setProperty("pdf-fileid", "00112233445566778899aabbccddeeff");
      // Level 3 gives revision 6 and rewrites the file header from 1.4 to 1.7 in place; the given
      // file ID is stored as a hex string in the second ID entry.
      assertTrue(PDFObjectUtil.applyPDFStandardSecurity(storage, p));
      assertTrue(Files.readString(pdf.toPath(), StandardCharsets.ISO_8859_1).startsWith("%PDF-1.7\n"));
      assertEquals("<00112233445566778899aabbccddeeff>", storage.getFileID()[1]);
      PDFStandardSecurity sec = storage.mSecurityHandler;
      assertEquals(6, sec.getRevision());
      // print low, fill forms, copy, accessibility
      assertEquals(0xFFFFF3D4, sec.getPermissions());

      // Level 0 gives revision 2 with a 5-byte (40-bit) key, with pdf-no-printing also set.
      p.setProperty("pdf-encryption-level", "0");
      p.setProperty("pdf-no-printing", "true");
      assertTrue(PDFObjectUtil.applyPDFStandardSecurity(storage, p));
      sec = storage.mSecurityHandler;
      assertEquals(2, sec.getRevision());
      assertEquals(5, sec.getEncryptionKey().length);
      assertEquals(0xFFFFFFF8, sec.getPermissions());
    }
  }

  @Test
  public void readsTheSecurityObjectAndChecksPasswords() throws Throwable
  {
    // the /Encrypt dictionary and the Info object of a file encrypted by qpdf 11.3
    // ("--static-id --encrypt user owner 128 --use-aes=y"), whose /Title is (Hello PDF)
    Parser parser = new Parser("4 0 R", "<31415926535897932384626433832795>");
    // Object 4 is the dictionary that the "4 0 R" /Encrypt value points to; getSecurityObject
    // reads it from storage and checks both passwords.
    parser.add(4, "n", "4 0 obj\n<< /CF << /StdCF << /AuthEvent /DocOpen /CFM /AESV2 /Length 16 >> >>"
      + " /Filter /Standard /Length 128"
      + " /O <0ba3835f88f90388e74e54584125ce142be0de24c6b0d37746e075b891756671> /P -4 /R 4"
      + " /StmF /StdCF /StrF /StdCF"
      + " /U <763f954d16622015ee88b60b3eb8f7590122456a91bae5134273a6db134c87c4> /V 4 >>\nendobj\n");

    PDFStandardSecurity sec = PDFObjectUtil.getSecurityObject(parser, "user", "owner");
    PDFObject info = new PDFObject(
      "2 0 obj\n<< /Title <a314d665e9ecab8fe046102e09429331f2bb2d9fa3d97cfef7d7e74ba0757f2f> >>\nendobj\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The handler built from that dictionary decrypts the Info object's /Title to the expected hex
    // text.
    info.decrypt(sec, out);
    assertEquals("<48656c6c6f20504446>", new PDFObject(out.toByteArray()).getAttributeValue("/Title"));

    // A wrong owner password, a null owner password or a wrong user password each throw
    // SecurityException; with no /Encrypt reference the result is null.
    assertThrows(SecurityException.class, () -> PDFObjectUtil.getSecurityObject(parser, "user", "x"));
    assertThrows(SecurityException.class, () -> PDFObjectUtil.getSecurityObject(parser, "user", null));
    assertThrows(SecurityException.class, () -> PDFObjectUtil.getSecurityObject(parser, "x", "owner"));
    assertNull(PDFObjectUtil.getSecurityObject(new Parser(null, null), "user", "owner"));
  }

  @Test
  public void unpacksObjectStreams() throws Exception
  {
    // The stream holds objects 2 and 3: the header pairs each number with an offset, 2 at 0 and 3
    // at 31 (the 30-character first object plus a space), and /First is the header length where
    // object data begins.
    String first = "<</Type/Pages/Kids[]/Count 0>>";
    String header = "2 0 3 " + (first.length() + 1) + " ";
    byte[] data = DeflateFilter.deflate(
      (header + first + " (in a stream)").getBytes(StandardCharsets.ISO_8859_1));
    PDFObject objStm = new PDFObject(("5 0 obj\n<</Type/ObjStm/N 2/First " + header.length()
      + "/Filter/FlateDecode/Length " + data.length + ">>\nstream\r\n" + latin1(data)
      + "\r\nendstream\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
    PDFStandardSecurity sec = new PDFStandardSecurity("", "o", new byte[16], 4, -4, 128, true,
                                                      PDFStandardSecurity.ALGORITHM_AES);

    // Runs once plain and once encrypted with the AES handler; objects 2 and 3 are flagged o with
    // no data, and object 5 is the stream.
    for (PDFStandardSecurity s : new PDFStandardSecurity[] { null, sec })
    {
      Parser parser = new Parser(null, null);
      parser.add(1, "n", "1 0 obj <</Type/Catalog/Pages 2 0 R>> endobj");
      parser.add(2, "o", null);
      parser.add(3, "o", null);
      if (s == null)
        parser.add(5, "n", objStm.toString());
      else
      {
        ByteArrayOutputStream enc = new ByteArrayOutputStream();
        ((PDFObject)objStm.clone()).encrypt(s, enc);
        parser.add(5, "n", enc.toByteArray());
      }

      // After unpacking, the list is 1, 2, 3, all flagged n, object 5 is gone from storage, and 2
      // and 3 are stored on their own.
      assertTrue(PDFObjectUtil.processObjectStreams(parser, s));
      assertEquals(List.of(1, 2, 3), parser.getObjectNumbers());
      assertEquals(List.of("n", "n", "n"), parser.getAllocFlags());
      assertFalse(parser.getObjectStorage().containsKey(5));

      assertEquals("(in a stream)", stored(parser, 3, s).getNonDictionary().trim());
      assertEquals("/Pages", stored(parser, 2, s).getAttributeValue("/Type"));
    }
  }

  /** An object as stored, decrypted where the document is encrypted. */
  private static PDFObject stored(PDFParser parser, int objNo, PDFStandardSecurity s)
    throws Exception
  {
    // The casts expect a String in plain storage and a byte array when s is set, the same forms
    // the test used to store object 5.
    Object stored = parser.getObjectStorage().get(objNo);
    if (s == null)
      return new PDFObject((String)stored);
    ByteArrayOutputStream dec = new ByteArrayOutputStream();
    new PDFObject((byte[])stored).decrypt(s, dec);
    return new PDFObject(dec.toByteArray());
  }

  @Test
  public void mainPrintsAnEmptyDictionaryObject()
  {
    // main writes to System.out, so output is redirected and restored in finally before the
    // assertion.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      PDFObjectUtil.main(new String[0]);
    }
    finally
    {
      System.setOut(old);
    }
    // An empty dictionary as object 1 with CRLF line ends, followed by one platform line
    // separator.
    assertEquals("1 0 obj\r\n<<>>\r\nendobj\r\n" + System.lineSeparator(), out.toString());
  }
}
