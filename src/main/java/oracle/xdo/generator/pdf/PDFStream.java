package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.filter.DeflateFilter;

/**
 * A stream object: the data appended is written between "stream" and "endstream", Flate
 * compressed unless doCompress(false) is called, then encrypted when a security handler is set.
 */
public class PDFStream extends PDFObject {
  private ByteArrayOutputStream mData;
  private boolean mCompress = true;
  private String mAdditionalEntries = "";

  /**
   * @param size the initial size of the data buffer; 0 takes the default
   */
  public PDFStream(int objNo, int genNo, int size) {
    mObjNo = objNo;
    mGenNo = genNo;
    mData = (size > 0) ? new ByteArrayOutputStream(size) : new ByteArrayOutputStream();
  }

  public void doCompress(boolean compress) {
    mCompress = compress;
  }

  /** Entries written into the stream dictionary after /Length and /Filter. */
  public void setAdditionalEntries(String entries) {
    mAdditionalEntries = entries;
  }

  public void append(byte[] data) {
    mData.write(data, 0, data.length);
  }

  /**
   * /Length is the size of the data as written, after compression and encryption.
   */
  public long output(OutputStream out) throws IOException {
    byte[] data = mData.toByteArray();
    String filter = "";
    if (mCompress) {
      data = DeflateFilter.deflate(data);
      filter = " /Filter /FlateDecode";
    }
    if (mSecurity != null) {
      data = mSecurity.encrypt(data, mObjNo, mGenNo);
    }
    printL(getIDString() + "obj");
    printL("<< /Length " + data.length + filter + " " + mAdditionalEntries + " >>");
    printL("stream");
    printB(data);
    print(EOL);
    printL("endstream");
    printL("endobj");
    return super.output(out);
  }
}
