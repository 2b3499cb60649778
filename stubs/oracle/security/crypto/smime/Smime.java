/*
 * Stand-in for the S/MIME constants of the maker's crypto kit: the DES
 * content encryption algorithms.
 */
package oracle.security.crypto.smime;

import oracle.security.crypto.core.AlgID;

import org.bouncycastle.cms.CMSAlgorithm;

public class Smime
{
    public static final AlgID dES_CBC = new AlgID(CMSAlgorithm.DES_CBC, -1);

    public static final AlgID dES_EDE3_CBC = new AlgID(CMSAlgorithm.DES_EDE3_CBC, -1);
}
