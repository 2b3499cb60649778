/*
 * Describes fixed-group Diffie-Hellman key exchange methods, each pairing a hash algorithm with a
 * prime and generator taken from MODPGroup. A static probe for SHA-512 decides whether the two
 * SHA-512 methods can be created or advertised. getInstance and getSupportedAlgorithms both
 * consult it, so they stay consistent.
 */
package oracle.xdo.delivery.ssh2.transport;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MODPDiffieHellman extends DiffieHellman {
	public static final String DIFFIE_HELLMAN_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
	public static final String DIFFIE_HELLMAN_GROUP14_SHA1 = "diffie-hellman-group14-sha1";
	public static final String DIFFIE_HELLMAN_GROUP14_SHA256="diffie-hellman-group14-sha256";
       	public static final String DIFFIE_HELLMAN_GROUP16_SHA512="diffie-hellman-group16-sha512";
       	public static final String DIFFIE_HELLMAN_GROUP18_SHA512="diffie-hellman-group18-sha512";

	private String mName;
	private String mHashAlgorithm;
	private BigInteger mP;
	private BigInteger mG;
	// null when SHA-512 is not available
	private static Hash sSHA512Hash;
	static {
	    try {
		// If the runtime lacks SHA-512, the exception is swallowed and the field stays null, which
		// hides group16 and group18 from both getInstance and getSupportedAlgorithms.
		sSHA512Hash=new Hash(SHA512);
	    } catch (NoSuchAlgorithmException e) {
	    }
	}

	protected MODPDiffieHellman(String pName,String pHashAlgorithm, BigInteger pP,BigInteger pG) {
		mName=pName;
		mHashAlgorithm=pHashAlgorithm;
		mP=pP;
		mG=pG;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getHashAlgorithm() {
		return mHashAlgorithm;
	}


	public BigInteger getG() {
		return mG;
	}

	public BigInteger getP() {
		return mP;
	}

	public static MODPDiffieHellman getInstance(String pAlgorithm) {
	    String hashalgo=null;
	    	MODPGroup modp=null;
		
		// Each known name sets both the hash and the group number. An unknown name, or a SHA-512
		// name without SHA-512 support, leaves both null and returns null.
		if (DIFFIE_HELLMAN_GROUP1_SHA1.equals(pAlgorithm)) {
		    hashalgo=SHA1;
		    modp=MODPGroup.getInstance(1);
		} else if (DIFFIE_HELLMAN_GROUP14_SHA1.equals(pAlgorithm)) {
		    hashalgo=SHA1;
		    modp=MODPGroup.getInstance(14);
		} else if (DIFFIE_HELLMAN_GROUP14_SHA256.equals(pAlgorithm)) {
		    hashalgo=SHA256;
		    modp=MODPGroup.getInstance(14);
		} else if (DIFFIE_HELLMAN_GROUP16_SHA512.equals(pAlgorithm) 
			&& sSHA512Hash!=null) {
		    hashalgo=SHA512;
		    modp=MODPGroup.getInstance(16);
		} else if (DIFFIE_HELLMAN_GROUP18_SHA512.equals(pAlgorithm) 
			&& sSHA512Hash!=null) {
		    hashalgo=SHA512;
		    modp=MODPGroup.getInstance(18);
		}
		if (hashalgo!=null && modp!=null) {
		    // P and G are read from the group once and kept in this object.
		    return new MODPDiffieHellman(pAlgorithm,hashalgo,modp.getP(),modp.getG());
		} else {
		    return null;
		}
	}

	public static String[] getSupportedAlgorithms() {

	    ArrayList<String> list=new ArrayList<String>();
	    // Without SHA-512 this returns group14-sha1, group14-sha256, group1-sha1; with it, group16
	    // and group18 come before group1.
	    list.add(DIFFIE_HELLMAN_GROUP14_SHA1);
	    list.add(DIFFIE_HELLMAN_GROUP14_SHA256);
	    if (sSHA512Hash!=null) {
		list.add(DIFFIE_HELLMAN_GROUP16_SHA512);	
		list.add(DIFFIE_HELLMAN_GROUP18_SHA512);
	    }
	    // the 1024-bit group comes last, after every stronger one
	    list.add(DIFFIE_HELLMAN_GROUP1_SHA1);
	    return list.toArray(new String[0]);
	  }

}
