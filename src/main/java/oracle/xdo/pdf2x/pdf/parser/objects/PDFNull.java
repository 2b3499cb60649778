/*
 * Writes the keyword null as the object's body, ignoring the security handler and numbers, since
 * nothing in it is encrypted.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * The null object.
 */
public class PDFNull extends PDFObject {
    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        write(out, "null");
    }
}
