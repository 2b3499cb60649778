/*
 * Holds a uint64 as a BigInteger built from decimal text. The add method steps it forward by
 * returning a new object and leaves the old one unchanged.
 */
package oracle.xdo.delivery.ssh2.util;

import java.math.BigInteger;

/**
 * A uint64 of the SSH protocol, such as an SFTP file offset.
 */
public class UnsignedInteger64 {
    private BigInteger mValue;

    public UnsignedInteger64(String pValue) {
        this(new BigInteger(pValue));
    }

    private UnsignedInteger64(BigInteger pValue) {
        mValue = pValue;
    }

    public static UnsignedInteger64 add(UnsignedInteger64 pValue, int pAdd) {
        return new UnsignedInteger64(pValue.mValue.add(BigInteger.valueOf(pAdd)));
    }

    /**
     * Only the low 64 bits are kept, so values of 2^63 and above come back negative.
     */
    public long longValue() {
        return mValue.longValue();
    }

    public String toString() {
        return mValue.toString();
    }
}
