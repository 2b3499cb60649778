/*
 * Writes a reference "n g R" to another indirect object, using the numbers given at construction,
 * not its own; PDFStream keeps a /Length of this type in place.
 */
package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A reference "n g R" to an indirect object.
 */
public class PDFRef extends PDFObject {
    private int mRefObjNo;
    private int mRefGenNo;

    public PDFRef(int objNo, int genNo) {
        mRefObjNo = objNo;
        mRefGenNo = genNo;
    }

    public int getRefObjectNo() {
        return mRefObjNo;
    }

    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        // new PDFRef(5, 0) writes "5 0 R", never encrypted.
        write(out, mRefObjNo+" "+mRefGenNo+" R");
    }
}
