package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A literal string, kept as written with its parentheses and escapes, one char a byte.
 */
public class PDFString extends PDFObject {
    private String mValue;

    public PDFString(String value) {
        mValue = value;
    }

    /**
     * Encrypted, the string is unescaped, encrypted and written in hex.
     */
    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        if (sec == null) {
            write(out, mValue);
            return;
        }
        byte[] body = mValue.substring(1, mValue.length()-1).getBytes(StandardCharsets.ISO_8859_1);
        byte[] enc = sec.encrypt(oracle.xdo.common.pdf.PDFString.unescape(body), objNo, genNo);
        write(out, "<"+oracle.xdo.common.pdf.PDFString.dump(enc)+">");
    }
}
