package oracle.xdo.pdf2x.pdf.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;

/**
 * The cross-reference section and trailer: a classic table, or a cross-reference stream when
 * the props ask for one (entries of objects in object streams need the stream).
 */
public class XRef {
    private static final String EOL = "\r\n";

    private PDFWriterProps mProps;
    private PDFDictionary  mTrailer = new PDFDictionary();
    // objNo -> {type (1 in use, 2 in an object stream), offset or stream no, gen or index}
    private TreeMap<Integer,long[]> mEntries = new TreeMap<Integer,long[]>();
    private long           mPosition = 0;

    public XRef(PDFWriterProps props) {
        mProps = props;
    }

    /**
     * type 'n': genOrIndex is the generation and offsetOrStmNo the offset; type 'o': they are
     * the index in the object stream and that stream's number.
     */
    public synchronized void addXrefEntry(int objNo, int genOrIndex, long offsetOrStmNo,
                                          char type) {
        mEntries.put(objNo, new long[] {(type == 'o') ? 2 : 1, offsetOrStmNo, genOrIndex});
    }

    public void put(String key, PDFObject value) {
        mTrailer.put(key, value);
    }

    public void put(String key, String value) {
        mTrailer.put(key, value);
    }

    /** The offset at which the section is written. */
    public void setPosition(long position) {
        mPosition = position;
    }

    public synchronized void outputObject(OutputStream out) throws IOException {
        int size = mEntries.isEmpty() ? 1 : mEntries.lastKey()+1;
        if (mProps.mUseXRefStream) {
            // The stream takes the next number and an entry of its own.
            mEntries.put(size, new long[] {1, mPosition, 0});
            size++;
            long max = mPosition;
            for (long[] e : mEntries.values())
                max = Math.max(max, Math.max(e[1], e[2]));
            int w = 1;
            while (w < 8 && (max >> (8*w)) != 0)
                w++;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (int i = 0; i < size; i++) {
                long[] e = mEntries.get(i);
                if (e == null)
                    e = new long[] {0, 0, (i == 0) ? 65535 : 0};
                data.write((int)e[0]);
                writeBytes(data, e[1], w);
                writeBytes(data, e[2], w);
            }
            mTrailer.put("/Type", "/XRef");
            mTrailer.put("/Size", String.valueOf(size));
            mTrailer.put("/W", "[1 "+w+" "+w+"]");
            mTrailer.put("/Filter", "/FlateDecode");
            PDFStream stm = new PDFStream(mTrailer, DeflateFilter.deflate(data.toByteArray()));
            stm.setObjectNo(size-1);
            stm.outputObject(out);
        } else {
            StringBuffer buf = new StringBuffer("xref"+EOL+"0 "+size+EOL);
            for (int i = 0; i < size; i++) {
                long[] e = mEntries.get(i);
                if (e == null)
                    buf.append(String.format("0000000000 %05d f%s", (i == 0) ? 65535 : 0, EOL));
                else
                    buf.append(String.format("%010d %05d n%s", e[1], e[2], EOL));
            }
            buf.append("trailer"+EOL);
            out.write(buf.toString().getBytes(StandardCharsets.ISO_8859_1));
            mTrailer.output(out);
        }
        out.write(("startxref"+EOL+mPosition+EOL+"%%EOF"+EOL).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void writeBytes(OutputStream out, long value, int width) throws IOException {
        for (int i = width-1; i >= 0; i--)
            out.write((int)(value >> (8*i)));
    }
}
