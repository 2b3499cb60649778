/*
 * Checks that the PDF generator's metadata and /Encrypt objects produce files PDFBox can open at
 * four encryption strengths. writePDF assembles a minimal one-page file by hand around the two
 * generated objects. It records each object's byte offset so the xref table points at it, and puts
 * the same file ID in the trailer that the security handler was built from. The test opens each
 * file with the user password, compares revision and key length, and reads back the decrypted XMP.
 * It then expects a wrong password to be refused.
 */
package oracle.xdo.generator.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import oracle.xdo.common.security.PDFStandardSecurity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.junit.jupiter.api.Test;

public class PDFEncryptTest
{
  /**
   * 32 hex digits, parsed into 16 bytes for the security handler and written as text into the
   * trailer /ID and the XMP identifier; both must carry the same value, since the file key of the
   * older revisions is derived from the trailer ID.
   */
  private static final String ID = "0123456789abcdef0123456789abcdef";

  private static void print(ByteArrayOutputStream out, String s)
  {
    // ISO-8859-1 turns each char into exactly one byte, so out.size() stays equal to the byte
    // offset where the next object starts.
    out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  /**
   * A one-page PDF whose metadata stream (4) and /Encrypt dictionary (5) the generator objects
   * write.
   */
  private static byte[] writePDF(PDFStandardSecurity sec, int level) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Indexed by object number; slot 0 stays unused because xref entry 0 is the free-list head,
    // written as a literal below.
    long[] offsets = new long[6];
    print(out, "%PDF-1.7\n");
    offsets[1] = out.size();
    print(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R /Metadata 4 0 R >>\nendobj\n");
    offsets[2] = out.size();
    print(out, "2 0 obj\n<< /Type /Pages /Kids [3 0 R] /Count 1 >>\nendobj\n");
    offsets[3] = out.size();
    print(out, "3 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>\nendobj\n");
    offsets[4] = out.size();
    PDFInfo info = new PDFInfo();
    info.setTitle("Quarterly report");
    info.setProducer("PDFEncryptTest");
    PDFMetadata meta = new PDFMetadata(4, 0);
    meta.setSecurity(sec);
    meta.setInfo(info);
    meta.setIdentifier(new String[] {ID});
    meta.output(out);
    offsets[5] = out.size();
    new PDFEncrypt(5, 0, sec, level).output(out);
    long xref = out.size();
    // Each xref entry must be exactly 20 bytes: a ten-digit offset, a five-digit generation, the
    // type letter and a two-byte end of line, hence the CRLF.
    print(out, "xref\n0 6\n0000000000 65535 f\r\n");
    for (int i = 1; i < 6; i++)
      print(out, String.format("%010d 00000 n\r\n", offsets[i]));
    print(out, "trailer\n<< /Size 6 /Root 1 0 R /Encrypt 5 0 R /ID [<" + ID + "><" + ID + ">] >>\n"
          + "startxref\n" + xref + "\n%%EOF\n");
    return out.toByteArray();
  }

  @Test
  public void writesEncryptDictionaryAndMetadataForEveryLevel() throws Exception
  {
    // level: revision, key length in bits, algorithm
    int[][] levels = { {2, 40, 0}, {3, 128, 0}, {4, 128, 1}, {6, 256, 1} };
    for (int level = 0; level < levels.length; level++)
    {
      int[] l = levels[level];
      PDFStandardSecurity sec = new PDFStandardSecurity("user", "owner",
        HexFormat.of().parseHex(ID), l[0], -4, l[1], true, l[2]);
      // The row index doubles as the level passed to PDFEncrypt, so the rows must stay in this
      // order.
      byte[] pdf = writePDF(sec, level);
      try (PDDocument doc = Loader.loadPDF(pdf, "user"))
      {
        PDEncryption enc = doc.getEncryption();
        assertEquals(l[0], enc.getRevision());
        assertEquals(l[1], enc.getLength());
        String xmp = new String(doc.getDocumentCatalog().getMetadata().toByteArray(),
                                StandardCharsets.UTF_8);
        assertTrue(xmp.contains("<dc:title>") && xmp.contains(">Quarterly report</rdf:li>"), xmp);
        assertTrue(xmp.contains("<pdf:Producer>PDFEncryptTest</pdf:Producer>"), xmp);
        assertTrue(xmp.contains("<rdf:li>" + ID + "</rdf:li>"), xmp);
      }
      // close() sits inside the lambda so the document is released should the load succeed and the
      // assertion fail.
      assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(pdf, "wrong").close());
    }
  }
}
