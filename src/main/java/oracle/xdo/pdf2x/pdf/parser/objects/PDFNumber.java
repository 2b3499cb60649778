/*
 * Keeps a number as the text to write and writes that text unchanged and unencrypted as the object
 * body.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A number, kept as the text that is written.
 */
public class PDFNumber extends PDFObject {
    /**
     * An unset number writes 0; setValue does no parsing.
     */
    private String mValue = "0";

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        write(out, mValue);
    }
}
