package oracle.xdo.delivery.ssh2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import oracle.xdo.common.io.BE;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshGlobalRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelClose;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelEOF;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelExtendedData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelFailure;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelSuccess;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.hmac.HMACFactory;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.hmac.jce.JceHMACFactory;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.transport.publickey.InvalidSshKeyException;
import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPublicKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * The binary packet protocol and the key exchange of one SSH connection (RFC 4253, RFC 4419).
 * Packets go out through the MessageSender. Those the server sends are read, decrypted and
 * checked here. The key exchange messages that TransportProtocolClient sends in the clear are
 * each followed by the server's answer: its KEXINIT, from which the algorithms are negotiated;
 * its Diffie-Hellman reply, from which the shared secret and the exchange hash are computed and
 * the host key is checked; its NEWKEYS, after which both directions use the derived keys.
 */
public class MessageProcessor implements SSHConstants
{
  /** Group sizes asked for in a group exchange (RFC 8270) */
  private static final int GEX_MIN = 2048;
  private static final int GEX_N = 3072;
  private static final int GEX_MAX = 8192;

  private InputStream mInputStream;
  private OutputStream mOutputStream;
  private MessageSender mMessageSender = new MessageSender();
  private HMACFactory mHMACFactory = new JceHMACFactory();

  private String mServerId;
  private String mClientId;
  private byte[] mClientKexInit;
  private byte[] mServerKexInit;

  /** The custom algorithm lists, null for the defaults */
  private String mKexList;
  private String mPKAlgoList;
  private String mEncryptAlgoList;
  private String mMACAlgoList;

  /** The negotiated algorithms */
  private DiffieHellman mDiffieHellman;
  private String mHostKeyAlgorithm;
  private String mClientCipher;
  private String mServerCipher;
  private String mClientMac;
  private String mServerMac;

  private BigInteger mP;
  private BigInteger mG;
  private BigInteger mX;
  private BigInteger mE;
  private BigInteger mK;
  private byte[] mExchangeHash;
  private byte[] mSessionIdentifier;

  private String mHostKeyFingerprint;
  private String mServerSigAlgs;

  /** Cipher, MAC and sequence number of the packets the server sends */
  private SshCipher mReadCipher;
  private SshHmac mReadHmac;
  private int mReadSequenceNo = 0;

  public MessageProcessor(InputStream pInputStream, OutputStream pOutputStream)
  {
    mInputStream = pInputStream;
    mOutputStream = pOutputStream;
  }

  /**
   * Sends a key exchange message in the clear and reads the server's answer to it.
   *
   * @param pMsg KEXINIT (20), KEXDH_INIT (30), KEX_DH_GEX_INIT (32) or NEWKEYS (21)
   */
  public void sendMessage(ByteArrayWriter pMsg, int pID) throws SshException
  {
    mMessageSender.sendMessage(pMsg, mInputStream, mOutputStream, pID);
    int type = pMsg.toByteArray()[0];
    try
    {
      if (type == 20)
      {
        receiveKexInit();
      }
      else if (type == 30 || type == 32)
      {
        receiveKexReply(type + 1);
      }
      else if (type == 21)
      {
        receiveNewKeys();
      }
    }
    catch (SshException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SshException(e);
    }
  }

  private void receiveKexInit() throws Exception
  {
    mServerKexInit = readPayload(20);
    ByteArrayReader bar = new ByteArrayReader(mServerKexInit);
    bar.read();
    SshMsgKexInit server = new SshMsgKexInit(bar);
    SshMsgKexInit client =
      new SshMsgKexInit(mKexList, mPKAlgoList, mEncryptAlgoList, mMACAlgoList);
    mDiffieHellman = DiffieHellman.getInstance(negotiate(client, server, 0));
    mHostKeyAlgorithm = negotiate(client, server, 1);
    mClientCipher = negotiate(client, server, 2);
    mServerCipher = negotiate(client, server, 3);
    mClientMac = negotiate(client, server, 4);
    mServerMac = negotiate(client, server, 5);
    DeliveryUtil.log(this, "Negotiated " + mDiffieHellman.getName() + ", " + mHostKeyAlgorithm +
                     ", " + mClientCipher + "/" + mServerCipher + ", " + mClientMac + "/" +
                     mServerMac, 1, null);
  }

  /**
   * The first name of the client's list that the server's list also holds.
   */
  private static String negotiate(SshMsgKexInit pClient, SshMsgKexInit pServer, int pIndex)
    throws SshException
  {
    String[] client = pClient.getNameList(pIndex);
    String[] server = pServer.getNameList(pIndex);
    for (int i = 0; i < client.length; i++)
    {
      if (Arrays.asList(server).contains(client[i]))
      {
        return client[i];
      }
    }
    throw new SshException("No common algorithm: client offers " + Arrays.toString(client) +
                           ", server offers " + Arrays.toString(server));
  }

  /**
   * Chooses x and returns e = g^x mod p. In a group exchange the group is asked of the server
   * first.
   */
  public BigInteger generateSecret() throws SshException
  {
    try
    {
      if (mDiffieHellman instanceof MODPDiffieHellman)
      {
        mP = ((MODPDiffieHellman) mDiffieHellman).getP();
        mG = ((MODPDiffieHellman) mDiffieHellman).getG();
      }
      else
      {
        ByteArrayWriter req = new ByteArrayWriter();
        req.write(34); // SSH_MSG_KEX_DH_GEX_REQUEST
        req.writeInt(GEX_MIN);
        req.writeInt(GEX_N);
        req.writeInt(GEX_MAX);
        mMessageSender.sendMessage(req, mInputStream, mOutputStream, 34);
        ByteArrayReader bar = new ByteArrayReader(readPayload(31)); // SSH_MSG_KEX_DH_GEX_GROUP
        bar.read();
        mP = bar.readBigInteger();
        mG = bar.readBigInteger();
      }
    }
    catch (IOException e)
    {
      throw new SshException(e);
    }
    mX = new BigInteger(mP.bitLength() - 1, new SecureRandom());
    return mG.modPow(mX, mP);
  }

  /**
   * Reads KEXDH_REPLY or KEX_DH_GEX_REPLY: computes K and the exchange hash H, verifies the
   * server's signature of H and checks the host key against the pinned fingerprint.
   */
  private void receiveKexReply(int pType) throws Exception
  {
    ByteArrayReader bar = new ByteArrayReader(readPayload(pType));
    bar.read();
    byte[] hostKey = bar.readBinaryString();
    BigInteger f = bar.readBigInteger();
    byte[] signature = bar.readBinaryString();
    mK = f.modPow(mX, mP);

    ByteArrayWriter h = new ByteArrayWriter();
    h.writeString(mClientId);
    h.writeString(mServerId);
    h.writeBinaryString(mClientKexInit);
    h.writeBinaryString(mServerKexInit);
    h.writeBinaryString(hostKey);
    if (mDiffieHellman instanceof DiffieHellmanGroupExchange)
    {
      h.writeInt(GEX_MIN);
      h.writeInt(GEX_N);
      h.writeInt(GEX_MAX);
      h.writeBigInteger(mP);
      h.writeBigInteger(mG);
    }
    h.writeBigInteger(mE);
    h.writeBigInteger(f);
    h.writeBigInteger(mK);
    mExchangeHash = hash(h.toByteArray());
    if (mSessionIdentifier == null)
    {
      mSessionIdentifier = mExchangeHash;
    }

    if (!mHMACFactory.verifyHostKey(hostKey, signature, mExchangeHash, mHostKeyAlgorithm))
    {
      throw new SshException("The server's host key signature is not valid");
    }
    String fingerprint = null;
    try
    {
      fingerprint = new SshRsaPublicKey(hostKey).getFingerprint();
    }
    catch (InvalidSshKeyException e)
    {
      // not an RSA host key: it has no fingerprint to compare
    }
    DeliveryUtil.log(this, "Host key fingerprint: " + fingerprint, 1, null);
    if (mHostKeyFingerprint != null && !mHostKeyFingerprint.equals(fingerprint))
    {
      throw new SshException("The host key fingerprint " + fingerprint +
                             " does not match the expected " + mHostKeyFingerprint);
    }
    mHostKeyFingerprint = fingerprint;
  }

  /**
   * Reads the server's NEWKEYS and takes the new keys into use (RFC 4253, section 7.2).
   */
  private void receiveNewKeys() throws Exception
  {
    readPayload(21);
    mMessageSender.setSshCipherIn(
      new SshCipher(mClientCipher, true, deriveKey('A', 16),
                    deriveKey('C', SshCipher.getKeyLength(mClientCipher))));
    SshHmac hmac = mHMACFactory.newInstance(mClientMac);
    hmac.init(deriveKey('E', hmac.getMacLength()));
    mMessageSender.setHmacIn(hmac);
    mReadCipher = new SshCipher(mServerCipher, false, deriveKey('B', 16),
                                deriveKey('D', SshCipher.getKeyLength(mServerCipher)));
    hmac = mHMACFactory.newInstance(mServerMac);
    hmac.init(deriveKey('F', hmac.getMacLength()));
    mReadHmac = hmac;
  }

  /**
   * HASH(K || H || letter || session_id), extended by HASH(K || H || key so far) to the length.
   */
  private byte[] deriveKey(char pLetter, int pLength) throws Exception
  {
    ByteArrayWriter kh = new ByteArrayWriter();
    kh.writeBigInteger(mK);
    kh.write(mExchangeHash);
    ByteArrayWriter key = new ByteArrayWriter();
    key.write(hash(kh.toByteArray(), new byte[] { (byte) pLetter }, mSessionIdentifier));
    while (key.size() < pLength)
    {
      key.write(hash(kh.toByteArray(), key.toByteArray()));
    }
    return key.toByteArray();
  }

  private byte[] hash(byte[]... pParts) throws Exception
  {
    Hash hash = new Hash(mDiffieHellman.getHashAlgorithm());
    for (byte[] part : pParts)
    {
      hash.putBytes(part);
    }
    return hash.doFinal();
  }

  /**
   * Reads a packet and returns its payload, which must be of the given type.
   */
  private byte[] readPayload(int pType) throws SshException
  {
    byte[] packet = readEncryptedMessage(mInputStream);
    if (packet.length == 0)
    {
      throw new SshException("The server closed the connection during the key exchange");
    }
    byte[] payload = Arrays.copyOfRange(packet, 5, packet.length - (packet[4] & 0xFF));
    if (payload[0] != pType)
    {
      throw new SshException("Expected message " + pType + " but received " + payload[0]);
    }
    return payload;
  }

  /**
   * Reads the next packet, decrypts it and checks its MAC.
   *
   * @return the packet (length, padding length, payload, padding) without the MAC, or an empty
   *         array at the end of the stream or on a read timeout
   */
  public byte[] readEncryptedMessage(InputStream pIn) throws SshException
  {
    try
    {
      int blockSize = mReadCipher == null ? 8 : mReadCipher.getBlockSize();
      byte[] first = readFully(pIn, blockSize);
      if (first == null)
      {
        return new byte[0];
      }
      if (mReadCipher != null)
      {
        first = mReadCipher.transform(first);
      }
      int len = BE.readInt32(first, 0);
      if (len < blockSize - 4 || len > 256 * 1024)
      {
        throw new SshException("Invalid packet length " + len);
      }
      byte[] rest = readFully(pIn, len + 4 - blockSize);
      if (rest == null)
      {
        return new byte[0];
      }
      if (mReadCipher != null && rest.length > 0)
      {
        rest = mReadCipher.transform(rest);
      }
      byte[] packet = Arrays.copyOf(first, len + 4);
      System.arraycopy(rest, 0, packet, blockSize, rest.length);
      if (mReadHmac != null)
      {
        byte[] mac = readFully(pIn, mReadHmac.getMacLength());
        if (mac == null ||
            !MessageDigest.isEqual(mac, mReadHmac.generate(mReadSequenceNo, packet, 0, packet.length)))
        {
          throw new SshException("MAC of packet " + mReadSequenceNo + " is not valid");
        }
      }
      mReadSequenceNo++;
      return packet;
    }
    catch (SocketTimeoutException e)
    {
      DeliveryUtil.log(this, "Read timed out", 4, null);
      return new byte[0];
    }
    catch (SshException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SshException(e);
    }
  }

  /**
   * @return the bytes, or null at the end of the stream
   */
  private static byte[] readFully(InputStream pIn, int pLen) throws IOException
  {
    byte[] b = new byte[pLen];
    return pIn.readNBytes(b, 0, pLen) < pLen ? null : b;
  }

  /**
   * Sends an encrypted message and reads the next packet.
   */
  public byte[] sendEncryptedMessage(ByteArrayWriter pMsg) throws SshException
  {
    mMessageSender.sendEncryptedMessage(pMsg, mInputStream, mOutputStream, true);
    return readEncryptedMessage(mInputStream);
  }

  /**
   * Sends an encrypted message without reading.
   */
  public void sendEncryptedMessage2(ByteArrayWriter pMsg) throws SshException
  {
    mMessageSender.sendEncryptedMessage(pMsg, mInputStream, mOutputStream, false);
  }

  /**
   * Sends an SFTP message as channel data.
   */
  public void sendSubsystemMessage(UnsignedInteger32 pChannelID, byte[] pMsgData) throws Exception
  {
    mMessageSender.sendSubsystemMessage(pChannelID, pMsgData, mInputStream, mOutputStream, false);
  }

  /**
   * Parses a packet of a session channel from its first byte. Channel data that holds an SFTP
   * reply gives that reply, read on from further channel data packets when it is split.
   *
   * @return the message, or null for an unknown type
   */
  public SSHMessage processChannelData(ByteArrayReader pBar) throws SshException
  {
    try
    {
      pBar.readInt(); // packet length
      pBar.read(); // padding length
      int type = pBar.read();
      switch (type)
      {
        case 2:
          return new SshMsgIgnore(pBar);
        case 3:
          return new SshMsgUnimplemented(pBar);
        case 4:
          return new SshMsgDebug(pBar);
        case 20:
          return new SshMsgKexInit(pBar);
        case 80:
          return new SshGlobalRequest(pBar);
        case SSH_MSG_CHANNEL_WINDOW_ADJUST:
          return new SshMsgChannelWindowAdjust(pBar);
        case SSH_MSG_CHANNEL_DATA:
          return readSftpMessage(new SshMsgChannelData(pBar));
        case 95:
          return new SshMsgChannelExtendedData(pBar);
        case 96:
          return new SshMsgChannelEOF(pBar);
        case 97:
          return new SshMsgChannelClose(pBar);
        case 98:
          return new SshChannelRequest(pBar);
        case 99:
          return new SshMsgChannelSuccess(pBar);
        case 100:
          return new SshMsgChannelFailure(pBar);
        default:
          DeliveryUtil.log(this, "Unknown message type=" + type, 4, null);
          return null;
      }
    }
    catch (IOException e)
    {
      throw new SshException(e);
    }
  }

  private SSHMessage readSftpMessage(SshMsgChannelData pData) throws IOException, SshException
  {
    byte[] data = pData.getChannelData();
    int type = data.length > 4 ? data[4] & 0xFF : -1;
    if (type != SSH_FXP_VERSION && (type < SSH_FXP_STATUS || type > SSH_FXP_ATTRS))
    {
      return pData;
    }
    ByteArrayWriter sftp = new ByteArrayWriter();
    sftp.write(data);
    ByteArrayReader bar = new ByteArrayReader(data);
    long len = bar.readInt();
    while (sftp.size() < len + 4)
    {
      byte[] packet = readEncryptedMessage(mInputStream);
      if (packet.length == 0)
      {
        throw new SshException("The connection ended inside an SFTP message");
      }
      if (packet[5] == SSH_MSG_CHANNEL_DATA)
      {
        bar = new ByteArrayReader(packet);
        bar.skip(6);
        sftp.write(new SshMsgChannelData(bar).getChannelData());
      }
    }
    bar = new ByteArrayReader(sftp.toByteArray());
    bar.skip(5);
    switch (type)
    {
      case SSH_FXP_VERSION:
        return new SshFxpVersion(bar);
      case SSH_FXP_STATUS:
        return new SshFxpStatus(bar);
      case SSH_FXP_HANDLE:
        return new SshFxpHandle(bar);
      case SSH_FXP_DATA:
        return new SshFxpData(bar);
      case SSH_FXP_NAME:
        return new SshFxpName(bar);
      default:
        return new SshFxpAttributes(bar);
    }
  }

  /**
   * @return rsa-sha2-512 or rsa-sha2-256 when the server's "server-sig-algs" lists it, else
   *         null
   */
  public String getSignatureAlgorithm()
  {
    if (mServerSigAlgs != null)
    {
      String algs = "," + mServerSigAlgs + ",";
      if (algs.contains(",rsa-sha2-512,"))
      {
        return "rsa-sha2-512";
      }
      if (algs.contains(",rsa-sha2-256,"))
      {
        return "rsa-sha2-256";
      }
    }
    return null;
  }

  public MessageSender getMessageSender()
  {
    return mMessageSender;
  }

  public DiffieHellman getDiffieHellman()
  {
    return mDiffieHellman;
  }

  /**
   * @return the exchange hash of the first key exchange
   */
  public byte[] getSessionIdentifier()
  {
    return mSessionIdentifier;
  }

  public InputStream getTransportProtocolInputStream()
  {
    return mInputStream;
  }

  public OutputStream getTransportProtocolOutputStream()
  {
    return mOutputStream;
  }

  public void setServerId(String pServerId)
  {
    mServerId = pServerId;
  }

  public void setClientId(String pClientId)
  {
    mClientId = pClientId;
  }

  /**
   * @param pClientKexInit the payload of the KEXINIT the client sends
   */
  public void setClientKexInit(byte[] pClientKexInit)
  {
    mClientKexInit = pClientKexInit;
  }

  public void setE(BigInteger pE)
  {
    mE = pE;
  }

  public void setKexList(String pKexList)
  {
    mKexList = pKexList;
  }

  public void setPKAlgoList(String pPKAlgoList)
  {
    mPKAlgoList = pPKAlgoList;
  }

  public void setEncryptAlgoList(String pEncryptAlgoList)
  {
    mEncryptAlgoList = pEncryptAlgoList;
  }

  public void setMACAlgoList(String pMACAlgoList)
  {
    mMACAlgoList = pMACAlgoList;
  }

  /**
   * @param pFingerprint the expected host key fingerprint, in SshPublicKey.getFingerprint()
   *        form; a server whose key differs is refused
   */
  public void setHostKeyFingerprint(String pFingerprint)
  {
    mHostKeyFingerprint = pFingerprint;
  }

  /**
   * @return the pinned fingerprint, or after the key exchange that of the server's host key
   */
  public String getHostKeyFingerprint()
  {
    return mHostKeyFingerprint;
  }

  public void setServerSigAlgs(String pServerSigAlgs)
  {
    mServerSigAlgs = pServerSigAlgs;
  }
}
