package oracle.xdo.delivery.ssh2.transport.publickey.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import oracle.xdo.delivery.ssh2.transport.publickey.InvalidSshKeyException;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKey;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPublicKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH2 RSA Private key Implementation.
 *
 */
public class SshRsaPrivateKey
  extends SshPrivateKey
{
  /** An identifier for the key */
  private static final String SSH_RSA = "ssh-rsa";

  /** The real private key */
  RSAPrivateKey mPrvKey;

  /** The real public key */
  RSAPublicKey mPubKey;

  /** The signature algorithm name */
  private String mAlgorithmName = SSH_RSA;

  /**
   * Constructor.
   *
   * @param pPrv private key
   * @param pPub public key
   */
  public SshRsaPrivateKey(RSAPrivateKey pPrv, RSAPublicKey pPub)
  {
    mPrvKey = pPrv;
    mPubKey = pPub;
  }

  /**
   * Construct from Binary Key
   *
   * @param pEncoded encoded private key
   *
   * @throws InvalidSshKeyException if invalid encoded key is supplied
   */
  public SshRsaPrivateKey(byte[] pEncoded) throws InvalidSshKeyException
  {
    // Expected layout is the string "ssh-rsa", then e, n and the private exponent, read in that
    // order; a change here must be matched in getEncoded.
    try
    {
      ByteArrayReader bar = new ByteArrayReader(pEncoded);
      String header = bar.readString();
      if (!header.equals(SSH_RSA))
      {
        // This exception is caught below and replaced, so every failure surfaces as the same bare
        // InvalidSshKeyException.
        throw new InvalidSshKeyException();
      }

      BigInteger e = bar.readBigInteger();
      BigInteger n = bar.readBigInteger();
      BigInteger p = bar.readBigInteger();

      // Only the modulus and private exponent are used, so the private key carries no CRT values.
      RSAPrivateKeySpec prvSpec = new RSAPrivateKeySpec(n, p);
      RSAPublicKeySpec pubSpec = new RSAPublicKeySpec(n, e);

      KeyFactory kf = KeyFactory.getInstance("RSA");
      mPrvKey = (RSAPrivateKey) kf.generatePrivate(prvSpec);
      mPubKey = (RSAPublicKey) kf.generatePublic(pubSpec);
    }
    catch (Exception e)
    {
      throw new InvalidSshKeyException();
    }
  }

  /**
   * Determine if this object is equal to another one
   *
   * @param pObj object
   * @return equal or not
   */
  public boolean equals(Object pObj)
  {
    // Equality and hash code use only the private key; the public key and algorithm name play no
    // part.
    if (pObj instanceof SshRsaPrivateKey)
    {
      return mPrvKey.equals( ( (SshRsaPrivateKey) pObj).mPrvKey);
    }
    else
    {
      return false;
    }
  }

  /**
   * Get a hashcode value for this object
   *
   * @return hashcode
   */
  public int hashCode()
  {
    return mPrvKey.hashCode();
  }

  /**
   * Get the algorithm name.
   *
   * @return algorithm name
   */
  public String getAlgorithmName()
  {
    return mAlgorithmName;
  }

  /**
   * Set the algorithm name.
   *
   * @param name algorithm name
   */
  public void setAlgorithmName(String name) {
    // Only names starting with "rsa-sha2-" are taken; null or anything else keeps the current
    // name, so once set to an rsa-sha2 name the key cannot go back to ssh-rsa here.
    if (name != null && name.startsWith("rsa-sha2-")) {
        mAlgorithmName = name;
    }
  }

  /**
   * Get the bit length used
   *
   * @return length
   */
  public int getBitLength()
  {
    return mPrvKey.getModulus().bitLength();
  }

  /**
   * Get the encoded private key
   *
   * @return encoded
   */
  public byte[] getEncoded()
  {
    try
    {
      ByteArrayWriter baw = new ByteArrayWriter();
      // Writes the public encoding followed by the private exponent, the order the byte[]
      // constructor reads back; yields null if writing fails.
      baw.write(getPublicKey().getEncoded());
      baw.writeBigInteger(mPrvKey.getPrivateExponent());
      return baw.toByteArray();
    }
    catch (IOException ioe)
    {
      return null;
    }

  }

  /**
   * Get the corresponding public key
   *
   * @return public key
   */
  public SshPublicKey getPublicKey()
  {
    return new SshRsaPublicKey(mPubKey);
  }

  /**
   * Generate a signature for the specific message
   */
  public byte[] generateSignature(byte[] pData)
  {
    // The JCA algorithm follows the current name, so setAlgorithmName must be called before
    // signing for an rsa-sha2 algorithm to be used.
    return generateSignature(pData,
      getSignatureAlgorithm(mAlgorithmName)
      );
  }

  /**
   * Generate a signature using a specific algorithm.
   *
   * @param pData data to sign
   * @param algorithm signature algorithm
   * @return signed data
   */
  public byte[] generateSignature(byte[] pData, String algorithm)
  {
    try
    {
      Signature sig = Signature.getInstance(algorithm);
      sig.initSign(mPrvKey);
      sig.update(pData);

      ByteArrayWriter baw = new ByteArrayWriter();
      // The name written is always getAlgorithmName(), whatever algorithm was passed in.
      baw.writeString(getAlgorithmName());
      baw.writeBinaryString(sig.sign());

      return baw.toByteArray();

    }
    catch (Exception e)
    {
      // Any failure, including an unknown algorithm, yields null rather than an exception.
      return null;
    }
  }

  public static String getSignatureAlgorithm(String pkAlgo) {
      // Exact matches only: "rsa-sha2-256" gives SHA256withRSA, "rsa-sha2-512" gives
      // SHA512withRSA, and anything else, null included, gives SHA1withRSA.
      String sigAlgo = "SHA1withRSA";
      if ("rsa-sha2-256".equals(pkAlgo)) {
          sigAlgo = "SHA256withRSA";
      } else if ("rsa-sha2-512".equals(pkAlgo)) {
          sigAlgo = "SHA512withRSA";
      }

      return sigAlgo;
  }

}
