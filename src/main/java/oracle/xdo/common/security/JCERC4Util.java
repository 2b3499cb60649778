/*
 * Encrypts and decrypts bytes with RC4 through the JCE, either a whole array at once or as data
 * passes through a wrapping stream; every call builds a new cipher from the key, so the keystream
 * starts over each time.
 */
package oracle.xdo.common.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 on the JCE's ARCFOUR cipher. RC4 is symmetric: encrypting and
 * decrypting are the same operation.
 */
public class JCERC4Util
{
  private static Cipher getCipher(int mode, byte[] key)
    throws GeneralSecurityException
  {
    Cipher cipher = Cipher.getInstance("ARCFOUR");
    // No IV is given, so a cipher made from the same key always starts from the same keystream.
    cipher.init(mode, new SecretKeySpec(key, "ARCFOUR"));
    return cipher;
  }

  public static byte[] encrypt(byte[] data, byte[] key)
    throws GeneralSecurityException
  {
    return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
  }

  public static byte[] decrypt(byte[] data, byte[] key)
    throws GeneralSecurityException
  {
    return getCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
  }

  public static OutputStream getCipherOutputStream(OutputStream out, byte[] key)
    throws GeneralSecurityException
  {
    // Closing the returned stream finishes the cipher and also closes out.
    return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE, key));
  }

  public static InputStream getCipherInputStream(InputStream in, byte[] key)
    throws GeneralSecurityException
  {
    return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE, key));
  }
}
