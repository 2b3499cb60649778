/*
 * Holds the body of one PDF stream object, the bytes between the "stream" keyword and "endstream",
 * either as a byte[] or as a String whose characters stand one-for-one for ISO-8859-1 bytes. The
 * constructors locate that body in a serialized object and copy it out. deflate, inflate and
 * appendData then rewrite it in place and keep mLength and the mIsDeflated flag in step with it.
 * The encrypt and decrypt overloads write the transformed body between the stream keywords to a
 * file or an output stream and report how many bytes they wrote.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.filter.InflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.VersionUtil;

/**
 * This class is for organizing the raw stream data.
 * This contains the actual stream contents, either as a byte array or as a String.
 */
public class PDFStream  {

    /**
     * Offset in the constructor's input of the first content byte, just past "stream" and its line
     * ending; -1 until found, and clone leaves it -1.
     */
    private int mStreamStartIndex = -1;
    /**
     * Either a byte[] or a String; deflate and inflate always leave a byte[], while appendData
     * leaves whatever its last step returns.
     */
    private Object  mStreamContent = null;
    /**
     * Size of the content; a constructor argument of -1 means find it by scanning for "endstream".
     */
    private int mLength = -1;
    /**
     * True when the content is compressed; deflate, inflate and appendData consult it before
     * transforming, so it must match the actual bytes.
     */
    private boolean mIsDeflated = false;

    /**
     * Used only by clone, which fills the fields directly instead of parsing.
     */
    private PDFStream() {}

    public PDFStream(byte[] pdfObject, int length) throws Throwable {
        this(pdfObject, length, false);
    }

    /**
     * With length -1, for "<</L 3>>stream\r\nABC\r\nendstream": "stream" is at 8, so the start
     * becomes 14 and then 16 past "\r\n". "endstream" is at 21 and backs off the "\r\n" to 19,
     * giving length 19-16=3, "ABC". The byte after "stream" is read unchecked, so input must not
     * end right at the keyword.
     */
    public PDFStream(byte[] pdfObject, int length, boolean isDeflated) throws Throwable {
        this.mIsDeflated = isDeflated;
        this.mLength = length;
        this.mStreamStartIndex = FPUtil.indexOf("stream", pdfObject);

        if (mStreamStartIndex == -1) {
            // A missing "stream" keyword aborts construction with an exception rather than leaving
            // an empty object.
            throw new InstantiationException();
        }

        // Skips the six characters of the keyword itself.
        mStreamStartIndex += 6;

        // "stream" may be followed by "\r\n", "\r" or "\n".
        if (pdfObject[mStreamStartIndex] == (byte)'\r') {

            if (pdfObject[mStreamStartIndex + 1] == (byte)'\n') {
                mStreamStartIndex += 2;
            } else {
                ++mStreamStartIndex;
            }

        } else if (pdfObject[mStreamStartIndex] == (byte)'\n') {
            ++mStreamStartIndex;
        }

        // A caller-supplied length is trusted as is; the input must then hold at least
        // start+length bytes or the copy throws.
        if (mLength == -1) {
            // Get the length of the contents by finding "endstream"
            int streamEndIndex = FPUtil.indexOf("endstream", pdfObject);

            // This search begins at offset 0, not at the content start.
            if (streamEndIndex < 0) {
                throw new InstantiationException();
            }

            // "endstream" may be preceded by "\r\n" or "\n".
            if (pdfObject[streamEndIndex - 1] == (byte)'\n') {
                if (pdfObject[streamEndIndex - 2] == (byte)'\r') {
                    streamEndIndex -= 2;
                } else {
                    --streamEndIndex;
                }
            }

            mLength = streamEndIndex - mStreamStartIndex;
        }

        // Copies the body out so the object does not hold on to the caller's larger array.
        byte[] streamContent = new byte[mLength];
        System.arraycopy(pdfObject, mStreamStartIndex, streamContent, 0, mLength);

        mStreamContent = streamContent;
        streamContent = null;
    }

    public PDFStream(String pdfObject, int length) throws Throwable {
        this(pdfObject, length, false);
    }

    /**
     * Same parsing as the byte[] constructor, on characters instead of bytes. Here the "endstream"
     * search starts at the content start.
     */
    public PDFStream(String pdfObject, int length, boolean isDeflated) throws Throwable {
        this.mIsDeflated = isDeflated;
        this.mLength = length;
        this.mStreamStartIndex = pdfObject.indexOf("stream");

        if (mStreamStartIndex == -1) {
            throw new InstantiationException();
        }

        mStreamStartIndex += 6;

        // "stream" may be followed by "\r\n", "\r" or "\n".
        if (pdfObject.charAt(mStreamStartIndex) == '\r') {

            if (pdfObject.charAt(mStreamStartIndex + 1) == '\n') {
                mStreamStartIndex += 2;
            } else {
                ++mStreamStartIndex;
            }

        } else if (pdfObject.charAt(mStreamStartIndex) == '\n') {
            ++mStreamStartIndex;
        }

        if (mLength == -1) {
            // Get the length of the contents by finding "endstream"
            int streamEndIndex = pdfObject.indexOf("endstream", mStreamStartIndex);

            if (streamEndIndex < 0) {
                throw new InstantiationException();
            }

            // "endstream" may be preceded by "\r\n" or "\n".
            if (pdfObject.charAt(streamEndIndex - 1) == '\n') {
                if (pdfObject.charAt(streamEndIndex - 2) == '\r') {
                    streamEndIndex -= 2;
                } else {
                    --streamEndIndex;
                }
            }

            mLength = streamEndIndex - mStreamStartIndex;
        }

        // Keeps the body as a substring, so the content stays a String until deflate, inflate or
        // encryption converts it.
        mStreamContent = pdfObject.substring(mStreamStartIndex, mStreamStartIndex + mLength);
    }

    public Object getStream() {
        return mStreamContent;
    }

    protected int getLength() {
        return mLength;
    }

    /**
     * Compresses the content once and sets the flag; calling it again when already deflated does
     * nothing. A String is first turned into ISO-8859-1 bytes, so the result is always a byte[].
     * If the filter throws, the error is only logged and the flag stays false.
     */
    public void deflate() {

        try {
            if (!mIsDeflated) {
                if (mStreamContent instanceof byte[]) {
                    mStreamContent = DeflateFilter.deflate((byte[])mStreamContent);
                    mLength = ((byte[])mStreamContent).length;
                } else if (mStreamContent instanceof String) {
                    mStreamContent = DeflateFilter.deflate(((String)mStreamContent).getBytes("iso-8859-1"));
                    mLength = ((byte[])mStreamContent).length;
                } else {
                    Logger.log("Unknown object type is encountered in the PDFStream's contents",
                                5);
                }

                mIsDeflated = true;
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * The reverse of deflate, with the same rules: only acts when the flag is set, always yields a
     * byte[] and updates mLength. On a filter error it only logs, and the flag stays true.
     */
    public void inflate() {

        try {

            if (mIsDeflated) {

                if (mStreamContent instanceof byte[]) {
                    mStreamContent = InflateFilter.inflate((byte[])mStreamContent);
                    mLength = ((byte[])mStreamContent).length;
                } else if (mStreamContent instanceof String) {
                    mStreamContent = InflateFilter.inflate(((String)mStreamContent).getBytes("iso-8859-1"));
                    mLength = ((byte[])mStreamContent).length;
                } else {
                    Logger.log("Unknown object type is encountered in the PDFStream's contents",
                                5);
                }

                mIsDeflated = false;
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    public boolean isDeflated() {
        return mIsDeflated;
    }

    /**
     * Returns null when there is no content; otherwise the body is wrapped in the keywords with
     * CRLF separators. Bytes are decoded as ISO-8859-1 so each byte becomes one character and the
     * text maps back to the same bytes.
     */
    public String toString() {

        if (mStreamContent == null) {
            return null;
        }

        StringBuffer objectBuffer = new StringBuffer();

        try {
            objectBuffer.append("stream\r\n");

            if (mStreamContent instanceof byte[]) {
                objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
            } else if(mStreamContent instanceof String) {
                objectBuffer.append((String)mStreamContent);
            }

            objectBuffer.append("\r\nendstream");
        } catch (UnsupportedEncodingException uee) {}

        return objectBuffer.toString();
    }

    /**
     * Rebuilds the content as text: it inflates first if compressed, drops everything from the
     * first "/Tx BMC" to the end and appends newData. It then compresses again if the flag is set.
     * For "q Q /Tx BMC old EMC" plus "/Tx BMC new EMC" the result is "q Q /Tx BMC new EMC". Null
     * content is left untouched.
     */
    public void appendData(String newData) {

        if (mStreamContent == null) {
            return;
        }

        StringBuffer objectBuffer = new StringBuffer();

        try {
            if (mStreamContent instanceof byte[]) {
                if (mIsDeflated) {
                    mStreamContent = InflateFilter.inflate((byte[])mStreamContent);
                }

                objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
            } else if(mStreamContent instanceof String) {
                if (mIsDeflated) {
                    mStreamContent = InflateFilter.inflate(((String)mStreamContent).getBytes("iso-8859-1"));
                    objectBuffer.append(new String((byte[])mStreamContent, "iso-8859-1"));
                } else {
                    objectBuffer.append((String)mStreamContent);
                }
            }

            //-------------------------------------------------------------------//
            // Remove the tail of BMC/EMC
            //-------------------------------------------------------------------//
            int indexOfBMC = objectBuffer.toString().indexOf("/Tx BMC");

            // When no "/Tx BMC" marker exists, newData is simply appended to the whole existing
            // text.
            if (indexOfBMC != -1) {
                objectBuffer = VersionUtil.delete(objectBuffer, indexOfBMC, objectBuffer.length());
            }

            //-------------------------------------------------------------------//
            // Append the new content
            //-------------------------------------------------------------------//
            objectBuffer.append(newData);

            //-------------------------------------------------------------------//
            // Store the result, compressed again if it was compressed.
            //-------------------------------------------------------------------//
            if (mIsDeflated) {
                mStreamContent = DeflateFilter.deflate(objectBuffer.toString());
            } else {
                mStreamContent = objectBuffer.toString();
            }

            // Length is taken as the character count of the stored String, which equals the byte
            // count under ISO-8859-1.
            mLength = ((String)mStreamContent).length();

            objectBuffer = null;

        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * The copy shares a String (immutable) but gets its own array of the first mLength bytes, so
     * changes to one stream's bytes do not reach the other.
     */
    protected Object clone() {

        PDFStream pdfStream = new PDFStream();
        pdfStream.mLength = this.mLength;
        pdfStream.mIsDeflated = this.mIsDeflated;

        if (this.mStreamContent instanceof String) {
            pdfStream.mStreamContent = this.mStreamContent;
        } else if (this.mStreamContent instanceof byte[]) {
            byte[] data = new byte[this.mLength];
            System.arraycopy((byte[])mStreamContent, 0, data, 0, mLength);
            pdfStream.mStreamContent = data;
        }

        return pdfStream;
    }

    /**
     * Writes "stream\r\n", the encrypted body and "endstream\r\n" at the file's current position,
     * and returns the total bytes written. objNumber and genNumber are passed to the security
     * handler with the body. mLength becomes the encrypted size. On any failure the error is
     * logged and the count so far is returned, so output may be partial.
     */
    protected int encrypt(PDFStandardSecurity pdfStandardSecurity,
                          int objNumber,
                          int genNumber,
                          RandomAccessFile raf) {
        int lengthFlushed = 0;

        try {
            byte[] encryptedStreamContent = null;

            if (mStreamContent instanceof String) {
                encryptedStreamContent =
                    pdfStandardSecurity.encrypt(((String)mStreamContent).getBytes("iso-8859-1"),
                                                objNumber,
                                                genNumber);
            } else if (mStreamContent instanceof byte[]) {
                encryptedStreamContent =
                    pdfStandardSecurity.encrypt((byte[])mStreamContent,
                                                objNumber,
                                                genNumber);
            }

            // The returned count adds what writeData reports for each keyword line to the body's
            // own length.
            lengthFlushed += PDFObjectUtil.writeData("stream\r\n", raf);
            raf.write(encryptedStreamContent);

            mLength = encryptedStreamContent.length;

            lengthFlushed += encryptedStreamContent.length;
            encryptedStreamContent = null;

            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n", raf);
        } catch(Throwable t) {
            Logger.log(t, 1);
        }

        return lengthFlushed;
    }

    /**
     * Same as the RandomAccessFile version, writing to an OutputStream instead.
     */
    protected int encrypt(PDFStandardSecurity pdfStandardSecurity,
                          int objNumber,
                          int genNumber,
                          OutputStream outStream) {

        int lengthFlushed = 0;

        try {
            byte[] encryptedStreamContent = null;

            if (mStreamContent instanceof String) {
                encryptedStreamContent =
                    pdfStandardSecurity.encrypt(((String)mStreamContent).getBytes("iso-8859-1"),
                                                objNumber,
                                                genNumber);
            } else if (mStreamContent instanceof byte[]) {
                encryptedStreamContent =
                    pdfStandardSecurity.encrypt((byte[]) mStreamContent,
                                                objNumber,
                                                genNumber);
            }

            lengthFlushed += PDFObjectUtil.writeData("stream\r\n", outStream);
            outStream.write(encryptedStreamContent);

            mLength = encryptedStreamContent.length;

            lengthFlushed += encryptedStreamContent.length;
            encryptedStreamContent = null;

            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n", outStream);
        } catch(Throwable t) {
            Logger.log(t, 1);
        }

        return lengthFlushed;
    }

    /**
     * Mirrors encrypt, passing the body through the security handler's decrypt instead. mLength
     * becomes the decrypted size, and the return value is the total bytes written, partial if an
     * error was logged.
     */
    protected int decrypt(PDFStandardSecurity pdfStandardSecurity,
                          int objNumber,
                          int genNumber,
                          RandomAccessFile raf) {
        int lengthFlushed = 0;

        try {
            byte[] decryptedStreamContent = null;

            if (mStreamContent instanceof String) {
                decryptedStreamContent =
                    pdfStandardSecurity.decrypt(((String)mStreamContent).getBytes("iso-8859-1"),
                                                objNumber,
                                                genNumber);
            } else if (mStreamContent instanceof byte[]) {
                decryptedStreamContent =
                    pdfStandardSecurity.decrypt((byte[])mStreamContent,
                                                objNumber,
                                                genNumber);
            }

            lengthFlushed += PDFObjectUtil.writeData("stream\r\n", raf);
            raf.write(decryptedStreamContent);

            mLength = decryptedStreamContent.length;

            lengthFlushed += decryptedStreamContent.length;
            decryptedStreamContent = null;

            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n", raf);
        } catch(Throwable t) {
            Logger.log(t, 1);
        }

        return lengthFlushed;
    }

    /**
     * OutputStream variant of decrypt with the same layout, length update and error handling.
     */
    protected int decrypt(PDFStandardSecurity pdfStandardSecurity,
                          int objNumber,
                          int genNumber,
                          OutputStream outStream) {

        int lengthFlushed = 0;

        try {
            byte[] decryptedStreamContent = null;

            if (mStreamContent instanceof String) {
                decryptedStreamContent =
                    pdfStandardSecurity.decrypt(((String)mStreamContent).getBytes("iso-8859-1"),
                                                objNumber,
                                                genNumber);
            } else if (mStreamContent instanceof byte[]) {
                decryptedStreamContent =
                    pdfStandardSecurity.decrypt((byte[]) mStreamContent,
                                                objNumber,
                                                genNumber);
            }

            lengthFlushed += PDFObjectUtil.writeData("stream\r\n", outStream);
            outStream.write(decryptedStreamContent);

            mLength = decryptedStreamContent.length;

            lengthFlushed += decryptedStreamContent.length;
            decryptedStreamContent = null;

            lengthFlushed += PDFObjectUtil.writeData("endstream\r\n", outStream);
        } catch(Throwable t) {
            Logger.log(t, 1);
        }

        return lengthFlushed;
    }
}
