/*
 * Describes the two group-exchange key exchange methods by name and hash algorithm only; unlike
 * the fixed-group class, it holds no prime or generator. getInstance maps a method name to a new
 * object, or returns null for any other name, which makes DiffieHellman.getInstance return null
 * for names neither class knows.
 */
package oracle.xdo.delivery.ssh2.transport;

/**
 * Diffie Hellman Group Exchange algorithm implementation
 */
public class DiffieHellmanGroupExchange extends DiffieHellman {
    public static final String DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256 =
        "diffie-hellman-group-exchange-sha256";
    public static final String DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 =
        "diffie-hellman-group-exchange-sha1";

    private String mName;
    private String mHashAlgorithm;

    protected DiffieHellmanGroupExchange(String pName, String pHashAlgorithm) {
        mName = pName;
        mHashAlgorithm = pHashAlgorithm;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getHashAlgorithm() {
        return mHashAlgorithm;
    }

    /**
     * Each call returns a new object, so instances are never shared.
     */
    public static DiffieHellmanGroupExchange getInstance(String pAlgorithm) {
        if (
                        DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256.equals(pAlgorithm)) {
            return new DiffieHellmanGroupExchange(pAlgorithm, SHA256);
        } else if (
                        DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1.equals(pAlgorithm)) {
            return new DiffieHellmanGroupExchange(pAlgorithm, SHA1);
        }
        return null;
    }

    public static String[] getSupportedAlgorithms() {
        // SHA-256 is listed first, which sets the order DiffieHellman.getSupportedAlgorithms gives
        // these two.
        return new String[] { DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA256,
                              DIFFIE_HELLMAN_GROUP_EXCHANGE_SHA1 };
    }

}
