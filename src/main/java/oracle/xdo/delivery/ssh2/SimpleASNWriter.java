package oracle.xdo.delivery.ssh2;

import java.io.ByteArrayOutputStream;

/**
 * Writes DER items: a tag byte, then data with its definite length.
 */
public class SimpleASNWriter {
    private ByteArrayOutputStream mData = new ByteArrayOutputStream();

    public void writeByte(int pByte) {
        mData.write(pByte);
    }

    /**
     * Writes the DER length of the data, then the data.
     */
    public void writeData(byte[] pData) {
        int len = pData.length;
        if (len < 0x80) {
            mData.write(len);
        } else {
            int n = len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            mData.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                mData.write(len >>> (8 * i));
            }
        }
        mData.write(pData, 0, len);
    }

    public byte[] toByteArray() {
        return mData.toByteArray();
    }
}
