/*
 * Wraps an RSA public key for SSH: it parses and writes the "ssh-rsa" blob and checks signatures
 * through the JCA Signature API. The blob constructor and getEncoded use the same field order, so
 * encoding a parsed key gives back the layout of name, e, n.
 */
package oracle.xdo.delivery.ssh2.transport.publickey.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import oracle.xdo.delivery.ssh2.transport.publickey.InvalidSshKeyException;
import oracle.xdo.delivery.ssh2.transport.publickey.InvalidSshKeySignatureException;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPublicKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH2 RSA public key: the blob "ssh-rsa", e, n (RFC 4253, section 6.6).
 */
public class SshRsaPublicKey
  extends SshPublicKey
{
  private static final String SSH_RSA = "ssh-rsa";

  private RSAPublicKey mPubKey;

  public SshRsaPublicKey(RSAPublicKey pKey)
  {
    mPubKey = pKey;
  }

  /**
   * Construct from the key blob.
   *
   * @throws InvalidSshKeyException if the blob is not an ssh-rsa key
   */
  public SshRsaPublicKey(byte[] pEncoded) throws InvalidSshKeyException
  {
    try
    {
      ByteArrayReader bar = new ByteArrayReader(pEncoded);
      if (!SSH_RSA.equals(bar.readString()))
      {
        throw new InvalidSshKeyException();
      }
      BigInteger e = bar.readBigInteger();
      BigInteger n = bar.readBigInteger();
      // RSAPublicKeySpec takes the modulus first, so n and e swap places compared with their order
      // in the blob.
      mPubKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
        .generatePublic(new RSAPublicKeySpec(n, e));
    }
    catch (Exception e)
    {
      // Every failure, whether a wrong name, a truncated blob or a key the factory rejects, leaves
      // as an InvalidSshKeyException with no message or cause.
      throw new InvalidSshKeyException();
    }
  }

  public String getAlgorithmName()
  {
    // The key type stays "ssh-rsa" even when signatures use rsa-sha2-256 or rsa-sha2-512.
    return SSH_RSA;
  }

  public int getBitLength()
  {
    // Counts the modulus bits, so a 2048-bit key gives 2048.
    return mPubKey.getModulus().bitLength();
  }

  public byte[] getEncoded()
  {
    try
    {
      ByteArrayWriter baw = new ByteArrayWriter();
      baw.writeString(SSH_RSA);
      baw.writeBigInteger(mPubKey.getPublicExponent());
      baw.writeBigInteger(mPubKey.getModulus());
      return baw.toByteArray();
    }
    catch (IOException ioe)
    {
      return null;
    }
  }

  /**
   * Verifies a signature blob (algorithm name, signature) of ssh-rsa or rsa-sha2-256/512.
   */
  public boolean verifySignature(byte[] signedData, byte[] signature)
    throws InvalidSshKeySignatureException
  {
    try
    {
      ByteArrayReader bar = new ByteArrayReader(signature);
      // The blob names its algorithm first; SshRsaPrivateKey.getSignatureAlgorithm maps that name
      // to the JCA algorithm, and the signature bytes follow as a binary string.
      Signature sig = Signature.getInstance(
        SshRsaPrivateKey.getSignatureAlgorithm(bar.readString()));
      sig.initVerify(mPubKey);
      sig.update(signedData);
      return sig.verify(bar.readBinaryString());
    }
    catch (Exception e)
    {
      throw new InvalidSshKeySignatureException(e.toString());
    }
  }
}
