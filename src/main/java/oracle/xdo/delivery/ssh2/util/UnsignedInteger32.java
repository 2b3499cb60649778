package oracle.xdo.delivery.ssh2.util;

/**
 * A uint32 of the SSH protocol. Values are taken modulo 2^32, so an int of -1 stands for
 * 4294967295.
 */
public class UnsignedInteger32 {
    private long mValue;

    public UnsignedInteger32(long pValue) {
        mValue = pValue & 0xFFFFFFFFL;
    }

    public int intValue() {
        return (int)mValue;
    }

    public long longValue() {
        return mValue;
    }

    public String toString() {
        return String.valueOf(mValue);
    }
}
