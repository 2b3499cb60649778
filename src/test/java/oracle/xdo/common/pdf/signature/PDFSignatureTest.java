/*
 * Signs generated one-page PDFs with PDFSignature and checks each result as a reader would. PDFBox
 * reopens the file and the JDK's RSA cipher confirms that the embedded signature covers the signed
 * bytes. Each test makes a key store by running keytool and writes an input PDF into the temporary
 * directory. It then calls init, addSignatureField, sign and cleanup in that order. Variants cover
 * file and stream input, signing in place with a configured font, encryption before signing, and
 * inputs that init refuses.
 */
package oracle.xdo.common.pdf.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Vector;

import javax.crypto.Cipher;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PDFSignatureTest
{
  /**
   * Page text checked after signing to show that the content was kept.
   */
  private static final String TEXT = "Hello signed world";
  /** from Debian's fonts-dejavu-core */
  private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

  /**
   * A fresh folder per test, so the fixed names in.pdf and out.pdf never collide between tests.
   */
  @TempDir
  File mDir;

  /** A PKCS#12 file made by keytool for CN=Test Signer, valid from the start date. */
  private String keyStore(String startDate) throws Exception
  {
    // Non-word characters are stripped from the start date, so "-1d" and "+10d" give the separate
    // files signer1d.p12 and signer10d.p12.
    File p12 = new File(mDir, "signer" + startDate.replaceAll("\\W", "") + ".p12");
    // keytool's -startdate is relative to now, so "-1d" gives a certificate valid since yesterday
    // for 30 days.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
      "-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Test Signer, O=Example",
      "-validity", "30", "-startdate", startDate, "-storetype", "PKCS12", "-keystore", p12.getPath(),
      "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
    // The output is drained before waitFor so keytool cannot block on a full pipe; a non-zero exit
    // fails the test.
    p.getInputStream().readAllBytes();
    assertEquals(0, p.waitFor());
    return p12.getPath();
  }

  /** A page of text, with an unsigned signature field "Existing" made by PDFBox when asked. */
  private File makePDF(boolean withField) throws Exception
  {
    // Always the same name, so a second call in one test overwrites the first file.
    File pdf = new File(mDir, "in.pdf");
    try (PDDocument doc = new PDDocument())
    {
      PDPage page = new PDPage();
      doc.addPage(page);
      try (PDPageContentStream cs = new PDPageContentStream(doc, page))
      {
        cs.beginText();
        cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
        cs.newLineAtOffset(72, 700);
        cs.showText(TEXT);
        cs.endText();
      }
      doc.getDocumentInformation().setTitle("Contract");
      if (withField)
      {
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        PDSignatureField field = new PDSignatureField(form);
        field.setPartialName("Existing");
        // The new field's single widget is given a rectangle and page and added to the page's
        // annotations, so the field is placed on the page.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(100, 300, 200, 60));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
      }
      doc.save(pdf);
    }
    return pdf;
  }

  /**
   * Checks the signature as a reader would: the byte range is the whole
   * file but the /Contents string, and the RSA signature in it, opened
   * with the key of the certificate in /Cert, holds the digest of that
   * range. Also that the page text is still there.
   */
  private static PDSignature verify(PDDocument doc, byte[] file) throws Exception
  {
    // Text extraction runs first, so a damaged content stream fails before any signature check.
    assertEquals(TEXT, new PDFTextStripper().getText(doc).trim());
    PDSignature sig = doc.getSignatureDictionaries().get(0);
    assertEquals("adbe.x509.rsa_sha1", sig.getSubFilter());
    // ByteRange holds offset and length pairs. The first span starts at 0, the gap starts at '<'
    // and ends just after '>', and the second span runs to the end of the file.
    int[] range = sig.getByteRange();
    assertEquals(0, range[0]);
    assertEquals('<', file[range[1]]);
    assertEquals('>', file[range[2] - 1]);
    assertEquals(file.length, range[2] + range[3]);

    // /Cert may be a single string or an array of strings; for an array the first element is
    // taken.
    COSBase cert = sig.getCOSObject().getDictionaryObject(COSName.getPDFName("Cert"));
    if (cert instanceof COSArray)
      cert = ((COSArray)cert).get(0);
    X509Certificate x509 = (X509Certificate)CertificateFactory.getInstance("X.509")
      .generateCertificate(new ByteArrayInputStream(((COSString)cert).getBytes()));
    assertEquals("CN=Test Signer,O=Example", x509.getSubjectX500Principal().getName());
    // For this subfilter /Contents is a DER OCTET STRING wrapping the raw RSA signature block,
    // which is unwrapped here before decryption.
    byte[] value = ((ASN1OctetString)new ASN1InputStream(sig.getContents(file)).readObject()).getOctets();
    Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    rsa.init(Cipher.DECRYPT_MODE, x509.getPublicKey());
    DigestInfo digest = DigestInfo.getInstance(rsa.doFinal(value));
    // The digest algorithm comes from the decrypted DigestInfo rather than being assumed from the
    // subfilter name.
    MessageDigest md = MessageDigest.getInstance(digest.getAlgorithmId().getAlgorithm().getId());
    assertArrayEquals(digest.getDigest(), md.digest(sig.getSignedContent(file)));
    return sig;
  }

  @Test
  public void signsANewFieldByAnIncrementalUpdate() throws Exception
  {
    File in = makePDF(false);
    byte[] original = Files.readAllBytes(in.toPath());
    File out = new File(mDir, "out.pdf");
    // File-to-file form: the input is left as it is and the signed result goes to out.
    PDFSignature signature = new PDFSignature(in.getPath(), out.getPath());
    signature.init("secret", keyStore("-1d"));
    assertTrue(signature.addSignatureField(0, new float[] { 72, 72, 272, 122 }, "Sig1"));
    assertTrue(signature.sign("Sig1", "Approval", "Head office"));
    signature.cleanup();

    byte[] signed = Files.readAllBytes(out.toPath());
    // The signed file must begin with every byte of the original, as an incremental update only
    // appends.
    assertArrayEquals(original, Arrays.copyOf(signed, original.length));
    try (PDDocument doc = Loader.loadPDF(signed))
    {
      PDSignature sig = verify(doc, signed);
      // The signer name matches the certificate's CN.
      assertEquals("Test Signer", sig.getName());
      assertEquals("Approval", sig.getReason());
      assertEquals("Head office", sig.getLocation());
      PDSignatureField field = (PDSignatureField)doc.getDocumentCatalog().getAcroForm().getField("Sig1");
      assertEquals(sig.getCOSObject(), field.getSignature().getCOSObject());
      // 3 sets both SigFlags bits of the PDF standard: signatures exist (1) and append only (2).
      assertEquals(3, doc.getDocumentCatalog().getAcroForm().getCOSObject().getInt(COSName.SIG_FLAGS));
      // The rectangle is stored exactly as passed: lower-left x and y, then upper-right x and y.
      assertArrayEquals(new float[] { 72, 72, 272, 122 }, field.getWidgets().get(0).getRectangle().getCOSArray().toFloatArray());
      // The new field must also receive an appearance stream.
      assertTrue(field.getWidgets().get(0).getAppearance().getNormalAppearance().getAppearanceStream() != null);
    }
  }

  @Test
  public void signsADocumentGivenAsAStream() throws Exception
  {
    File tmp = new File(mDir, "tmp");
    tmp.mkdir();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PDFSignature signature = new PDFSignature(new FileInputStream(makePDF(false)), out);
    // Any work files go to this private folder, which the last assertion requires to be empty
    // again after cleanup.
    signature.setConfig("system-temp-dir", tmp.getPath());
    signature.init("secret", keyStore("-1d"));
    assertTrue(signature.addSignatureField(0, new float[] { 72, 72, 272, 122 }, "Sig1"));
    assertTrue(signature.sign("Sig1", "Approval", "Head office"));
    signature.cleanup();

    byte[] signed = out.toByteArray();
    try (PDDocument doc = Loader.loadPDF(signed))
    {
      assertEquals("Approval", verify(doc, signed).getReason());
    }
    assertEquals(0, tmp.list().length);
  }

  /**
   * An existing field, chosen as the first unsigned one, with non-Latin-1
   * reason and location, drawn in the detailed style in the TrueType font
   * that the default configuration names, embedded as a subset; a new
   * field at a location stays unsigned.
   */
  @Test
  public void signsAnExistingFieldInTheConfiguredFont() throws Exception
  {
    // A minimal configuration that chooses the detailed display style and maps the default font
    // family to the TrueType file.
    File config = new File(mDir, "xdo.cfg");
    Files.writeString(config.toPath(), "<config version=\"1.0.0\" xmlns=\"http://xmlns.oracle.com/oxp/config/\">"
      + "<properties><property name=\"pdf-signature-display-style\">detailed</property></properties>"
      + "<fonts><font family=\"default\" style=\"normal\" weight=\"normal\">"
      + "<truetype path=\"" + DEJAVU + "\"/></font></fonts></config>");
    File in = makePDF(true);
    String reason = "Genehmigt \u2013 \u0141\u00f3d\u017a";
    // The configuration is named by this system property, which is cleared in finally so later
    // tests see the default again.
    System.setProperty("xdo.config", config.getPath());
    try
    {
      // With only an input path the file is signed in place, which is why the signed bytes are
      // read back from in.
      PDFSignature signature = new PDFSignature(in.getPath());
      signature.init("secret", keyStore("-1d"));
      // A new 150 by 40 point field placed by the lower-right constant.
      assertTrue(signature.addSignatureField(0, PDFSignature.PDF_SIGNFIELD_LOWER_RIGHT, "Corner", 150, 40));
      // Existing was added to the form by makePDF, before Corner, so the empty name lands on it.
      assertTrue(signature.sign("", reason, "\u6771\u4eac"));
      signature.cleanup();
    }
    finally
    {
      System.clearProperty("xdo.config");
    }

    byte[] signed = Files.readAllBytes(in.toPath());
    try (PDDocument doc = Loader.loadPDF(signed))
    {
      PDSignature sig = verify(doc, signed);
      // a text string beyond Latin-1 is FE FF and UTF-16BE
      assertArrayEquals(("\uFEFF" + reason).getBytes(StandardCharsets.UTF_16BE),
                        ((COSString)sig.getCOSObject().getDictionaryObject(COSName.REASON)).getBytes());
      assertEquals("\u6771\u4eac", sig.getLocation());
      PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
      PDSignatureField existing = (PDSignatureField)form.getField("Existing");
      assertEquals(sig.getCOSObject(), existing.getSignature().getCOSObject());
      PDSignatureField corner = (PDSignatureField)form.getField("Corner");
      assertEquals(null, corner.getSignature());
      // On PDPage's default 612 by 792 point page, x runs from 612 - 36 - 150 = 426 to 576 and y
      // from 36 to 36 + 40 = 76.
      assertArrayEquals(new float[] { 426, 36, 576, 76 },
                        corner.getWidgets().get(0).getRectangle().getCOSArray().toFloatArray());

      PDAppearanceStream appearance = existing.getWidgets().get(0).getAppearance().getNormalAppearance().getAppearanceStream();
      // F1 is the resource name under which the appearance stream uses the font.
      PDType0Font font = (PDType0Font)appearance.getResources().getFont(COSName.getPDFName("F1"));
      assertTrue(font.isEmbedded());
      PDCIDFontType2 cidFont = assertInstanceOf(PDCIDFontType2.class, font.getDescendantFont());
      // ISO-8859-1 maps each byte to one char, so the hex glyph codes in the content stream can be
      // searched as text.
      String content = new String(appearance.getContents().readAllBytes(), "iso-8859-1");
      // the code is the glyph id in the configured font, mapped to the glyph in the subset
      int gid;
      try (TrueTypeFont ttf = new TTFParser().parse(new RandomAccessReadBufferedFile(DEJAVU)))
      {
        // U+0141 is one of the reason's characters outside Latin-1, looked up in the full font
        // file.
        gid = ttf.getUnicodeCmapLookup().getGlyphId(0x141);
      }
      // The code appears as four lowercase hex digits, a two-byte code inside a hex string.
      assertTrue(content.contains(String.format("%04x", gid)), content);
      // The font's code-to-GID map must lead to the same glyph that the subset's own cmap gives
      // for U+0141.
      assertEquals(cidFont.getTrueTypeFont().getUnicodeCmapLookup().getGlyphId(0x141), cidFont.codeToGID(gid));
      // A non-zero width shows that the glyph's outline was kept in the subset.
      assertTrue(cidFont.getPath(gid).getBounds2D().getWidth() > 0);
    }
  }

  @Test
  public void encryptsBeforeSigning() throws Exception
  {
    File in = makePDF(false);
    File out = new File(mDir, "out.pdf");
    PDFSignature signature = new PDFSignature(in.getPath(), out.getPath());
    // With pdf-security on, the open and permissions passwords become the user and owner passwords
    // of the encryption.
    signature.setConfig("pdf-security", "true");
    signature.setConfig("pdf-open-password", "user");
    signature.setConfig("pdf-permissions-password", "owner");
    signature.init("secret", keyStore("-1d"));
    assertTrue(signature.addSignatureField(0, new float[] { 72, 72, 272, 122 }, "Sig1"));
    assertTrue(signature.sign("Sig1", "Approval", "Head office"));
    signature.cleanup();

    byte[] signed = Files.readAllBytes(out.toPath());
    // Without a password the file cannot be opened, so it really is encrypted.
    assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(signed).close());
    try (PDDocument doc = Loader.loadPDF(signed, "user"))
    {
      assertTrue(doc.isEncrypted());
      // The byte-range digest is computed over the encrypted file bytes, so the signature was made
      // after encryption.
      PDSignature sig = verify(doc, signed);
      assertEquals("Approval", sig.getReason());
    }
    // An external PDF checker must accept the file using the user password; its report becomes the
    // failure message.
    Process qpdf = new ProcessBuilder("qpdf", "--check", "--password=user", out.getPath())
      .redirectErrorStream(true).start();
    String report = new String(qpdf.getInputStream().readAllBytes());
    assertEquals(0, qpdf.waitFor(), report);
  }

  /**
   * A wrong PKCS#12 password, or a missing input PDF with either init,
   * makes init throw IOException; a certificate not valid yet is refused
   * by init.
   */
  @Test
  public void refusesToSignWithABadKeyStore() throws Exception
  {
    File in = makePDF(false);
    File out = new File(mDir, "out.pdf");
    String p12 = keyStore("-1d");
    PDFSignature signature = new PDFSignature(in.getPath(), out.getPath());
    // A wrong key store password fails in init, and nothing is written to out.
    assertThrows(IOException.class, () -> signature.init("wrong", p12));
    assertFalse(out.exists());

    String none = new File(mDir, "none.pdf").getPath();
    // Both init forms, by key store path and by key and chain, fail on an input PDF that does not
    // exist.
    assertThrows(IOException.class, () -> new PDFSignature(none, out.getPath()).init("secret", p12));
    KeyStore keys = KeyStore.getInstance("PKCS12");
    keys.load(new FileInputStream(p12), "secret".toCharArray());
    PrivateKey key = (PrivateKey)keys.getKey("signer", "secret".toCharArray());
    // The chain is passed as a raw Vector in key store order.
    Vector chain = new Vector(Arrays.asList(keys.getCertificateChain("signer")));
    assertThrows(IOException.class, () -> new PDFSignature(none, out.getPath()).init(key, chain));

    PDFSignature early = new PDFSignature(in.getPath(), out.getPath());
    // "+10d" gives a certificate whose validity begins ten days from now, so init rejects it as
    // not yet valid.
    assertThrows(CertificateNotYetValidException.class, () -> early.init("secret", keyStore("+10d")));
  }
}
