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
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import oracle.xdo.template.pdf.PDFParser;

import org.apache.pdfbox.Loader;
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
  private static final String[] WORDS = { "Alpha", "Bravo", "Charlie" };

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
      for (int i = 0; i < 60; i++)
        doc.getDocumentInformation().setCustomMetadataValue("K" + i, "value (" + i + ")");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      doc.save(out);
      return out.toByteArray();
    }
  }

  private static PDFParser parse(byte[] pdf) throws Exception
  {
    return new PDFParser(new ByteArrayInputStream(pdf));
  }

  /** Writes the document and checks its structure with qpdf. */
  private byte[] write(PDFParser parser, String password) throws Exception
  {
    File file = File.createTempFile("out", ".pdf", mDir);
    try (java.io.OutputStream out = Files.newOutputStream(file.toPath()))
    {
      parser.write(out);
    }
    Process p = new ProcessBuilder("qpdf", "--check", "--password=" + password, file.getPath())
      .redirectErrorStream(true).start();
    String report = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    // the q and Q streams that ContentsUtil adds end "stream" with a lone CR, which qpdf notes
    assertTrue(rc == 0 || rc == 3, report);
    assertFalse(report.replaceAll("WARNING: .*carriage return only", "").contains("WARNING"), report);
    return Files.readAllBytes(file.toPath());
  }

  private static String[] pageTexts(PDDocument doc) throws Exception
  {
    String[] texts = new String[doc.getNumberOfPages()];
    PDFTextStripper stripper = new PDFTextStripper();
    for (int i = 0; i < texts.length; i++)
    {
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
    int[] keyLengths = { 40, 128, 128, 256 };
    for (int level = 0; level < 4; level++)
    {
      for (boolean viaObjects : new boolean[] { false, true })
      {
        PDFParser parser = parse(plain);
        ContentsUtil util = new ContentsUtil(parser);
        Hashtable security = new Hashtable();
        security.put("pdf-security", "true");
        security.put("pdf-encryption-level", Integer.toString(level));
        security.put("pdf-open-password", "user");
        security.put("pdf-permissions-password", "owner");
        assertTrue(viaObjects ? util.encryptPDF(security) : util.setSecurity(security));
        byte[] encrypted = write(parser, "user");

        String what = "level " + level + (viaObjects ? " encryptPDF" : " setSecurity");
        try (PDDocument doc = Loader.loadPDF(encrypted, "user"))
        {
          assertTrue(doc.isEncrypted(), what);
          assertEquals(keyLengths[level], doc.getEncryption().getLength(), what);
          assertReadable(doc);
        }
        try (PDDocument doc = Loader.loadPDF(encrypted, "owner"))
        {
          assertTrue(doc.getCurrentAccessPermission().isOwnerPermission(), what);
        }
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(encrypted, "wrong"));

        assertFalse(new ContentsUtil(parse(encrypted)).decryptPDF("user", "wrong"), what);
        assertFalse(new ContentsUtil(parse(encrypted)).decryptPDF("wrong", "owner"), what);
        parser = parse(encrypted);
        assertTrue(new ContentsUtil(parser).decryptPDF("user", "owner"), what);
        try (PDDocument doc = Loader.loadPDF(write(parser, "")))
        {
          assertFalse(doc.isEncrypted(), what);
          assertReadable(doc);
        }
      }
    }
  }
}
