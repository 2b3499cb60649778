package oracle.xdo.common.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding, in the form PDF uses for strings and
 * streams: a random 16-byte initialization vector comes first, the cipher
 * text after it. The key is 16 bytes (AES-128) or 32 bytes (AES-256).
 */
public class JCEAESUtil
{
  private static final int IV_LEN = 16;

  private static Cipher getCipher(int mode, byte[] key, byte[] iv)
    throws GeneralSecurityException
  {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return cipher;
  }

  private static byte[] newIV()
  {
    byte[] iv = new byte[IV_LEN];
    new SecureRandom().nextBytes(iv);
    return iv;
  }

  public static byte[] encrypt(byte[] data, byte[] key)
    throws GeneralSecurityException
  {
    byte[] iv = newIV();
    byte[] enc = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    byte[] result = new byte[IV_LEN + enc.length];
    System.arraycopy(iv, 0, result, 0, IV_LEN);
    System.arraycopy(enc, 0, result, IV_LEN, enc.length);
    return result;
  }

  public static byte[] decrypt(byte[] data, byte[] key)
    throws GeneralSecurityException
  {
    byte[] iv = new byte[IV_LEN];
    System.arraycopy(data, 0, iv, 0, IV_LEN);
    return getCipher(Cipher.DECRYPT_MODE, key, iv)
             .doFinal(data, IV_LEN, data.length - IV_LEN);
  }

  /**
   * Writes the initialization vector to <code>out</code> at once; the cipher
   * text follows as data is written, and the last block on close.
   */
  public static OutputStream getCipherOutputStream(OutputStream out, byte[] key)
    throws GeneralSecurityException, IOException
  {
    byte[] iv = newIV();
    out.write(iv);
    return new CipherOutputStream(out, getCipher(Cipher.ENCRYPT_MODE, key, iv));
  }

  /**
   * Reads the initialization vector from <code>in</code> at once.
   */
  public static InputStream getCipherInputStream(InputStream in, byte[] key)
    throws GeneralSecurityException, IOException
  {
    byte[] iv = in.readNBytes(IV_LEN);
    if (iv.length < IV_LEN)
      throw new IOException("Encrypted stream is shorter than its IV.");
    return new CipherInputStream(in, getCipher(Cipher.DECRYPT_MODE, key, iv));
  }
}
