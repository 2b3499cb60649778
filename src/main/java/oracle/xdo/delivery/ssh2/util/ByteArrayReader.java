package oracle.xdo.delivery.ssh2.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import oracle.xdo.common.io.BE;

/**
 * Reads the SSH data types (RFC 4251, section 5) from a byte array. Data that ends too early
 * gives an IOException.
 */
public class ByteArrayReader extends ByteArrayInputStream {

    public ByteArrayReader(byte[] pData) {
        super(pData);
    }

    /**
     * Reads a uint32.
     */
    public long readInt() throws IOException {
        return BE.readInt32(readBytes(4), 0) & 0xFFFFFFFFL;
    }

    public UnsignedInteger32 readUINT32() throws IOException {
        return new UnsignedInteger32(readInt());
    }

    /**
     * Reads a string as its raw bytes.
     */
    public byte[] readBinaryString() throws IOException {
        long len = readInt();
        if (len > available()) {
            throw new IOException("String length " + len + " exceeds the remaining " + available() + " bytes");
        }
        return readBytes((int)len);
    }

    /**
     * Reads a string as UTF-8 text.
     */
    public String readString() throws IOException {
        return new String(readBinaryString(), "UTF-8");
    }

    /**
     * Reads an mpint.
     */
    public BigInteger readBigInteger() throws IOException {
        byte[] b = readBinaryString();
        return b.length == 0 ? BigInteger.ZERO : new BigInteger(b);
    }

    /**
     * Reads the rest of the payload of the packet that this reader holds from its first byte
     * (length, padding length, payload, padding); the padding is left unread.
     */
    public byte[] readRestOfPayload() throws IOException {
        return readBytes(count - (buf[4] & 0xFF) - pos);
    }

    private byte[] readBytes(int pLen) throws IOException {
        byte[] b = new byte[pLen];
        if (pLen > 0 && read(b, 0, pLen) != pLen) {
            throw new IOException("Unexpected end of data");
        }
        return b;
    }
}
