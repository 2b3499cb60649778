/*
 * Checks PDFStandardSecurity, which derives the file key and the /O, /U, /OE, /UE and /Perms
 * entries of PDF standard security. It tests against fixed reference values and by encrypt-decrypt
 * round trips. The eight-argument constructor takes both passwords and computes the entries, as a
 * writer does. The twelve-argument constructor takes the user password with the stored entries and
 * rebuilds the key, as a reader does. encrypt, decrypt and the stream methods take an object
 * number and a generation number.
 */
package oracle.xdo.common.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

public class PDFStandardSecurityTest
{
  private static final int RC4 = PDFStandardSecurity.ALGORITHM_RC4;
  private static final int AES = PDFStandardSecurity.ALGORITHM_AES;

  private static byte[] hex(String s)
  {
    return HexFormat.of().parseHex(s);
  }

  /*
   * Reference values from a PDF encrypted by Debian's qpdf 11.3 with
   * "--static-id --encrypt user owner <bits>", holding the Info string
   * (Hello PDF) in object 2 0; revision 3 with a 40-bit key, which qpdf
   * does not write, comes from PDFBox with the same ID.
   */
  private static final byte[] ID = hex("31415926535897932384626433832795");
  /**
   * Plain text of the Info string in the reference files; each decrypt below must give it back.
   */
  private static final byte[] HELLO = "Hello PDF".getBytes(StandardCharsets.ISO_8859_1);

  @Test
  public void reproducesAndReadsQpdfEntries() throws Exception
  {
    // revision 2, RC4 40-bit
    PDFStandardSecurity r2 = new PDFStandardSecurity("user", "owner", ID, 2, -4, 40, true, RC4);
    // Revision 2 fully determines both entries, so they must match the reference byte for byte.
    assertArrayEquals(hex("94e8094419662a774442fb072e3d9f19e9d130ec09a4d0061e78fe920f7ab62f"), r2.getO());
    assertArrayEquals(hex("2aa12f26bcf1a217c0f1ee491745f646671475ae85bddf3e3c1a45a8457391cb"), r2.getU());
    // The arguments are the ciphertext, then object number 2 and generation 0 of the Info string.
    assertArrayEquals(HELLO, r2.decrypt(hex("b756321960a0c98f43"), 2, 0));

    // revision 4, AES-128; the second half of a revision 3+ /U is arbitrary
    PDFStandardSecurity r4 = new PDFStandardSecurity("user", "owner", ID, 4, -4, 128, true, AES);
    assertArrayEquals(hex("0ba3835f88f90388e74e54584125ce142be0de24c6b0d37746e075b891756671"), r4.getO());
    byte[] qpdfU = hex("763f954d16622015ee88b60b3eb8f7590122456a91bae5134273a6db134c87c4");
    assertArrayEquals(Arrays.copyOf(qpdfU, 16), Arrays.copyOf(r4.getU(), 16));
    // The full reference /U, including its arbitrary tail, must still authenticate the user
    // password.
    assertTrue(r4.authenticateUserPassword(qpdfU));
    assertArrayEquals(HELLO, r4.decrypt(
      hex("a314d665e9ecab8fe046102e09429331f2bb2d9fa3d97cfef7d7e74ba0757f2f"), 2, 0));

    // revision 3, RC4 40-bit, from PDFBox 3.0.3 (form filling denied), Info in object 3 0;
    // qpdf reads it with either password and shows the key 83629a601a
    byte[] o3 = hex("cf2662e6fb01997cc7651e17056d4dfad2c78dd5f3f4109bdffb50433bb04670");
    // Reader form with no /U, /OE, /UE or /Perms, which are passed as null: below revision 5 the
    // key comes from the user password, /O, /P and the ID.
    PDFStandardSecurity r3 = new PDFStandardSecurity("user", o3, ID, 3, -260, 40, true, RC4,
                                                     null, null, null, null);
    // Five bytes, the 40-bit key.
    assertArrayEquals(hex("83629a601a"), r3.getEncryptionKey());
    assertTrue(r3.authenticateUserPassword(
      hex("a4ad2db8daf69638be8c38343b86a60c28bf4e5e4e758a4164004e56fffa0108")));
    assertArrayEquals(HELLO, r3.decrypt(hex("21272d6a41c36b713e"), 3, 0));

    // revision 6, AES-256: the random salts come from the file
    byte[] o = hex("f0196518367617054d02a41a9dc478a040b859c877b069c41482eb41f6409342"
                   + "d4b1fb2686bf01a824f25b6ab8663c6e");
    byte[] u = hex("e502af57e0d57057be90e2af26c683ed419723aec0cef14b72e2aa54b58a1063"
                   + "1d936f8297ea2f174aa42f3c4df49279");
    byte[] oe = hex("80a4740f83f8251f1fec20cf05bb8a88695e3f400aeb6b790edcdf8b9bc7cf87");
    byte[] ue = hex("e77befa6872aa5dc5f39e78d797eb22da8851eab1b8f9439da96e18023fb04c0");
    byte[] perms = hex("88c46107e60ba99db4eadb5f56ce3da2");
    PDFStandardSecurity r6 = new PDFStandardSecurity("user", o, ID, 6, -4, 256, true, AES,
                                                     u, oe, ue, perms);
    // In revision 6 the owner password is checked on its own, and the user password does not pass
    // as owner.
    assertTrue(r6.authenticateOwnerPassword("owner"));
    assertFalse(r6.authenticateOwnerPassword("user"));
    assertArrayEquals(HELLO, r6.decrypt(
      hex("f55a32e343ef9d3b79725222fb9c01551e6e41f9529134ce89671648e69b9915"), 2, 0));
    // In revision 6 a wrong user password makes the constructor itself throw; below revision 5 an
    // instance is still built and its check fails instead.
    assertThrows(GeneralSecurityException.class, () ->
      new PDFStandardSecurity("wrong", o, ID, 6, -4, 256, true, AES, u, oe, ue, perms));
    // a /P that does not match the encrypted /Perms is refused
    assertThrows(GeneralSecurityException.class, () ->
      new PDFStandardSecurity("user", o, ID, 6, -8, 256, true, AES, u, oe, ue, perms));
  }

  @Test
  public void roundTripsEveryRevisionAndChecksPasswords() throws Exception
  {
    byte[] data = "BT /F1 12 Tf (text) Tj ET".getBytes(StandardCharsets.ISO_8859_1);
    // Each row is revision, key length in bits, and algorithm.
    int[][] cases = { {2, 40, RC4}, {3, 128, RC4}, {4, 128, AES}, {6, 256, AES} };
    for (int[] c : cases)
    {
      int rev = c[0], len = c[1], alg = c[2];
      // Writer side: the entries are computed from the two passwords, with the same /P for every
      // case.
      PDFStandardSecurity enc = new PDFStandardSecurity("u", "o", ID, rev, -3904, len, false, alg);
      // The key is bits / 8 bytes long: 40 gives 5, 128 gives 16 and 256 gives 32.
      assertEquals(len / 8, enc.getEncryptionKey().length);

      byte[] cipher = enc.encrypt(data, 7, 0);
      assertFalse(Arrays.equals(data, cipher));
      assertArrayEquals(data, enc.decrypt(cipher, 7, 0), "revision " + rev);
      if (alg == RC4)
        assertFalse(Arrays.equals(data, enc.decrypt(cipher, 8, 0)), "per-object key " + rev);

      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      // Closing before reading the buffer makes the stream write out everything it still holds.
      try (OutputStream os = enc.getCipherOutputStream(bo, 7, 0))
      {
        os.write(data);
      }
      assertArrayEquals(data, enc.getCipherInputStream(
        new ByteArrayInputStream(bo.toByteArray()), 7, 0).readAllBytes());

      // the reader's side: the file key again from the stored entries and the user password
      PDFStandardSecurity dec = new PDFStandardSecurity("u", enc.getO(), ID, rev, -3904, len, false,
                                                        alg, enc.getU(), enc.getOE(), enc.getUE(),
                                                        enc.getPerms());
      // For every revision, the reader rebuilds exactly the writer's key.
      assertArrayEquals(enc.getEncryptionKey(), dec.getEncryptionKey());
      assertArrayEquals(data, dec.decrypt(cipher, 7, 0));
      assertTrue(dec.authenticateUserPassword(enc.getU()));
      assertTrue(dec.authenticateOwnerPassword("o"));
      assertFalse(dec.authenticateOwnerPassword("x"));
      // Only below revision 5 can a wrong password still build an instance to test; revision 6
      // throws, as the first test shows.
      if (rev < 5)
      {
        PDFStandardSecurity bad = new PDFStandardSecurity("x", enc.getO(), ID, rev, -3904, len,
                                                          false, alg, enc.getU(), null, null, null);
        assertFalse(bad.authenticateUserPassword(enc.getU()));
      }
    }
  }
}
