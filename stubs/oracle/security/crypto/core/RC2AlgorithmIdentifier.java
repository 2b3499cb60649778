/*
 * Stand-in for the maker's RC2-CBC algorithm identifier with its effective
 * key size in bits.
 */
package oracle.security.crypto.core;

import org.bouncycastle.cms.CMSAlgorithm;

public class RC2AlgorithmIdentifier extends AlgID
{
    public RC2AlgorithmIdentifier(int pBits)
    {
        super(CMSAlgorithm.RC2_CBC, pBits);
    }
}
