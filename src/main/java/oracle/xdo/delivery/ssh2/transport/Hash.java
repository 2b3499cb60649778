package oracle.xdo.delivery.ssh2.transport;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A message digest (SHA-1, SHA-256, SHA-512) for fingerprints, the exchange hash and the session
 * keys.
 */
public class Hash
{
  private MessageDigest mDigest;

  public Hash(String pAlgorithm) throws NoSuchAlgorithmException
  {
    mDigest = MessageDigest.getInstance(pAlgorithm);
  }

  public void putBytes(byte[] pData)
  {
    mDigest.update(pData);
  }

  /**
   * Returns the digest of everything put so far and starts afresh.
   */
  public byte[] doFinal()
  {
    return mDigest.digest();
  }
}
