package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A PDF object that the writer outputs. Subclasses write their body in write(); strings and
 * streams in it are encrypted with the numbers of the indirect object that holds them.
 */
public class PDFObject {
    private static final String EOL = "\r\n";

    protected int mObjNo = 0;
    protected int mGenNo = 0;

    public int getObjectNo() {
        return mObjNo;
    }

    public void setObjectNo(int objNo) {
        mObjNo = objNo;
    }

    public int getGenerationNo() {
        return mGenNo;
    }

    public void setGenerationNo(int genNo) {
        mGenNo = genNo;
    }

    /**
     * Writes the body of the object. sec is null when nothing is to be encrypted.
     */
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
    }

    protected static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Writes "n g obj", the body and "endobj"; returns the number of bytes written.
     */
    public long outputObject(OutputStream out, PDFStandardSecurity sec) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        write(buf, mObjNo+" "+mGenNo+" obj"+EOL);
        write(buf, sec, mObjNo, mGenNo);
        write(buf, EOL+"endobj"+EOL);
        buf.writeTo(out);
        return buf.size();
    }

    public long outputObject(OutputStream out) throws IOException {
        return outputObject(out, null);
    }

    /**
     * Writes the body alone, ended by an end of line, as it stands in an object stream; returns
     * the number of bytes written.
     */
    public long output(OutputStream out) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        write(buf, null, mObjNo, mGenNo);
        write(buf, EOL);
        buf.writeTo(out);
        return buf.size();
    }
}
