package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.xdo.delivery.ssh2.hmac.jce.JceHMACFactory;
import oracle.xdo.delivery.ssh2.transport.DiffieHellman;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_KEXINIT (RFC 4253, section 7.1): a cookie and ten algorithm name-lists.
 */
public class SshMsgKexInit extends SSHMessage {
  protected static final int SSH_MSG_KEXINIT = 20;

  private static final String HOST_KEY_ALGORITHMS = "rsa-sha2-512,rsa-sha2-256,ssh-rsa,ssh-dss";

  private byte[] mCookie = new byte[16];

  /**
   * kex, host key, cipher and MAC (each client to server, then server to client), compression
   * and language (the same) name-lists.
   */
  private String[] mLists = new String[10];

  /**
   * Builds the client's lists. A null list gives all supported names in their order of
   * preference; a custom list keeps the supported names (and "ext-info-c") that it holds.
   */
  public SshMsgKexInit(String pKex, String pHostKey, String pEnc, String pMac) {
    super(SSH_MSG_KEXINIT);
    new SecureRandom().nextBytes(mCookie);
    List macs = new JceHMACFactory().getSupportedMacs();
    mLists[0] = select(pKex, DiffieHellman.getSupportedAlgorithms());
    mLists[1] = select(pHostKey, HOST_KEY_ALGORITHMS.split(","));
    mLists[2] = mLists[3] = select(pEnc, SshCipher.getSupportedCiphers());
    mLists[4] = mLists[5] = select(pMac, (String[])macs.toArray(new String[0]));
    mLists[6] = mLists[7] = "none";
    mLists[8] = mLists[9] = "";
  }

  // Constructor for the decoding case
  public SshMsgKexInit(ByteArrayReader pBar) throws SSHMessageException {
    super(SSH_MSG_KEXINIT);
    try {
      if (pBar.read(mCookie) != mCookie.length) {
        throw new IOException("short cookie");
      }
      for (int i = 0; i < mLists.length; i++) {
        mLists[i] = pBar.readString();
      }
    } catch (IOException e) {
      throw new SSHMessageException("Error in decrypting message");
    }
  }

  private static String select(String pList, String[] pSupported) {
    String all = String.join(",", pSupported);
    if (pList == null) {
      return all;
    }
    String result = "";
    for (String name : pList.split(",")) {
      name = name.trim();
      if (("," + all + ",ext-info-c,").contains("," + name + ",")) {
        result += (result.length() == 0 ? "" : ",") + name;
      }
    }
    return result.length() == 0 ? all : result;
  }

  public String getSupportedKexString() {
    return mLists[0];
  }

  /**
   * @param pIndex 0 kex, 1 host key, 2/3 cipher, 4/5 MAC, 6/7 compression, 8/9 language
   */
  public String[] getNameList(int pIndex) {
    return mLists[pIndex].split(",");
  }

  public ByteArrayWriter constructByteArray() throws SshException {
    ByteArrayWriter baw = new ByteArrayWriter();
    try {
      baw.write(SSH_MSG_KEXINIT);
      baw.write(mCookie);
      for (String list : mLists) {
        baw.writeString(list);
      }
      baw.writeBoolean(false); // first_kex_packet_follows
      baw.writeInt(0); // reserved
    } catch (IOException e) {
      throw new SshException(e);
    }
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar) {
    return null;
  }
}
