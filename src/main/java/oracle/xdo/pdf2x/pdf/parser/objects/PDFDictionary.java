package oracle.xdo.pdf2x.pdf.parser.objects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * A dictionary. Keys are names with their slash ("/Type"); a value is a PDFObject or a plain
 * token ("/Catalog", "3", "[0 0 612 792]") written as it is given.
 */
public class PDFDictionary extends PDFObject {
    private LinkedHashMap<String,Object> mEntries;

    public PDFDictionary() {
        this(null);
    }

    /**
     * @param entries the entries to start with, in their order; null starts empty
     */
    public PDFDictionary(LinkedHashMap<String,Object> entries) {
        mEntries = (entries != null) ? entries : new LinkedHashMap<String,Object>();
    }

    public void put(String key, String value) {
        mEntries.put(key, value);
    }

    public void put(String key, PDFObject value) {
        mEntries.put(key, value);
    }

    /**
     * The value when it is a PDFObject; null when it is missing or a plain token. References
     * are returned as they are: this writer model has no document to resolve them in.
     */
    public PDFObject get(String key, boolean resolve) {
        Object value = mEntries.get(key);
        return (value instanceof PDFObject) ? (PDFObject)value : null;
    }

    @Override
    protected void write(OutputStream out, PDFStandardSecurity sec, int objNo, int genNo)
        throws IOException {
        write(out, "<<");
        for (Map.Entry<String,Object> e : mEntries.entrySet()) {
            write(out, e.getKey()+" ");
            if (e.getValue() instanceof PDFObject) {
                ((PDFObject)e.getValue()).write(out, sec, objNo, genNo);
            } else {
                write(out, (String)e.getValue());
            }
            write(out, "\r\n");
        }
        write(out, ">>");
    }
}
