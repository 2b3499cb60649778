package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A stream: its dictionary and its data, already encoded by the filters the dictionary names.
 */
public class PDFStream extends PDFObject {
    private PDFDictionary mDict;
    private byte[]        mData;
    private int           mLength = 0;

    public PDFStream(PDFDictionary dict, byte[] data) {
        mDict = dict;
        mData = data;
    }

    public PDFObject get(String key, boolean resolve) {
        return mDict.get(key, resolve);
    }

    /**
     * The number of data bytes last written, after encryption.
     */
    public int getLength() {
        return mLength;
    }

    /**
     * A direct /Length is set to the number of bytes written; an indirect one stays, and the
     * writer fills its object from getLength().
     */
    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        byte[] data = (sec != null) ? sec.encrypt(mData, objNo, genNo) : mData;
        mLength = data.length;
        if (!(mDict.get("/Length", false) instanceof PDFRef)) {
            mDict.put("/Length", String.valueOf(mLength));
        }
        mDict.write(out, sec, objNo, genNo);
        write(out, "\r\nstream\r\n");
        out.write(data);
        write(out, "\r\nendstream");
    }
}
