/*
 * Single entry point for key exchange algorithms. getInstance tries the fixed-group class first
 * and the group-exchange class second, returning null when neither knows the name.
 * getSupportedAlgorithms merges both lists into one preference order.
 */
package oracle.xdo.delivery.ssh2.transport;

import java.util.ArrayList;
import java.util.Collections;

public abstract class DiffieHellman {

    public static final String SHA1 = "SHA-1";
    public static final String SHA256 = "SHA-256";
    public static final String SHA512 = "SHA-512";

    public abstract String getName();

    public abstract String getHashAlgorithm();

    public static DiffieHellman getInstance(String pAlgorithm) {
        DiffieHellman algorithm = null;
        algorithm = MODPDiffieHellman.getInstance(pAlgorithm);
        if (algorithm == null) {
            algorithm = DiffieHellmanGroupExchange.getInstance(pAlgorithm);
        }
        return algorithm;
    }

    public static String[] getSupportedAlgorithms() {
        // first MODP algorithm, then group exchange, then the remaining MODP ones
        ArrayList<String> list = new ArrayList<String>();

        String[] modp = MODPDiffieHellman.getSupportedAlgorithms();
        String[] groupexch = DiffieHellmanGroupExchange.getSupportedAlgorithms();

        // With SHA-512 available this yields group14-sha1, group-exchange-sha256,
        // group-exchange-sha1, group14-sha256, group16-sha512, group18-sha512, group1-sha1.
        // modp[0] is present because the MODP list is never empty.
        list.add(modp[0]);
        Collections.addAll(list, groupexch);
        for (int i = 1; i < modp.length; i++) {
            list.add(modp[i]);
        }

        return list.toArray(new String[0]);
    }
}
