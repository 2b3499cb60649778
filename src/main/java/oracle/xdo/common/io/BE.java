/*
 * Big-endian 32- and 64-bit integers at an offset in a byte array; a 64-bit value is two 32-bit
 * words, high word first.
 */
package oracle.xdo.common.io;

/**
 * Big-endian integers in byte arrays.
 */
public class BE
{
  public static int readInt32(byte[] b, int off)
  {
    return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
           | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
  }

  public static long readInt64(byte[] b, int off)
  {
    // The mask keeps a sign bit in the low word, as in 0x80000000, from filling the high 32 bits.
    return ((long)readInt32(b, off) << 32) | (readInt32(b, off + 4) & 0xffffffffL);
  }

  public static void writeInt32(int v, byte[] b, int off)
  {
    b[off] = (byte)(v >>> 24);
    b[off + 1] = (byte)(v >>> 16);
    b[off + 2] = (byte)(v >>> 8);
    b[off + 3] = (byte)v;
  }

  public static void writeInt64(long v, byte[] b, int off)
  {
    writeInt32((int)(v >>> 32), b, off);
    writeInt32((int)v, b, off + 4);
  }
}
