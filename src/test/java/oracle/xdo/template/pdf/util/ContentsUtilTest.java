/*
 * Tests ContentsUtil on a small PDF built in memory. makePDF makes three pages with one word each
 * and 60 custom info entries, and parse wraps those bytes in a PDFParser. ContentsUtil then adds
 * security, page numbers or watermarks to that parser's objects. write saves the parser, checks
 * the file with qpdf and returns the bytes, which PDFBox reloads so the tests can assert on text,
 * metadata, images and encryption. Each case starts from a fresh parser because the edits stay in
 * the parser that write saves; qpdf also builds the object-stream and encrypted inputs.
 */
package oracle.xdo.template.pdf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.PDFParser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ContentsUtilTest
{
  /**
   * One word per page, in page order; assertReadable looks for WORDS[i] on page i.
   */
  private static final String[] WORDS = { "Alpha", "Bravo", "Charlie" };

  /**
   * JUnit makes a new directory for each test and removes it afterwards; every file from write and
   * qpdf goes here.
   */
  @TempDir
  File mDir;

  /** A document of three pages, one word each, and many info strings. */
  private byte[] makePDF() throws Exception
  {
    try (PDDocument doc = new PDDocument())
    {
      for (String word : WORDS)
      {
        PDPage page = new PDPage();
        doc.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(doc, page))
        {
          cs.beginText();
          cs.setFont(new PDType1Font(Standard14Fonts.FontName.TIMES_ROMAN), 14);
          cs.newLineAtOffset(72, 700);
          cs.showText(word);
          cs.endText();
        }
      }
      // The values hold parentheses, which delimit PDF literal strings, so reading all 60 back
      // checks that strings survive encryption, decryption and rewriting.
      for (int i = 0; i < 60; i++)
        doc.getDocumentInformation().setCustomMetadataValue("K" + i, "value (" + i + ")");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.save(out);
      return out.toByteArray();
    }
  }

  /** The pdf-* security settings of the level, with the permissions password "owner". */
  private static Hashtable security(int level, String openPassword)
  {
    // Raw keys and string values, as ContentsUtil reads them; the level goes in as text, such as
    // "2".
    Hashtable security = new Hashtable();
    security.put("pdf-security", "true");
    security.put("pdf-encryption-level", Integer.toString(level));
    security.put("pdf-open-password", openPassword);
    security.put("pdf-permissions-password", "owner");
    return security;
  }

  private static PDFParser parse(byte[] pdf) throws Exception
  {
    return new PDFParser(new ByteArrayInputStream(pdf));
  }

  /** Writes the document and checks its structure with qpdf. */
  private byte[] write(PDFParser parser, String password) throws Exception
  {
    // createTempFile gives each call its own name, so the several writes in one test don't
    // overwrite each other.
    File file = File.createTempFile("out", ".pdf", mDir);
    try (java.io.OutputStream out = Files.newOutputStream(file.toPath()))
    {
      parser.write(out);
    }
    // For an unencrypted result the caller passes "", which gives an empty --password= option.
    Process p = new ProcessBuilder("qpdf", "--check", "--password=" + password, file.getPath())
      .redirectErrorStream(true).start();
    String report = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The output is read to the end before waitFor, so qpdf can't block on a full pipe.
    int rc = p.waitFor();
    // the q and Q streams that ContentsUtil adds end "stream" with a lone CR, which qpdf notes
    assertTrue(rc == 0 || rc == 3, report);
    // Exit code 3 is accepted here, but once the lone-CR notes are removed, any other warning
    // still fails the test.
    assertFalse(report.replaceAll("WARNING: .*carriage return only", "").contains("WARNING"), report);
    return Files.readAllBytes(file.toPath());
  }

  private static String[] pageTexts(PDDocument doc) throws Exception
  {
    // One entry per page, each stripped on its own so a word can be tied to its page.
    String[] texts = new String[doc.getNumberOfPages()];
    PDFTextStripper stripper = new PDFTextStripper();
    for (int i = 0; i < texts.length; i++)
    {
      // PDFTextStripper counts pages from 1, so index i is page i + 1.
      stripper.setStartPage(i + 1);
      stripper.setEndPage(i + 1);
      texts[i] = stripper.getText(doc);
    }
    return texts;
  }

  private static void assertReadable(PDDocument doc) throws Exception
  {
    String[] texts = pageTexts(doc);
    for (int i = 0; i < WORDS.length; i++)
      assertTrue(texts[i].contains(WORDS[i]), texts[i]);
    for (int i = 0; i < 60; i++)
      assertEquals("value (" + i + ")", doc.getDocumentInformation().getCustomMetadataValue("K" + i));
  }

  @Test
  public void encryptsAtEachLevelAndDecrypts() throws Exception
  {
    byte[] plain = makePDF();
    // Expected key length in bits for each level: level 0 gives 40, levels 1 and 2 give 128, and
    // level 3 gives 256.
    int[] keyLengths = { 40, 128, 128, 256 };
    for (int level = 0; level < 4; level++)
    {
      for (boolean viaObjects : new boolean[] { false, true })
      {
        PDFParser parser = parse(plain);
        ContentsUtil util = new ContentsUtil(parser);
        Hashtable security = security(level, "user");
        // Both entry points must accept the same settings and give the same result.
        assertTrue(viaObjects ? util.encryptPDF(security) : util.setSecurity(security));
        byte[] encrypted = write(parser, "user");

        String what = "level " + level + (viaObjects ? " encryptPDF" : " setSecurity");
        try (PDDocument doc = Loader.loadPDF(encrypted, "user"))
        {
          assertTrue(doc.isEncrypted(), what);
          assertEquals(keyLengths[level], doc.getEncryption().getLength(), what);
          assertReadable(doc);
        }
        // The permissions password "owner" must open the file with full owner rights.
        try (PDDocument doc = Loader.loadPDF(encrypted, "owner"))
        {
          assertTrue(doc.getCurrentAccessPermission().isOwnerPermission(), what);
        }
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted, "wrong"));

        // decryptPDF must get both passwords right: a wrong owner password and a wrong user
        // password each make it return false.
        assertFalse(new ContentsUtil(parse(encrypted)).decryptPDF("user", "wrong"), what);
        assertFalse(new ContentsUtil(parse(encrypted)).decryptPDF("wrong", "owner"), what);
        // The good decryption runs on a fresh parser, separate from the ones the failed attempts
        // used.
        parser = parse(encrypted);
        assertTrue(new ContentsUtil(parser).decryptPDF("user", "owner"), what);
        // Written with no password, the decrypted output must load without one and keep all its
        // text and info strings.
        try (PDDocument doc = Loader.loadPDF(write(parser, "")))
        {
          assertFalse(doc.isEncrypted(), what);
          assertReadable(doc);
        }
      }
    }
  }

  @Test
  public void reportsEncryptionThatFailed() throws Exception
  {
    // a stream whose /Length runs past its data
    PDFParser parser = parse(makePDF());
    ContentsUtil util = new ContentsUtil(parser);
    // The new object has /Length 100 but only three bytes of data, so setSecurity must report
    // failure.
    FormUtil.addNewObject("0 0 obj\r\n<< /Length 100 >>\r\nstream\r\nabc\r\nendstream\r\nendobj\r\n",
                          parser.getPDFObjectDictionary());
    assertFalse(util.setSecurity(security(1, "user")));
    // a document still encrypted, whose objects in object streams are not read
    File locked = qpdf(makePDF(), "--object-streams=generate", "--encrypt", "user", "owner", "256", "--");
    assertFalse(new ContentsUtil(new PDFParser(locked.getPath())).encryptPDF(security(2, "user")));
  }

  /** The x of the first char of each shown run that is the text. */
  private static float xOf(PDDocument doc, int page, String text) throws Exception
  {
    // A one-element array lets the anonymous stripper store a result; NaN means no run has matched
    // yet, so only the first match is kept.
    float[] x = { Float.NaN };
    PDFTextStripper stripper = new PDFTextStripper()
    {
      @Override
      protected void writeString(String s, List<TextPosition> positions)
      {
        // trim lets a run match even with spacing around it; the NaN check keeps the first match.
        if (s.trim().equals(text) && Float.isNaN(x[0]))
          x[0] = positions.get(0).getXDirAdj();
      }
    };
    stripper.setStartPage(page);
    stripper.setEndPage(page);
    stripper.getText(doc);
    return x[0];
  }

  @Test
  public void addsPageNumbersAndTotals() throws Exception
  {
    // at positions, from the first page
    PDFParser parser = parse(makePDF());
    ContentsUtil util = new ContentsUtil(parser);
    // getFontTable returns a table for the named font, and the test adds size, start value and
    // position to it; size can be an Integer or a Float.
    Hashtable number = util.getFontTable("Helvetica");
    number.put("FontSize", Integer.valueOf(10));
    number.put("FieldValue", "7");
    number.put("pageNumberStartPos", new String[] { "500", "40" });
    Hashtable total = util.getFontTable("Courier");
    total.put("FontSize", Float.valueOf(10));
    total.put("pageNumberStartPos", new String[] { "540", "40" });
    // With FieldValue 7, the pages show 7, 8 and 9 with a total of 3; both the return value and
    // getNextPageNumber give 10, the number after the last one (7 + 3 pages).
    assertEquals(10, util.addPageNumbers(number, total));
    assertEquals(10, util.getNextPageNumber());
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      String[] texts = pageTexts(doc);
      for (int i = 0; i < 3; i++)
      {
        assertTrue(texts[i].contains(WORDS[i]), texts[i]);
        // The number and the total are extracted as one line separated by a space, such as "8 3"
        // on the second page.
        assertTrue(texts[i].contains((7 + i) + " 3"), texts[i]);
      }
    }

    // in fields, the number right-aligned by its field's /Q, from the second page
    parser = parse(makePDF());
    util = new ContentsUtil(parser);
    // The next free object number is read before the field is added; the test relies on
    // addNewObject giving the field that number.
    Integer fieldKey = FormUtil.getNextObjectNo(parser.getObjectNumbers());
    // /Q 2 right-aligns a form field's text.
    FormUtil.addNewObject("0 0 obj << /FT /Tx /Q 2 >> endobj", parser.getPDFObjectDictionary());
    number = util.getFontTable("Helvetica");
    number.put("FontSize", Integer.valueOf(12));
    number.put("FieldValue", "2");
    // A start index of 1 skips the first page, so pages 2 and 3 show 2 and 3; the return value 4
    // is 2 plus the 2 numbered pages.
    number.put("pageNumberStartIdx", "1");
    number.put("FieldKey", fieldKey);
    number.put("FieldCoordinate", new String[] { "100", "700", "300", "720" });
    total = util.getFontTable("Helvetica");
    total.put("FontSize", Integer.valueOf(12));
    total.put("FieldCoordinate", new String[] { "400", "700", "500", "720" });
    assertEquals(4, util.addPageNumbers(number, total));
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      String[] texts = pageTexts(doc);
      // The first page must carry no digit at all.
      assertFalse(texts[0].matches("(?s).*\\d.*"), texts[0]);
      for (int i = 1; i < 3; i++)
      {
        assertTrue(texts[i].contains(WORDS[i]), texts[i]);
        assertTrue(texts[i].contains(Integer.toString(1 + i)), texts[i]);
        assertTrue(texts[i].contains("3"), texts[i]);
      }
      // a digit of Helvetica is 0.556 em wide: the number ends at the field's right edge
      assertEquals(300 - 0.556f * 12, xOf(doc, 2, "2"), 0.5f);
      assertEquals(400, xOf(doc, 2, "3"), 0.5f);
    }
  }

  private static byte[] image(String format) throws Exception
  {
    // 40×20 pixels: columns 0–9 stay transparent and columns 10–39 are blue, so pixel (0,0) is
    // transparent.
    BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.BLUE);
    g.fillRect(10, 0, 30, 20);
    g.dispose();
    // JPEG holds no alpha channel, so the image is redrawn onto an RGB image before it is written.
    if (format.equals("jpg"))
    {
      BufferedImage rgb = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
      rgb.createGraphics().drawImage(image, 0, 0, null);
      image = rgb;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, format, out);
    return out.toByteArray();
  }

  /** The images drawn on each page, "suffix width x height first-pixel". */
  private static String[] pageImages(PDDocument doc) throws Exception
  {
    String[] images = new String[doc.getNumberOfPages()];
    for (int i = 0; i < images.length; i++)
    {
      PDResources res = doc.getPage(i).getResources();
      images[i] = "";
      for (COSName name : res.getXObjectNames())
      {
        // The cast assumes every XObject is an image, which holds here because only images are
        // drawn.
        PDImageXObject image = (PDImageXObject)res.getXObject(name);
        // Pixel (0,0) was transparent in the source, so its colour shows how the transparent area
        // was filled.
        images[i] += image.getSuffix() + " " + image.getWidth() + "x" + image.getHeight() + " "
                     + Integer.toHexString(image.getImage().getRGB(0, 0));
      }
    }
    return images;
  }

  @Test
  public void drawsWatermarks() throws Exception
  {
    // text on all pages
    PDFParser parser = parse(makePDF());
    ContentsUtil util = new ContentsUtil(parser);
    // A text watermark with angle, font, size, RGB colour in 0–1 and start position.
    Hashtable bg = new Hashtable();
    bg.put("bg.text.value", "DRAFT");
    bg.put("bg.text.angle", "45");
    bg.put("BaseFontName", "Helvetica-Bold");
    bg.put("FontSize", Integer.valueOf(60));
    bg.put("bg.text.color", new float[] { 1, 0, 0 });
    bg.put("bg.text.start.pos", new float[] { 150, 300 });
    util.setWaterMark(bg);
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      String[] texts = pageTexts(doc);
      for (int i = 0; i < 3; i++)
        assertTrue(texts[i].contains("DRAFT") && texts[i].contains(WORDS[i]), texts[i]);
    }

    // the default text, centred, on the listed pages
    parser = parse(makePDF());
    util = new ContentsUtil(parser);
    // subList(1, 2) holds only the second page's key, so only that page gets the mark.
    Vector pageKeys = FormUtil.getPageKeys(parser.getRootKey(), parser.getObjectStorage());
    bg = new Hashtable();
    bg.put("bg.text.default.value", "COPY");
    util.setWaterMark(bg, new Vector(pageKeys.subList(1, 2)));
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      // the turned letters come out a line each
      String[] texts = pageTexts(doc);
      for (int i = 0; i < 3; i++)
        texts[i] = texts[i].replaceAll("\\s", "");
      assertFalse(texts[0].contains("COPY"), texts[0]);
      assertTrue(texts[1].contains("COPY") && texts[1].contains(WORDS[1]), texts[1]);
      assertFalse(texts[2].contains("COPY"), texts[2]);
    }

    // a PNG on all pages, its transparent part laid on white
    parser = parse(makePDF());
    util = new ContentsUtil(parser);
    bg = new Hashtable();
    bg.put("bg.Image.Value", new ByteArrayInputStream(image("png")));
    bg.put("bg.image.coords", new float[] { 100, 100, 200, 100 });
    util.setWaterMark(bg);
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      String[] images = pageImages(doc);
      for (int i = 0; i < 3; i++)
        assertEquals("png 40x20 ffffffff", images[i]);
      assertTrue(pageTexts(doc)[2].contains(WORDS[2]));
    }

    // a JPEG on the page at bg.where
    parser = parse(makePDF());
    util = new ContentsUtil(parser);
    // The same table is reused, so its coordinates carry over; the stream is replaced because the
    // PNG stream has already been read.
    bg.put("bg.Image.Value", new ByteArrayInputStream(image("jpg")));
    // The assertions expect this value to put the image on the third page only.
    bg.put("bg.where", Integer.valueOf(2));
    util.setWaterMark(bg);
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      String[] images = pageImages(doc);
      assertEquals("", images[0] + images[1]);
      // Only the type and size are checked, since JPEG is lossy and pixel values can shift.
      assertTrue(images[2].startsWith("jpg 40x20"), images[2]);
    }
  }

  private File qpdf(byte[] pdf, String... args) throws Exception
  {
    File in = File.createTempFile("src", ".pdf", mDir);
    File out = File.createTempFile("qpdf", ".pdf", mDir);
    Files.write(in.toPath(), pdf);
    // --warning-exit-0 and --no-warn make warnings give exit code 0 without output, so the check
    // below fails only on errors.
    List<String> cmd = new ArrayList<>(List.of("qpdf", "--warning-exit-0", "--no-warn"));
    cmd.addAll(List.of(args));
    cmd.addAll(List.of(in.getPath(), out.getPath()));
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    return out;
  }

  @Test
  public void readsObjectStreamsAndXRefStreams() throws Exception
  {
    // compressed objects: numbered as they come
    File packed = qpdf(makePDF(), "--object-streams=generate");
    PDFParser parser = new PDFParser(packed.getPath());
    ContentsUtil util = new ContentsUtil(parser);
    Hashtable number = util.getFontTable("Helvetica");
    number.put("FontSize", Integer.valueOf(10));
    number.put("pageNumberStartPos", new String[] { "500", "40" });
    // With no total table, numbering starts at 1, so the return value is 1 + 3 pages = 4 and the
    // third page shows "3".
    assertEquals(4, util.addPageNumbers(number));
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      assertReadable(doc);
      assertTrue(pageTexts(doc)[2].contains("3"));
    }

    // encrypted with compressed objects: decrypting unpacks them
    File locked = qpdf(makePDF(), "--object-streams=generate", "--encrypt", "user", "owner", "256", "--");
    parser = new PDFParser(locked.getPath());
    assertTrue(new ContentsUtil(parser).decryptPDF("user", "owner"));
    try (PDDocument doc = Loader.loadPDF(write(parser, "")))
    {
      assertFalse(doc.isEncrypted());
      assertReadable(doc);
    }
  }

  @Test
  public void numbersAndMarksADecryptedClassicXRefDocument() throws Exception
  {
    // qpdf needs --allow-weak-crypto for 40-bit RC4, and disabling object streams gives a classic
    // cross-reference table.
    File locked = qpdf(makePDF(), "--allow-weak-crypto", "--object-streams=disable", "--encrypt", "u", "o", "40", "--");
    PDFParser parser = new PDFParser(locked.getPath());
    ContentsUtil util = new ContentsUtil(parser);
    assertTrue(util.decryptPDF("u", "o"));
    Hashtable number = util.getFontTable("Helvetica");
    number.put("FontSize", Integer.valueOf(10));
    number.put("pageNumberStartPos", new String[] { "500", "40" });
    Hashtable total = util.getFontTable("Helvetica");
    total.put("FontSize", Integer.valueOf(10));
    total.put("pageNumberStartPos", new String[] { "540", "40" });
    assertEquals(4, util.addPageNumbers(number, total));
    Hashtable bg = new Hashtable();
    bg.put("bg.text.value", "DRAFT");
    util.setWaterMark(bg);
    // The document is re-encrypted at level 3 with a new open password, after it was numbered and
    // marked.
    assertTrue(util.encryptPDF(security(3, "new")));
    try (PDDocument doc = Loader.loadPDF(write(parser, "new"), "new"))
    {
      String[] texts = pageTexts(doc);
      for (int i = 0; i < 3; i++)
        assertTrue(texts[i].contains(WORDS[i]) && texts[i].contains((1 + i) + " 3")
                   && texts[i].contains("DRAFT"), texts[i]);
    }
  }

  @Test
  public void keepsStreamDataThatEncryptsToAParenthesis() throws Exception
  {
    PDFParser parser = parse(makePDF());
    ContentsUtil util = new ContentsUtil(parser);
    // RC4 at level 0: data that the key stream turns into "(a)" and one more byte. The last
    // byte is printable, so the data is never all characters that trim() drops (such a stream
    // is left unencrypted), whatever the file ID and so the key.
    int objNo = FormUtil.getNextObjectNo(parser.getObjectNumbers()).intValue();
    PDFStandardSecurity rc4 = new PDFStandardSecurity("user", "owner",
      FPUtil.convertToByteArrayFromFileID(parser.getFileID()[0]), 2,
      PDFPermissions.get40BitPermissions(false, false, false, false), 40, true,
      PDFStandardSecurity.ALGORITHM_RC4);
    // RC4 XORs its key stream into the data, so encrypting four zero bytes as this object number
    // and generation 0 returns the key stream itself.
    byte[] data = rc4.encrypt(new byte[4], objNo, 0);
    for (int i = 0; i < 3; i++)
      data[i] ^= "(a)".charAt(i);
    data[3] = 'x';
    // ISO-8859-1 maps each byte to one char and back unchanged, so the string carries the exact
    // bytes.
    String plain = new String(data, StandardCharsets.ISO_8859_1);
    FormUtil.addNewObject("0 0 obj\r\n<< /Length 4 >>\r\nstream\r\n" + plain
                          + "\r\nendstream\r\nendobj\r\n", parser.getPDFObjectDictionary());
    assertTrue(util.setSecurity(security(0, "user")));
    try (PDDocument doc = Loader.loadPDF(write(parser, "user"), "user"))
    {
      // PDFBox decrypts the stream on load; its bytes must equal the data from before encryption.
      COSStream stream = (COSStream)doc.getDocument().getObjectFromPool(new COSObjectKey(objNo, 0)).getObject();
      try (java.io.InputStream in = stream.createInputStream())
      {
        assertEquals(plain, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
      }
    }
  }
}
