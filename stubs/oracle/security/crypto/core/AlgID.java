/*
 * Stand-in for the algorithm identifier of the maker's crypto kit: an object
 * identifier, with a key size where the cipher has several. The S/MIME
 * stand-ins hand it on to BouncyCastle.
 */
package oracle.security.crypto.core;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;

public class AlgID
{
    public static final AlgID aes128_CBC = new AlgID(CMSAlgorithm.AES128_CBC, -1);

    public static final AlgID aes192_CBC = new AlgID(CMSAlgorithm.AES192_CBC, -1);

    public static final AlgID aes256_CBC = new AlgID(CMSAlgorithm.AES256_CBC, -1);

    public static final AlgID sha1 = new AlgID(CMSAlgorithm.SHA1, -1);

    private final ASN1ObjectIdentifier mOID;

    private final int mKeySize;

    public AlgID(ASN1ObjectIdentifier pOID, int pKeySize)
    {
        mOID = pOID;
        mKeySize = pKeySize;
    }

    public ASN1ObjectIdentifier getOID()
    {
        return mOID;
    }

    /** The key size in bits, or -1 for the cipher's only size. */
    public int getKeySize()
    {
        return mKeySize;
    }
}
