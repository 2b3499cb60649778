package oracle.xdo.delivery.ssh2.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Writes the SSH data types (RFC 4251, section 5) into a growing byte array.
 */
public class ByteArrayWriter extends ByteArrayOutputStream {

    /**
     * Writes the low 32 bits as a uint32.
     */
    public void writeInt(long pValue) throws IOException {
        write((int)(pValue >>> 24));
        write((int)(pValue >>> 16));
        write((int)(pValue >>> 8));
        write((int)pValue);
    }

    public void writeUINT32(UnsignedInteger32 pValue) throws IOException {
        writeInt(pValue.longValue());
    }

    public void writeBinaryString(byte[] pData) throws IOException {
        writeInt(pData.length);
        write(pData, 0, pData.length);
    }

    /**
     * Writes a string as UTF-8 text.
     */
    public void writeString(String pValue) throws IOException {
        writeBinaryString(pValue.getBytes("UTF-8"));
    }

    public void writeBoolean(boolean pValue) {
        write(pValue ? 1 : 0);
    }

    /**
     * Writes an mpint: two's complement, shortest form, zero as an empty string.
     */
    public void writeBigInteger(BigInteger pValue) throws IOException {
        writeBinaryString(pValue.signum() == 0 ? new byte[0] : pValue.toByteArray());
    }
}
