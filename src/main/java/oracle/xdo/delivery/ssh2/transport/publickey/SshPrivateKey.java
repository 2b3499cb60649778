package oracle.xdo.delivery.ssh2.transport.publickey;

/**
 * Base type for SSH private keys.
 */
public abstract class SshPrivateKey
{
  /**
   * @return the matching public key
   */
  public abstract SshPublicKey getPublicKey();

  /**
   * Signs the data and returns the SSH signature blob (algorithm name, signature), or null on
   * failure.
   */
  public abstract byte[] generateSignature(byte[] pData);
}
