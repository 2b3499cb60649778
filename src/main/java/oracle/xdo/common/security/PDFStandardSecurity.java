/*
 * Implements the PDF Standard Security Handler: it derives the file key, the O and U values and,
 * from revision 5 on, the OE, UE and Perms values, then encrypts or decrypts object data with that
 * key. The first constructor builds every value from both passwords for writing. The second takes
 * them from an existing file, derives the key from the user password and, for revision 5 and up,
 * throws GeneralSecurityException on a wrong password or a Perms block that does not match.
 * Revisions below 5 use MD5 and RC4 through one shared MessageDigest and a separate key per
 * object. Later revisions use SHA-2 and AES with one 32-byte key for all objects, and crypto
 * failures are logged and surface as null results.
 */
package oracle.xdo.common.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.common.log.Logger;

public final class PDFStandardSecurity {
  /**
   * Algorithm selectors compared against mAlgorithm; they matter only below revision 5, since
   * revision 5 and up always take the AES path.
   */
  public static int ALGORITHM_RC4 = 0;
  public static int ALGORITHM_AES = 1;

  private int mAlgorithm = ALGORITHM_RC4;

  /**
   * Fixed 32-byte filler used by padPass to lengthen short passwords, and passed by the
   * constructors as the input to the U calculation.
   */
  private static final byte[] mPad = {
      (byte)40, (byte)191, (byte)78, (byte)94, (byte)78, (byte)117, (byte)138, (byte)65,
      (byte)100, (byte)0, (byte)78, (byte)86, (byte)255, (byte)250, (byte)1, (byte)8,
      (byte)46, (byte)46, (byte)0, (byte)182, (byte)208, (byte)104, (byte)62, (byte)128,
      (byte)47, (byte)12, (byte)169, (byte)254, (byte)100, (byte)83, (byte)105, (byte)122
    };
  /**
   * mUserPass is reused by authenticateOwnerPassword to recompute O; a decryption instance holds
   * no owner password.
   */
  private String mUserPass;
  private String mOwnerPass;
  private int mPermissions;
  private byte[] mFileID;

  private int mRevision;
  /**
   * Key length in bits; below revision 5 it must be a multiple of 8 and at most 128, because keys
   * are cut from a 16-byte MD5 digest.
   */
  private int mKeyLen;
  private byte[] mO;
  private byte[] mU;
  /**
   * Below revision 5 this is the keyLen/8-byte base for per-object keys; from revision 5 on it is
   * the 32-byte AES key used directly for all data.
   */
  private byte[] mEncryptionKey;
  /**
   * Created only below revision 5; helpers feed it with update and finish with digest, which
   * resets it, so one helper's sequence must complete before another starts.
   */
  private MessageDigest mMD5;

  private byte[] mOE;
  private byte[] mUE;
  private byte[] mPerms;

  public PDFStandardSecurity(String userPass, 
                             String ownerPass,
                             byte[] fileID,
                             int revision,
                             int permissions,
                             int keyLen,
                             boolean metadataEncrypted,
                             int algorithm) {
    this.mUserPass = userPass;
    this.mOwnerPass = ownerPass;
    this.mFileID = fileID;
    this.mRevision = revision;
    this.mPermissions = permissions;
    this.mKeyLen = keyLen;
    this.mAlgorithm = algorithm;

    // Order matters here: O depends only on the passwords, the key is hashed from O, and U is
    // encrypted with the key.
    if(revision < 5)
    {
      try {
        mMD5 = MessageDigest.getInstance("MD5");
      } 
      catch(NoSuchAlgorithmException e) {
        Logger.log("Unexpected error!! MD5 does not supported.", 5);
        return;
      }
      mO = computeO(mRevision, userPass, ownerPass);
      mEncryptionKey = computeEncryptionKey(mRevision, mPad, userPass, mO,
                                            permissions, fileID, metadataEncrypted);
      mU = computeU(mRevision, mPad, fileID, mEncryptionKey);
    }
    else
    {
      // Revision 5 is written as 6, so computeHash takes the iterated hash path for every new
      // file.
      if(revision == 5)
      {
        /* treated as 6 */
        Logger.log("PDF encryption revision 5 is not supported."+
                   "  Revision is updated to 6.", 5);
        mRevision = 6;
      }
      // The file key is random. U and UE must exist before O and OE because the owner hash takes
      // the 48-byte U as input, and Perms comes last because it is encrypted with the key.
      mEncryptionKey = generateRandom(32);
      computeUAndUE(userPass);
      computeOAndOE(ownerPass);
      computePerms(permissions, metadataEncrypted);
    }
  }

  /**
   * constructor for decryption
   */
  public PDFStandardSecurity(String userPass,
                             byte[] O,
                             byte[] fileID,
                             int revision,
                             int permissions,
                             int keyLen,
                             boolean metadataEncrypted,
                             int algorithm,
                             byte[] U,
                             byte[] OE,
                             byte[] UE,
                             byte[] perms)
    throws GeneralSecurityException
  {
    this.mUserPass = userPass;
    // Reading supplies no owner password; authenticateOwnerPassword receives one to check.
    this.mOwnerPass = null;
    this.mFileID = fileID;
    this.mRevision = revision;
    this.mPermissions = permissions;
    this.mKeyLen = keyLen;
    this.mO = O;
    this.mAlgorithm = algorithm;

    if(revision < 5)
    {
      try {
        mMD5 = MessageDigest.getInstance("MD5");
      } 
      catch(NoSuchAlgorithmException e) {
        Logger.log("Unexpected error!! MD5 does not supported.", 5);
        return;
      }
      // The key comes from the user password and the stored O; U is recomputed, so callers check a
      // password by passing the file's U to authenticateUserPassword.
      mEncryptionKey = computeEncryptionKey(mRevision, mPad, userPass, mO,
                                            permissions, fileID, metadataEncrypted);
      mU = computeU(mRevision, mPad, fileID, mEncryptionKey);
    }
    else
    {
      mU = U;
      mOE = OE;
      mUE = UE;
      mPerms = perms;
      
      // The password is checked before anything is derived, so a wrong one throws instead of
      // yielding a useless key.
      if(!authenticateUserPassword2A(userPass))
        throw new GeneralSecurityException("User password is not correct.");

      // The key is recovered from UE first because validatePerms decrypts Perms with it.
      mEncryptionKey = computeEncryptionKey2A(userPass, U, UE);
      if(!validatePerms(perms, permissions))
        throw new GeneralSecurityException("Decrypted /Perms entry does not have expected data.");
    }
  }


  /**
   * Arrays of different lengths never compare equal.
   */
  private static boolean equals(byte[] b1, byte[] b2)
  {
    int len1 = b1.length;
    int len2 = b2.length;
    if(len1 != len2) return false;
    for(int i = 0; i < len1; i++)
    {
      if(b1[i] != b2[i]) return false;
    }
    return true;
  }

  /**
   * Compares only the first len bytes; both arrays must hold at least len bytes or an
   * ArrayIndexOutOfBoundsException follows.
   */
  private static boolean equals(byte[] b1, byte[] b2, int len)
  {
    for(int i = 0; i < len; i++)
    {
      if(b1[i] != b2[i]) return false;
    }
    return true;
  }

  public boolean authenticateUserPassword(byte[] U)
  {
    // computeU35 fills only the first 16 of U's 32 bytes, so revision 3 and up compare just those;
    // revision 2 compares all of U.
    if(mRevision >= 3)
    {
      /* check only first 16 bytes */
      if(equals(U, mU, 16))
        return true;
    }
    else
    {
      if(equals(U, mU))
        return true;
    }
    return false;
  }

  public boolean authenticateOwnerPassword(String ownerPass)
  {
    // Below revision 5, O is recomputed from the stored user password and the candidate owner
    // password, then compared with the stored O.
    if(mRevision < 5)
    {
    byte[] O = computeO(mRevision, mUserPass, ownerPass);
    if(equals(O, mO))
      return true;
    }
    else
    {
      return authenticateOwnerPassword2A(ownerPass);
    }
    return false;
  }

  public int getRevision()
  {
    return mRevision;
  }

  public int getPermissions()
  {
    return mPermissions;
  }

  public int getKeyLen()
  {
    return mKeyLen;
  }

  public byte[] getU()
  {
    return mU;
  }

  public byte[] getO()
  {
    return mO;
  }

  public byte[] getUE()
  {
    return mUE;
  }

  public byte[] getOE()
  {
    return mOE;
  }

  public byte[] getPerms()
  {
    return mPerms;
  }

  public byte[] getEncryptionKey()
  {
    return mEncryptionKey;
  }

  /**
   * Per-object key: MD5 over the base key, the low 3 bytes of the object number and the low 2
   * bytes of the generation number, each least significant first, plus four fixed bytes when AES
   * is selected.
   */
  private byte[] generateEncryptionKey(int objNo, int genNo)
  {
    /* make sure keyLen is in byte */
    int n = mKeyLen/8;
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    try
    {
      ba.write(mEncryptionKey);
      ba.write((byte)(objNo));
      ba.write((byte)(objNo >> 8));
      ba.write((byte)(objNo >> 16));
      ba.write((byte)(genNo));
      ba.write((byte)(genNo >> 8));
      if(mAlgorithm == ALGORITHM_AES)
      {
        ba.write((byte)(0x73));
        ba.write((byte)(0x41));
        ba.write((byte)(0x6c));
        ba.write((byte)(0x54));
      }
    }
    catch(java.io.IOException e)
    {
      Logger.log(e);
    }
    /* MD5 */
    byte[] digest = mMD5.digest(ba.toByteArray());

    /* Number of bytes of MD5 code to use */
    int keyLen = n+5;
    // The key is n+5 bytes, capped at the 16-byte digest: a 40-bit key gives 5+5 = 10 bytes, and a
    // 128-bit key gives 16+5 = 21, cut to 16.
    if(keyLen > 16) keyLen = 16;
    byte[] key = new byte[keyLen];
    System.arraycopy(digest, 0, key, 0, keyLen);
    return key;
  }

  public byte[] encrypt(byte[] data, int objNo, int genNo)
  {
    // Below revision 5 each object gets its own key; from revision 5 on, objNo and genNo are
    // ignored and the file key is used as is. A failed cipher yields null.
    if(mRevision < 5)
    {
      byte[] key = generateEncryptionKey(objNo, genNo);
      if(mAlgorithm == ALGORITHM_AES)
        return AESEncrypt(data, key);
      else
        return RC4Encrypt(data, key);
    }
    else
      return AESEncrypt(data, mEncryptionKey);
  }

  public OutputStream getCipherOutputStream(OutputStream out, int objNo, int genNo)
  {
    // Same key choice as encrypt, applied to a wrapping stream.
    if(mRevision < 5)
    {
      byte[] key = generateEncryptionKey(objNo, genNo);
      if(mAlgorithm == ALGORITHM_AES)
        return getAESOutputStream(out, key);
      else
        return getRC4OutputStream(out, key);
    }
    else
      return getAESOutputStream(out, mEncryptionKey);
  }

  public byte[] decrypt(byte[] data, int objNo, int genNo)
  {
    // Same key choice as encrypt, so data encrypted with a given object and generation number
    // decrypts only with the same numbers.
    if(mRevision < 5)
    {
      byte[] key = generateEncryptionKey(objNo, genNo);
      if(mAlgorithm == ALGORITHM_AES)
        return AESDecrypt(data, key);
      else
        return RC4Decrypt(data, key);
    }
    else
      return AESDecrypt(data, mEncryptionKey);
  }

  public InputStream getCipherInputStream(InputStream in, int objNo, int genNo)
  {
    // Same key choice as decrypt, applied to a wrapping stream.
    if(mRevision < 5)
    {
      byte[] key = generateEncryptionKey(objNo, genNo);
      if(mAlgorithm == ALGORITHM_AES)
        return getAESInputStream(in, key);
      else
        return getRC4InputStream(in, key);
    }
    else
      return getAESInputStream(in, mEncryptionKey);
  }

  /**
   * Returns 32 bytes: the password's ISO-8859-1 bytes, cut to 32 or filled out from the start of
   * mPad. A 3-byte password keeps its 3 bytes followed by the first 29 bytes of mPad, and a null
   * or empty password yields all of mPad.
   */
  private byte[] padPass(String pass)
  {
    byte[] padded = new byte[32];
    if(pass != null && !pass.equals(""))
    {
      byte[] original;
      try
      {
        original = pass.getBytes("ISO8859_1");
      }
      catch(UnsupportedEncodingException e)
      {
        Logger.log("Unexpected exception: ISO8859_1 not supported.", 5);
        return null;
      }
      int n = original.length;
      if(n >= 32)
        System.arraycopy(original, 0, padded, 0, 32);
      else
      {
        System.arraycopy(original, 0, padded, 0, n);
        System.arraycopy(mPad, 0, padded, n, 32-n);
      }
    }
    else
    {
      System.arraycopy(mPad, 0, padded, 0, 32);
    }

    return padded;
  }

  /**
   * The RC4 and AES wrappers below log any exception from the helper and return null, so callers
   * get null instead of an exception.
   */
  private byte[] RC4Encrypt(byte[] data, byte[] key)
  {
    try
    {
      return JCERC4Util.encrypt(data, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private byte[] RC4Decrypt(byte[] data, byte[] key)
  {
    try
    {
      return JCERC4Util.decrypt(data, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private OutputStream getRC4OutputStream(OutputStream out, byte[] key)
  {
    try
    {
      return JCERC4Util.getCipherOutputStream(out, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private InputStream getRC4InputStream(InputStream in, byte[] key)
  {
    try
    {
      return JCERC4Util.getCipherInputStream(in, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private byte[] AESEncrypt(byte[] data, byte[] key)
  {
    try
    {
      return JCEAESUtil.encrypt(data, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private byte[] AESDecrypt(byte[] data, byte[] key)
  {
    try
    {
      return JCEAESUtil.decrypt(data, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private OutputStream getAESOutputStream(OutputStream out, byte[] key)
  {
    try
    {
      return JCEAESUtil.getCipherOutputStream(out, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  private InputStream getAESInputStream(InputStream in, byte[] key)
  {
    try
    {
      return JCEAESUtil.getCipherInputStream(in, key);
    } 
    catch(Exception e)
    {
      Logger.log(e);
    }
    return null;
  }

  /**
   * Returns a new array with every byte XORed with val and leaves the input untouched; for example
   * a key byte 0x0A with val 3 becomes 0x09.
   */
  private byte[] XORKey(byte[] key, int val)
  {
    byte[] newKey = new byte[key.length];
    for(int i = 0; i < key.length; i++)
    {
      newKey[i] = (byte)((int)key[i] ^ val);
    }
    return newKey;
  }

  private byte[] computeO(int revision, String userPass, String ownerPass)
  {
    byte[] padded;
    // With no owner password, the user password stands in for it.
    if(ownerPass == null || ownerPass.equals(""))
      padded = padPass(userPass);
    else
      padded = padPass(ownerPass);

    /* MD5 */
    byte[] digest = mMD5.digest(padded);

    byte[] key;
    // Revision 3+ rehashes 50 times, each time the first mKeyLen/8 bytes of the previous digest,
    // and uses the first mKeyLen/8 digest bytes. Revision 2 uses the first 5 digest bytes.
    if(revision >= 3)
    {
      for(int i = 0; i < 50; i++)
        digest = mMD5.digest(Arrays.copyOf(digest, mKeyLen/8));
      key = new byte[mKeyLen/8];
      System.arraycopy(digest, 0, key, 0, mKeyLen/8);
    }
    else
    {
      /* revision 2 */
      key = new byte[5];
      System.arraycopy(digest, 0, key, 0, 5);
    }

    // The padded user password is RC4-encrypted; revision 3 and up re-encrypt it 19 more times
    // with the key XORed by 1 through 19, making 20 passes in all.
    byte[] result = RC4Encrypt(padPass(userPass), key);
    if(revision >= 3)
    {
      for(int i = 1; i <= 19; i++)
        result = RC4Encrypt(result, XORKey(key, i));
    }

    return result;
  }

  /**
   * Revision 2: U is the pad RC4-encrypted with the file key.
   */
  private byte[] computeU34(byte[] pad, byte[] encriptionKey)
  {
    return RC4Encrypt(pad, encriptionKey);
  }

  /**
   * MD5 of the pad and file ID, encrypted in 20 passes as in computeO; RC4 keeps the 16-byte
   * length, so the last 16 bytes of the 32-byte result stay zero.
   */
  private byte[] computeU35(byte[] pad, byte[] fileID, byte[] encriptionKey)
  {
    mMD5.update(pad);
    byte[] digest = mMD5.digest(fileID);
    byte[] tmp = RC4Encrypt(digest, encriptionKey);
    for(int i = 1; i <= 19; i++)
    {
      tmp = RC4Encrypt(tmp, XORKey(encriptionKey, i));
    }

    byte[] result = new byte[32];
    System.arraycopy(tmp, 0, result, 0, 16);
    return result;
  }

  private byte[] computeU(int revision, byte[] pad, byte[] fileID,
                          byte[] encriptionKey)
  {
    byte[] result;
    if(revision >= 3)
      result = computeU35(pad, fileID, encriptionKey);
    else
      result = computeU34(pad, encriptionKey);

    return result;
  }

  /**
   * MD5 over the padded user password, O, the permissions as 4 bytes least significant first, the
   * file ID and, for revision 3 and up with unencrypted metadata, four 0xff bytes. For example,
   * permissions -4 become FC FF FF FF.
   */
  private byte[] computeEncryptionKey(int revision, byte[] pad,
                                      String userPass,
                                      byte[] o,
                                      int permissions,
                                      byte[] fileID,
                                      boolean metadataEncrypted)
  {
    byte[] b = new byte[4];

    mMD5.update(padPass(userPass));
    mMD5.update(o);
    b[0] = (byte)(permissions);
    b[1] = (byte)(permissions >> 8);
    b[2] = (byte)(permissions >> 16);
    b[3] = (byte)(permissions >> 24);
    mMD5.update(b);
    byte[] digest;
    if(revision < 3 || metadataEncrypted)
    {
      digest = mMD5.digest(fileID);
    }
    else
    {
      byte[] f = {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
      mMD5.update(fileID);
      digest = mMD5.digest(f);
    }
    // Revision 3+ rehashes 50 times, each time the first mKeyLen/8 bytes of the previous digest.
    if(revision >= 3)
    {
      for(int i = 0; i < 50; i++)
        digest = mMD5.digest(Arrays.copyOf(digest, mKeyLen/8));
    }

    // The key is the first keyLen/8 digest bytes at every revision; for example 40 bits give 5
    // bytes.
    byte[] result = new byte[mKeyLen/8];
    System.arraycopy(digest, 0, result, 0, mKeyLen/8);
    return result;
  }

  /**
   * Normalizes a password with NFKC and converts it into UTF-8 bytes for the
   * Standard Security Handler. The array is restricted to a maximum 127 length.
   * This static method is accessible from other classes in this package.
   * @param password plain-text string password (user or owner)
   * @return byte[] from UTF-8 conversion
   */
  static byte[] normalizePassword(String password)
  {
     // A null password counts as empty and yields a zero-length array.
     if(password == null)
     {
         return new byte[0];
     }
     String normalizedPass = Normalizer.normalize(password, Normalizer.Form.NFKC);
     byte[] passwordBytes = null;
     try
     {
         passwordBytes = normalizedPass.getBytes("UTF-8");
     }
     catch (UnsupportedEncodingException e)
     {
         Logger.log(e);
     }
     // The limit counts bytes, not characters, so a multi-byte UTF-8 character can be split at
     // byte 127.
     if(passwordBytes.length > 127)
     {
         byte[] tmp = new byte[127];
         System.arraycopy(passwordBytes, 0, tmp, 0, 127);
         passwordBytes = tmp;
     }
     return passwordBytes;
  }

  /**
   * Hashes the password with U bytes 32 to 39 and compares the result with U's first 32 bytes,
   * matching the layout computeUAndUE writes.
   */
  private boolean authenticateUserPassword2A(String userPass)
  {
    byte[] upass = normalizePassword(userPass);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      buf.write(upass);
      buf.write(mU, 32, 8);
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
    byte[] hash = computeHash(buf.toByteArray(), upass, null);
    return equals(hash, mU, 32);
  }

  /**
   * The owner check salts with O bytes 32 to 39 and appends all 48 bytes of U; U is also passed to
   * computeHash so each round includes it.
   */
  private boolean authenticateOwnerPassword2A(String ownerPass)
  {
    byte[] opass = normalizePassword(ownerPass);
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    try {
      buf.write(opass);
      buf.write(mO, 32, 8);
      buf.write(mU, 0, 48);
    }
    catch (IOException e)
    {
      Logger.log(e);
    }

    byte[] hash = computeHash(buf.toByteArray(), opass, mU);
    return equals(hash, mO, 32);
  }

  /**
   * The intermediate key is hashed from the password and U bytes 40 to 47, then UE is
   * AES-CBC-decrypted with a zero IV to recover the 32-byte file key.
   */
  private byte[] computeEncryptionKey2A(String userPass,
                                        byte[] U,
                                        byte[] UE)
  {
    byte[] upass = normalizePassword(userPass);
    ByteArrayOutputStream upassBuf = new ByteArrayOutputStream();
    upassBuf.write(upass, 0, upass.length);
    upassBuf.write(U, 40, 8);
    byte[] ueKey = computeHash(upassBuf.toByteArray(), upass, null);
    return AESDecrypt(UE, ueKey, null);
  }

  /**
   * Owner counterpart: salts with O bytes 40 to 47 plus all of U, and decrypts OE.
   */
  private byte[] computeEncryptionKey2A(String ownerPass,
                                        byte[] O,
                                        byte[] U,
                                        byte[] OE)
  {
    byte[] opass = normalizePassword(ownerPass);
    ByteArrayOutputStream opassBuf = new ByteArrayOutputStream();
    opassBuf.write(opass, 0, opass.length);
    opassBuf.write(O, 40, 8);
    opassBuf.write(U, 0, 48);
    byte[] oeKey = computeHash(opassBuf.toByteArray(), opass, U);
    return AESDecrypt(OE, oeKey, null);
  }

  /**
   * Decrypts the 16-byte block with the file key. It passes only if bytes 9 to 11 hold the marker
   * that computePerms writes and bytes 0 to 3, read least significant first, equal the given
   * permissions.
   */
  private boolean validatePerms(byte[] perms, int permissions)
  {
    byte[] d = AESDecryptECB(perms, mEncryptionKey);
    if(d[9] == (byte)0x61 && d[10] == (byte)0x64 && d[11] == (byte)0x62)
    {
      int p = ((int)(d[3]&0xFF) << 24) | ((int)(d[2] & 0xFF) << 16) |
              ((int)(d[1] & 0xFF) << 8) | ((int)(d[0] & 0xFF));
      if(p != permissions)
        return false;
    }
    else
      return false;

    return true;
  }

  private byte[] computeHash(byte[] input, byte[] inputPassword, byte[] userKey)
  {
    // Revision 5 uses a single SHA-256 of the input, and every other revision uses the iterated
    // hash; only a decryption instance keeps revision 5.
    if(this.mRevision == 5)
    {
      MessageDigest md = null;
      try {
        md = MessageDigest.getInstance("SHA-256");
      }
      catch(NoSuchAlgorithmException e)
      {
        Logger.log(e);
      }
      return md.digest(input);
    }
    else
      return computeHash2B(input, inputPassword, userKey);
  }

  /**
   * Iterated hash: K starts as SHA-256 of the input. Each round AES-encrypts a block built from
   * the password and K, picks a SHA-2 variant from the ciphertext, and hashes the ciphertext into
   * the next K.
   */
  private byte[] computeHash2B(byte[] input, byte[] inputPassword, byte[] userKey)
  {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("SHA-256");
    }
    catch(NoSuchAlgorithmException e)
    {
      Logger.log(e);
    }
    byte[] K = md.digest(input);
    int round = 0;
    for(;;)
    {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Repeating the password, K and the optional 48-byte U 64 times makes the length a multiple
      // of 16, as AES/CBC/NoPadding needs; for example a 5-byte password with a 32-byte K gives 37
      // × 64 = 2368 = 148 × 16 bytes.
      for(int i = 0; i < 64; i++)
      {
        buf.write(inputPassword, 0, inputPassword.length);
        buf.write(K, 0, K.length);
        if(userKey != null) buf.write(userKey, 0, 48);
      }
      byte[] K1 = buf.toByteArray();
      byte[] key = new byte[16];
      byte[] iv = new byte[16];
      // The AES-128 key and IV are the first and second 16 bytes of K; every digest chosen here is
      // at least 32 bytes long.
      System.arraycopy(K, 0, key, 0, 16);
      System.arraycopy(K, 16, iv, 0, 16);
      byte[] E = AESEncrypt(K1, key, iv);
      int b = 0;
      // Summing each byte mod 3 and taking the total mod 3 equals the first 16 bytes of E, read as
      // one big-endian number, mod 3, because 256 leaves remainder 1 when divided by 3.
      for(int i = 0; i < 16; i++)
      {
        b += (E[i] & 0xFF) % 3;
      }
      // Remainders 0, 1 and 2 select SHA-256, SHA-384 and SHA-512, giving the next K 32, 48 or 64
      // bytes.
      switch(b % 3)
      {
        case 0:
          md = null;
          try {
            md = MessageDigest.getInstance("SHA-256");
          }
          catch(NoSuchAlgorithmException e)
          {
            Logger.log(e);
          }
          break;
        case 1:
          md = null;
          try {
            md = MessageDigest.getInstance("SHA-384");
          }
          catch(NoSuchAlgorithmException e)
          {
            Logger.log(e);
          }
          break;
        case 2:
          md = null;
          try {
            md = MessageDigest.getInstance("SHA-512");
          }
          catch(NoSuchAlgorithmException e)
          {
            Logger.log(e);
          }
          break;
        default:
          md = null;
          try {
            md = MessageDigest.getInstance("SHA-256");
          }
          catch(NoSuchAlgorithmException e)
          {
            Logger.log(e);
          }
          break;
      }
      K = md.digest(E);
      int lastByte = E[E.length-1] & 0xFF;
      // At least 64 rounds run. After that the loop stops once E's last byte is at most round-32:
      // at round 64 it must be 32 or less, and since the byte never exceeds 255, round 287 always
      // stops.
      if(++round >= 64)
      {
        if(lastByte <= (round-32)) break;
      }

    }
    byte[] result = new byte[32];
    System.arraycopy(K, 0, result, 0, 32);
    return result;
  }

  /**
   * Sixteen random bytes: the first 8 salt the hash stored in U for validation, and the last 8
   * salt the hash that wraps the file key into UE. U holds the hash in bytes 0 to 31 and the
   * random bytes in 32 to 47.
   */
  private void computeUAndUE(String userPass)
  {
    byte[] rand = generateRandom(16);

    byte[] upass = normalizePassword(userPass);
    byte[] input = new byte[upass.length+8];
    System.arraycopy(upass, 0, input, 0, upass.length);
    System.arraycopy(rand, 0, input, upass.length, 8);

    byte[] hash = computeHash(input, upass, null);
    mU = new byte[48];
    System.arraycopy(hash, 0, mU, 0, 32);
    System.arraycopy(rand, 0, mU, 32, 16);

    // Only the salt part of input is overwritten; the password prefix is reused.
    System.arraycopy(rand, 8, input, upass.length, 8);

    hash = computeHash(input, upass, null);

    // A 32-byte key encrypted under a 32-byte hash is AES-256-CBC with a zero IV and no padding,
    // so UE is 32 bytes.
    mUE = AESEncrypt(mEncryptionKey, hash, null);
  }

  private void computeOAndOE(String ownerPass)
  {
    byte[] rand = generateRandom(16);
    byte[] opass = normalizePassword(ownerPass);
    // Same scheme as computeUAndUE, but input ends with all 48 bytes of mU, so mU must already be
    // set.
    byte[] input = new byte[opass.length+8+48];
    System.arraycopy(opass, 0, input, 0, opass.length);
    System.arraycopy(rand, 0, input, opass.length, 8);
    System.arraycopy(mU, 0, input, opass.length+8, 48);

    byte[] hash = computeHash(input, opass, mU);
    mO = new byte[48];
    System.arraycopy(hash, 0, mO, 0, 32);
    System.arraycopy(rand, 0, mO, 32, 16);

    System.arraycopy(rand, 8, input, opass.length, 8);

    hash = computeHash(input, opass, mU);
    mOE = AESEncrypt(mEncryptionKey, hash, null);
  }

  /**
   * The 16-byte block holds the permissions least significant first in bytes 0 to 3, 0xff in bytes
   * 4 to 7, a metadata flag in byte 8, a fixed marker in bytes 9 to 11 and random bytes in 12 to
   * 15.
   */
  private void computePerms(int perms, boolean encryptMetadata)
  {
    byte[] result = new byte[16];
    result[0] = (byte)(perms&0xFF);
    result[1] = (byte)((perms>>8)&0xFF);
    result[2] = (byte)((perms>>16)&0xFF);
    result[3] = (byte)((perms>>24)&0xFF);
    result[7] = result[6] = result[5] = result[4] = (byte)0xff;
    if(encryptMetadata)
      result[8] = (byte)0x54;
    else
      result[8] = (byte)0x46;
    result[9] = (byte)0x61;
    result[10] = (byte)0x64;
    result[11] = (byte)0x62;
    byte[] rand = generateRandom(4);
    System.arraycopy(rand, 0, result, 12, 4);

    // Exactly one AES block is encrypted in ECB mode under the 32-byte file key.
    result = AESEncryptECB(result, mEncryptionKey);

    mPerms = result;
  }

  /**
   * A null iv means 16 zero bytes. With NoPadding the data length must be a multiple of 16, or the
   * cipher throws, which is logged and yields null.
   */
  private byte[] AESEncrypt(byte[] data, byte[] key, byte[] iv)
  {
    if(iv == null) iv = new byte[16];

    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivspec = new IvParameterSpec(iv);

    byte[] encrypted = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivspec);
      encrypted = cipher.doFinal(data);
    }
    catch (Exception e) {
      Logger.log(e);
    }
    return encrypted;
  }

  /**
   * Mirror of the three-argument AESEncrypt, with the same zero-IV default and length rule.
   */
  private byte[] AESDecrypt(byte[] data, byte[] key, byte[] iv)
  {
    if(iv == null) iv = new byte[16];

    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivspec = new IvParameterSpec(iv);

    byte[] decrypted = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivspec);
      decrypted = cipher.doFinal(data);
    }
    catch (Exception e) {
      Logger.log(e);
    }
    return decrypted;
  }

  /**
   * ECB uses no IV; the data length must still be a multiple of 16.
   */
  private byte[] AESEncryptECB(byte[] data, byte[] key)
  {
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

    byte[] encrypted = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
      encrypted = cipher.doFinal(data);
    }
    catch (Exception e) {
      Logger.log(e);
    }
    return encrypted;
  }

  private byte[] AESDecryptECB(byte[] data, byte[] key)
  {
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

    byte[] decrypted = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
      decrypted = cipher.doFinal(data);
    }
    catch (Exception e) {
      Logger.log(e);
    }
    return decrypted;
  }

  /**
   * Fills a new array of byteLength bytes from a SHA1PRNG instance.
   */
  private byte[] generateRandom(int byteLength)
  {
    byte[] key = new byte[byteLength];
    SecureRandom rand = null;
    try {
      rand = SecureRandom.getInstance("SHA1PRNG");
    }
    catch(NoSuchAlgorithmException e)
    {
      Logger.log(e);
    }
    rand.nextBytes(key);
    return key;
  }
}
