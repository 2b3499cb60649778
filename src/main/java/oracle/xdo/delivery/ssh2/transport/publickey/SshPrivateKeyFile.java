package oracle.xdo.delivery.ssh2.transport.publickey;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * An RSA private key file in PEM form: PKCS#1 ("RSA PRIVATE KEY", also passphrase-protected, as
 * written by <code>ssh-keygen -m PEM</code>) or PKCS#8 ("PRIVATE KEY", "ENCRYPTED PRIVATE KEY").
 */
public class SshPrivateKeyFile
{
  /** The object read from the PEM data */
  private Object mPem;

  private SshPrivateKeyFile(Object pPem)
  {
    mPem = pPem;
  }

  /**
   * Reads the first PEM object of the file data.
   */
  public static SshPrivateKeyFile parse(byte[] pData) throws InvalidSshKeyException
  {
    try (PEMParser parser =
           new PEMParser(new InputStreamReader(new ByteArrayInputStream(pData), "US-ASCII")))
    {
      Object pem = parser.readObject();
      if (pem == null)
      {
        throw new InvalidSshKeyException("No PEM key found");
      }
      return new SshPrivateKeyFile(pem);
    }
    catch (InvalidSshKeyException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new InvalidSshKeyException("Cannot read the key file: " + e.getMessage());
    }
  }

  /**
   * Decrypts the key when it is protected and returns it.
   *
   * @param pPassphrase the passphrase, or null for a plain key
   */
  public SshPrivateKey toPrivateKey(String pPassphrase) throws InvalidSshKeyException
  {
    char[] pass = pPassphrase == null ? new char[0] : pPassphrase.toCharArray();
    try
    {
      Object pem = mPem;
      if (pem instanceof PEMEncryptedKeyPair)
      {
        pem = ((PEMEncryptedKeyPair) pem).decryptKeyPair(
          new JcePEMDecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pass));
      }
      else if (pem instanceof PKCS8EncryptedPrivateKeyInfo)
      {
        pem = ((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(
          new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(new BouncyCastleProvider()).build(pass));
      }
      if (pem instanceof PEMKeyPair)
      {
        pem = ((PEMKeyPair) pem).getPrivateKeyInfo();
      }
      RSAPrivateCrtKey prv =
        (RSAPrivateCrtKey) new JcaPEMKeyConverter().getPrivateKey((PrivateKeyInfo) pem);
      BigInteger e = prv.getPublicExponent();
      RSAPublicKey pub = (RSAPublicKey) KeyFactory.getInstance("RSA")
        .generatePublic(new RSAPublicKeySpec(prv.getModulus(), e));
      return new SshRsaPrivateKey(prv, pub);
    }
    catch (Exception e)
    {
      throw new InvalidSshKeyException("Cannot read the RSA private key: " + e);
    }
  }
}
