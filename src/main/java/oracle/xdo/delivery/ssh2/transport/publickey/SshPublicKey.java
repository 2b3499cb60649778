package oracle.xdo.delivery.ssh2.transport.publickey;

import java.security.NoSuchAlgorithmException;

import oracle.xdo.delivery.ssh2.transport.Hash;

/**
 * Base type for SSH public keys; equality and hashing both go through the fingerprint.
 */
public abstract class SshPublicKey
{
  /**
   * Get a unique fingerprint for this key.
   *
   * @return fingerprint, or null if SHA-256 is not available
   */
  public String getFingerprint()
  {
    // The result is the bit length, a colon, then each SHA-256 byte of the encoding as lower-case
    // hex without zero padding, e.g. "2048: 3a 5 ff ..." for a 32-byte digest.
    try
    {
      Hash md = new Hash("SHA-256");
      md.putBytes(getEncoded());

      byte[] digest = md.doFinal();
      int bits = getBitLength();

      if ( (bits % 8) != 0) {
        //the prefix "integer" should be multiple of 8
        bits += 8 - bits % 8;
      }
      String ret = String.valueOf(bits);

      for (int i = 0; i < digest.length; i++)
      {
        ret +=
          (i == 0 ? ":" : "") +
          " " +
          Integer.toHexString( (digest[i] & 0xFF));
      }

      return ret;
    }
    catch (NoSuchAlgorithmException nsae)
    {
    }
    return null;
  }

  /**
   * Get the bit length of the public key
   *
   * @return length
   */
  public abstract int getBitLength();

  /**
   * Get the algorithm name.
   *
   * @return algorithm name
   */
  public abstract String getAlgorithmName();

  /**
   * Get the public key encoded in binary form
   *
   * @return encoded
   */
  public abstract byte[] getEncoded();

  /**
   * Verify a signature created by this key's private counterpart
   * using the specific algorithm
   *
   * @param signedData original data
   * @param signature signature to verify
   * @return <code>true</code> if verification success
   * <code>false</code> otherwise
   * @throws InvalidSshKeySignatureException if an error occures
   */
  public abstract boolean verifySignature(byte[] signedData, byte[] signature) throws
    InvalidSshKeySignatureException;

  /**
   * Two public keys are equal when their fingerprints are equal.
   *
   * @param pObj an Object
   * @return equal or not
   */
  public boolean equals(Object pObj)
  {
    // Keys of different subclasses are equal whenever their fingerprints match, since only the
    // encoding and bit length feed it.
    if (pObj instanceof SshPublicKey)
    {
      return getFingerprint().compareTo( ( (SshPublicKey) pObj).getFingerprint()) == 0;
    }
    else
    {
      return false;
    }
  }

  /**
   * Get a hashcode derived from the fingerprint.
   *
   * @return hascode
   */
  public int hashCode()
  {
    // Derived from the same fingerprint as equals, so equal keys share a hash code.
    return getFingerprint().hashCode();
  }

}
