package oracle.xdo.generator.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * An indirect object of the generator. Subclasses print the object into its own buffer and
 * output writes it.
 */
public class PDFObject {
  /** The end of line written after each printed line. */
  public static final String EOL = "\r\n";

  protected int mObjNo = 0;
  protected int mGenNo = 0;
  protected PDFStandardSecurity mSecurity = null;

  private ByteArrayOutputStream mBuf = new ByteArrayOutputStream();

  /**
   * The security handler that encrypts this object's data; null writes it plain.
   */
  public void setSecurity(PDFStandardSecurity sec) {
    mSecurity = sec;
  }

  /** "objNo genNo ", the start of "n g obj" and "n g R". */
  public String getIDString() {
    return mObjNo + " " + mGenNo + " ";
  }

  /** Prints the text, one byte a char (ISO-8859-1). */
  protected void print(String s) {
    printB(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  protected void printL(String s) {
    print(s + EOL);
  }

  protected void printB(byte[] b) {
    mBuf.write(b, 0, b.length);
  }

  /** What is printed so far. */
  protected byte[] getBytes() {
    return mBuf.toByteArray();
  }

  /**
   * Writes what is printed and returns the number of bytes written.
   */
  public long output(OutputStream out) throws IOException {
    byte[] contents = getBytes();
    out.write(contents);
    return contents.length;
  }
}
