/*
 * Round-trips PDFWriter output through two independent readers. writeAndCheck configures the
 * writer through PDFWriterProps and, when a revision is given, installs a standard security
 * handler. It adds the page tree, a content stream whose indirect /Length object follows it, and a
 * font, then sets root and info and closes the writer. qpdf --check must exit 0 without warnings,
 * and PDFBox must find one page, the decoded title and the page text. The second test pins how
 * PDFWriterProps corrects settings that the PDF version or the other settings cannot support.
 */
package oracle.xdo.pdf2x.pdf.writer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.Properties;

import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

public class PDFWriterTest
{
    private static final String ID = "0123456789abcdef0123456789abcdef";

    /**
     * Builds a dictionary numbered objNo from alternating key and value strings, so "[3 0 R]" goes
     * in as raw text; entries needs an even length, or entries[i+1] runs past the end.
     */
    private static PDFDictionary dict(int objNo, String... entries)
    {
        PDFDictionary d = new PDFDictionary();
        d.setObjectNo(objNo);
        for (int i = 0; i < entries.length; i += 2)
            d.put(entries[i], entries[i+1]);
        return d;
    }

    /**
     * Writes a one-page document (the content stream's /Length in object 5, queued after it)
     * and checks it with qpdf and PDFBox, opened with the user password when revision > 0.
     */
    private static void writeAndCheck(String name, boolean objStreams, int revision,
                                      int keyLen) throws Exception
    {
        PDFWriterProps props = new PDFWriterProps();
        // Revision 6 always gets an xref stream here, and object streams also need one, as the
        // props test below shows.
        props.setProperty("pdf-use-xref-stream", String.valueOf(objStreams || revision == 6));
        props.setProperty("pdf-use-object-stream", String.valueOf(objStreams));
        // At most two objects per object stream, so the split of the eligible objects across
        // several streams is exercised.
        props.setProperty("pdf-max-objects-in-stream", "2");
        // The same ID reaches the security handler as bytes below, so the trailer ID and the key
        // derivation agree.
        props.setProperty("pdf-fileid", ID);
        File file = new File("target/pdfwriter-test/" + name + ".pdf");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file))
        {
            PDFWriter w = new PDFWriter(os, props);
            // Revisions 4 and up use AES, lower ones RC4; "user" is the password qpdf and PDFBox
            // open the file with below.
            if (revision > 0)
                w.setSecurity(new PDFStandardSecurity("user", "owner", HexFormat.of().parseHex(ID),
                    revision, -4, keyLen, true, (revision >= 4) ? PDFStandardSecurity.ALGORITHM_AES
                                                         : PDFStandardSecurity.ALGORITHM_RC4));
            PDFDictionary page = dict(3, "/Type", "/Page", "/MediaBox", "[0 0 200 200]",
                                      "/Resources", "<< /Font << /F1 7 0 R >> >>");
            page.put("/Parent", new PDFRef(2, 0));
            page.put("/Contents", new PDFRef(4, 0));
            PDFDictionary sd = new PDFDictionary();
            // Object 5 is a PDFNumber with no value set here, so the checks below pass only if the
            // written object 5 holds the real stream length.
            sd.put("/Length", new PDFRef(5, 0));
            PDFStream contents = new PDFStream(sd,
                "BT /F1 12 Tf 20 100 Td (Hello writer) Tj ET".getBytes(StandardCharsets.ISO_8859_1));
            contents.setObjectNo(4);
            PDFNumber length = new PDFNumber();
            length.setObjectNo(5);
            PDFDictionary info = dict(6);
            // The literal keeps its backslash escapes; the PDFBox check expects them decoded to
            // plain parentheses.
            info.put("/Title", new PDFString("(A \\(short\\) title)"));
            PDFDictionary root = dict(1, "/Type", "/Catalog");
            root.put("/Pages", new PDFRef(2, 0));

            // Objects are added out of number order; root and info are set afterwards, and close()
            // finishes the file.
            w.addObject(dict(2, "/Type", "/Pages", "/Kids", "[3 0 R]", "/Count", "1"));
            w.addObject(page);
            w.addObject(contents);
            w.addObject(length);
            w.addObject(dict(7, "/Type", "/Font", "/Subtype", "/Type1", "/BaseFont", "/Helvetica"));
            w.setRoot(root);
            w.setInfo(info);
            w.close();
            // Writer problems are collected in a list rather than thrown, so it must be empty; its
            // text becomes the failure message.
            assertTrue(w.getErrors().isEmpty(), w.getErrors().toString());
        }

        // Needs qpdf on the PATH; merging stderr into stdout lets one read capture both the result
        // and any warnings.
        Process p = new ProcessBuilder("qpdf", "--password=user", "--check", file.getPath())
            .redirectErrorStream(true).start();
        String check = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), check);
        assertFalse(check.contains("WARNING"), check);

        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(file.toPath()), "user"))
        {
            // The plain file is opened with the same password argument, and there isEncrypted must
            // be false.
            assertEquals(revision > 0, doc.isEncrypted());
            assertEquals(1, doc.getNumberOfPages());
            assertEquals("A (short) title", doc.getDocumentInformation().getTitle());
            assertEquals("Hello writer", new PDFTextStripper().getText(doc).trim());
        }
    }

    @Test
    public void writesDocumentsInEveryForm() throws Exception
    {
        // Covers plain, RC4 at 40 and 128 bits, AES-128 inside object streams and AES-256 with an
        // xref stream; files stay under target/pdfwriter-test for inspection.
        writeAndCheck("plain", false, 0, 0);
        writeAndCheck("rc4-40", false, 2, 40);
        writeAndCheck("objstm-aes128", true, 4, 128);
        writeAndCheck("objstm-rc4-128", true, 3, 128);
        writeAndCheck("xrefstm-aes256", false, 6, 256);
    }

    @Test
    public void propsRefuseStreamsTheVersionCannotHold()
    {
        PDFWriterProps props = new PDFWriterProps();
        // Object streams set before xref streams are refused, and setting them again afterwards
        // takes effect, so the order of setProperty calls matters.
        props.setProperty("pdf-use-object-stream", "true");
        assertFalse(props.mUseObjectStream);         // needs the xref stream first
        props.setProperty("pdf-use-xref-stream", "true");
        props.setProperty("pdf-use-object-stream", "true");
        // A version too low for the streams is raised to 1.7 rather than the streams being
        // dropped.
        props.setProperty("pdf-version", "1.4");
        assertTrue(props.mUseObjectStream);
        assertEquals(1.7f, props.mPDFVersion);        // streams need 1.5
        // A value that is not a number leaves mMaxObjsInStm at 200.
        props.setProperty("pdf-max-objects-in-stream", "many");
        assertEquals(200, props.mMaxObjsInStm);

        Properties p = new Properties();
        // getProperties copies the settings back out, and an unset file ID is left out rather than
        // written as an empty value.
        props.getProperties(p);                       // no file ID set
        assertNull(p.getProperty("pdf-fileid"));
        assertEquals("true", p.getProperty("pdf-use-object-stream"));
    }
}
