package oracle.xdo.delivery.ssh2.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.sftp.SftpClient;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDisconnect;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgExtInfo;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhGexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexDhInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgKexInit;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgNewKeys;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgServiceAccept;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.transport.messages.SshServiceRequest;
import oracle.xdo.delivery.ssh2.userauth.AuthenticationClient;
import oracle.xdo.delivery.ssh2.userauth.SSHAuthenticationException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * <pre id="javadoc-toc">
   The Transport Protocol:
   =================================================================================

SSH2 consists on 3 parts. The transport protocol, the authentication
protocol and the connection protocol. In this package we implement the
transport protocol, which involves the following phases:

    1) Version exchange
    2) Key Exchange
    3) Generation of session keys using Diffie-Hellman algorithm
    4) Sending out of new keys

    =================================================================================
 * </pre>
 */
public class TransportProtocolClient implements Runnable, SSHConstants {

  // SFTP server's CR/LF string
  private String mServerNewlineChar;

  private UnsignedInteger32 mChannelID;
  
  private Socket mTransportSocket;
  private InputStream mInputStream;
  private OutputStream mOutputStream;
  
  private MessageProcessor mMessageProcessor;
  private String mServerSSHVersion;

  private String mCustomKexList      ;
  private String mCustomPKAlgoList   ;
  private String mCustomEncryptAlgoList;
  private String mCustomMACAlgoList ;

  private final int SOCKET_TIMEOUT = 300000; //timeout of 5 minutes

  /**
   * 
   * @param pHost
   * @param pPort
   * @throws Exception
   */
  public TransportProtocolClient(String pHost, int pPort) throws Exception {
    // Creates a stream socket and connects it to the specified port number at the specified IP address.
    mTransportSocket = new Socket(pHost,pPort);
    // Both streams are buffered. Writes therefore reach the server only on flush, as done after
    // the version string.
    mInputStream = new BufferedInputStream(mTransportSocket.getInputStream());
    mOutputStream = new BufferedOutputStream(mTransportSocket.getOutputStream());
    
    mMessageProcessor = new MessageProcessor(mInputStream, mOutputStream);
    // The socket connection can also time out
    mTransportSocket.setSoTimeout(SOCKET_TIMEOUT);
  }
  
  public TransportProtocolClient(String pHost, int pPort,
                                 String pProxyHost, int pProxyPort,
                                 String pProxyUserName, String pProxyPassword,
                                 String pProxyAuthType) throws Exception {
    // The proxy path gets its socket already connected through the HTTP proxy. Everything after
    // that is the same as the direct constructor.
    mTransportSocket =
        HTTPClient.makeProxyConnection(pHost, pPort, pProxyHost, pProxyPort,
                                       pProxyAuthType, pProxyUserName,
                                       pProxyPassword);

    mInputStream =
        new BufferedInputStream(mTransportSocket.getInputStream());
    mOutputStream =
        new BufferedOutputStream(mTransportSocket.getOutputStream());

    mMessageProcessor = new MessageProcessor(mInputStream, mOutputStream);
    // The socket connection can also time out
    mTransportSocket.setSoTimeout(SOCKET_TIMEOUT);
  }
  
  /**
   * Stop Transport Protocol. Close everything.
   */
  public void stopTransportProtocol() {
    DeliveryUtil.log(this, "Stopping Transport Protocol",
                     1, null);
    // Each close is wrapped in its own try, so a failure on one stream does not stop the socket
    // from being closed. Errors are logged at level 4 and not rethrown.
    try {
      if (mInputStream != null)
        mInputStream.close();
    } catch (Exception e) {
      DeliveryUtil.log(this, e, 4,null);
    }
    try {
      if (mOutputStream != null)
        mOutputStream.close();
    } catch (Exception e) {
      DeliveryUtil.log(this, e, 4,null);
    }
    try {
      if (mTransportSocket != null) {
        mTransportSocket.close();
      }
    } catch (Exception e) {
      DeliveryUtil.log(this, e, 4,null);
    }
    // The fields are set to null so that a second call does nothing but log.
    mInputStream = null;
    mOutputStream = null;
    mTransportSocket = null;
  }
  
  /**
   * Negotiate version of the SSH2 protocol
   * SSH2 clients and servers have to identify their protocol versions.
   * Protocol version should be identified in the form of SSH-protoversion-softversion .
   *
   * @throws SshException
   * @return String
   */
  public String negotiateVersion() throws SshException {
    DeliveryUtil.log(this, "negotiateVersion() called", 
                     1, null);
   
    // Server sends its version
    // TODO: support multi-line version string
    byte[] data = new byte[255];
    int len = 0;
    // Check server version string: assuming data should be available in 60 seconds 
    boolean isResponsePresent = waitResponse(mInputStream, 60000, 10);
    if (!isResponsePresent) {
      throw new SshException("Response has not been received from " + 
                                mTransportSocket.getInetAddress().getHostName() + ":" + 
                                mTransportSocket.getPort() + " in 60 seconds. Closing connection.");
    }
    try {
      // Reads one byte at a time and stops at LF or at 255 bytes. Bytes after the newline
      // therefore stay in the stream for the packet reader.
      int c;
      while ((c=mInputStream.read()) != -1) {
        data[len++] = (byte)c;
        if (c == '\n' || len >= 255) {
          break;
        }
      }
    } catch (SocketTimeoutException ex1) {
      throw new SshException("Socket connection timeout exceeded the limit : 5 minutes." + ex1.getMessage());
    } catch (IOException e) {
      throw new SshException("IO exception encountered while trying to read the response from " + 
          mTransportSocket.getInetAddress().getHostName() + ":" + mTransportSocket.getPort() + ", " +
          e.getMessage());
    } 
    if (len == 0) {
      throw new SshException("Zero length response received from " + 
                                mTransportSocket.getInetAddress().getHostName() + ":" + 
                                mTransportSocket.getPort() + ", during protocol version exchange phase.");
    }

    try {
      // Strips the trailing LF, or CR LF, from the stored identification. The newline bytes are
      // concatenated as numbers, so a lone LF is logged as "10" and CR LF as "1310".
      if (data[len - 2] != '\r') {
        mServerNewlineChar = "" + data[len - 1];
        mServerSSHVersion = new String(data, 0, len - 1, "ISO-8859-1");
      } else {
        mServerNewlineChar = "" + data[len - 2] + data[len - 1];
        mServerSSHVersion = new String(data, 0, len - 2, "ISO-8859-1");
      }
    } catch (IOException ioe) {
      throw new SshException(ioe);
    }

    DeliveryUtil.log(this, "Version is  :" + mServerSSHVersion + ":", 
                     1, null);
    // Sets the client and server Ids
    
    mMessageProcessor.setServerId(mServerSSHVersion);
    // The client id given to the processor has to be the same text that is written below, minus
    // the CR LF, because both identification strings go into the key exchange hash.
    mMessageProcessor.setClientId("SSH-2.0-OracleCorp XML Publisher [CLIENT]");   
    
    DeliveryUtil.log(this, "CR/LF char is :" + mServerNewlineChar + ":", 
                     1, null);

    // Client sends its version
    // TODO: Support user override of the version
    try {
      mOutputStream.write("SSH-2.0-OracleCorp XML Publisher [CLIENT]\r\n".getBytes("ISO-8859-1"));
      mOutputStream.flush();
    } catch (IOException e1) {
      throw new SshException("Exception in sending response to SFTP Server at " + 
                                mTransportSocket.getInetAddress().getHostName() + ":" + 
                                mTransportSocket.getPort());
    }
    return mServerSSHVersion;
  }

  /**
   * Start Key Exchange. Generate the KexInitMsg message and send it to the Destination.
   * @throws SshException
   */
  public void startKeyExchange() throws SshException {
    
    // This first KEXINIT is built only to turn the custom kex list into the supported kex string.
    // It is never sent.
    SshMsgKexInit kexInitMsg1 = new SshMsgKexInit(mCustomKexList, null, null, null);

    // Send KEX_INIT  
    SshMsgKexInit kexInitMsg = new SshMsgKexInit(kexInitMsg1.getSupportedKexString() + ",ext-info-c", 
                                                 mCustomPKAlgoList, mCustomEncryptAlgoList, mCustomMACAlgoList);

    ByteArrayWriter baw = kexInitMsg.constructByteArray();

    byte[] clientKexInit = baw.toByteArray();
    // The raw client KEXINIT bytes are stored before sending, because the exchange hash needs them
    // later. Keep this call ahead of sendMessage.
    mMessageProcessor.setClientKexInit(clientKexInit);

    mMessageProcessor.sendMessage(baw, 20 /* SSH_MSG_KEXINIT */);

  }



  /**
   * Generate the secret and send it to the server
   * @throws SshException
   */
  public void sendSecret() throws SshException {
    
    // The generated value is kept in the processor as e before it is sent. The message type
    // follows the Diffie-Hellman variant that the processor selected.
    BigInteger e = mMessageProcessor.generateSecret();

    mMessageProcessor.setE(e);

    SSHMessage dhInitMsg = null;
    ByteArrayWriter baw = null;
    
    DiffieHellman dh = mMessageProcessor.getDiffieHellman();
    
    if (dh instanceof MODPDiffieHellman) {
      dhInitMsg = new SshMsgKexDhInit(e);     
    } else if (dh instanceof DiffieHellmanGroupExchange) {
      dhInitMsg = new SshMsgKexDhGexInit(e);            
    }
    
    try {
      baw = dhInitMsg.constructByteArray();      
    } catch (Exception e1) {
      throw new SshException("Exception while creating Key Exchange Secret "+e1.getMessage());
    }

    // send the message to the server
    mMessageProcessor.sendMessage(baw, 20);
  }

  /**
   * Process the message the client received from the server
   * @param pData
   * @return
   * @throws SshException
   */
  public SSHMessage processMessage(byte[] pData) throws SshException 
  { 
    // TODO Async Message processing - if possible
    SSHMessage resultMsg;
    // Null is returned both for empty input and for unknown message types. Callers treat null as
    // "no usable message".
    if(pData.length == 0)
    {
      DeliveryUtil.log(this, "Returning as no bytes read", 4, null);
      return null;
    }
    
    ByteArrayReader bar = new ByteArrayReader(pData);
  
    // Read payload length
    UnsignedInteger32 payloadLength;
    try {
      payloadLength = bar.readUINT32();
    } catch (IOException e) {
      throw new SshException("Exception in reading payload length");
    }
    // Read padding length
    byte paddingLength = (byte)bar.read();
    
    DeliveryUtil.log(this, "TP: Payload Length is " + payloadLength, 
                     1, null);
    DeliveryUtil.log(this, "TP: Padding Length is " + paddingLength, 
                     1, null);

    int messageType = bar.read();
    DeliveryUtil.log(this, "TP: Type is " + messageType, 
                     1, null);
    
    /* See if it was a SSH_MSG_SERVICE_ACCEPT */
    if ( messageType == 6 /* SSH_MSG_SERVICE_ACCEPT */) {
      
      DeliveryUtil.log(this, "SSH Service Accept msg encountered", 
                       1, null);

      resultMsg = new SshMsgServiceAccept(bar);
      return resultMsg;
    } else if (messageType == 2 /* SSH_MSG_IGNORE */) {
      SshMsgIgnore msg = new SshMsgIgnore(bar);
      DeliveryUtil.log(this, "SSH Ignore msg encountered: data=" +
                       msg.getData(), 1,
                       null);
      resultMsg = msg;

      return resultMsg;
    } else if (messageType == 1 /* SSH_MSG_DISCONNECT */) {
        SshMsgDisconnect msg = new SshMsgDisconnect(bar);
        DeliveryUtil.log(this, "SSH Disconnect msg encountered: " +
                         "reason code=" + msg.getReasonCode() +
                         ", description=" + msg.getDescription() +
                         ", language=" + msg.getLanguage(),
                         1, null);
        resultMsg = msg;
      
      // TODO: normal disconnect: not an error, but need some special processing
      // e.g. to communicate reason code and description to the user.
      return resultMsg;
    } else if (messageType == 3 /* SSH_MSG_UNIMPLEMENTED */) {
      SshMsgUnimplemented msg = new SshMsgUnimplemented(bar);
      DeliveryUtil.log(this, "SSH Unimplemented msg encountered: " +
                       "rejectedMsgNumber=" + msg.getRejectedMsgNumber(),
                       1, null);
      resultMsg = msg;
      // TODO: Normal unimplemented: not an error, but may require some special processing.
      return resultMsg;
    } else if (messageType == 4 /* SSH_MSG_DEBUG */) {
        SshMsgDebug msg = new SshMsgDebug(bar);
        DeliveryUtil.log(this, "SSH Debug msg encountered: " +
                         "message=" + msg.getMessage() +
                         ", language=" + msg.getLanguage() +
                         ", alwaysDisplay=" + msg.isAlwaysDisplay(),
                         1, null);
        resultMsg = msg;
      // TODO: Debug message are typically ignored, but let's see them for now.
      return resultMsg;
    } else if (messageType == 7 /* SSH_MSG_EXT_INFO */) {
      SshMsgExtInfo msg = new SshMsgExtInfo(bar);
      DeliveryUtil.log(this, "SSH Ext Info msg encountered: " +
                       "extensions=" + Arrays.toString(msg.getExtensionNames()),
                       1, null);
      resultMsg = msg;
      // Records the server's "server-sig-algs" value in the message processor.
      mMessageProcessor.setServerSigAlgs(msg.getExtensionValue("server-sig-algs"));
      return resultMsg;
    } else {
      DeliveryUtil.log(this, "Unknown message type=" + messageType, 
                       5, null);
      return null;
    }
  }

  /**
   * Construct a NEW KEYS message and send it to the server
   * @throws SshException
   */
  public void sendNewKeys() throws SshException {
    // Send: SSH_MSG_NEWKEYS

    SshMsgNewKeys newKeys = new SshMsgNewKeys();
    
    ByteArrayWriter baw;
    try {
      baw = newKeys.constructByteArray();
    } catch (Exception e) {
      throw new SshException("Exception in creating a SSH_NEW_KEYS message");
    }
    mMessageProcessor.sendMessage(baw, 21 /* SSH_MSG_NEWKEYS */);       
  }


  /**
   * Construct a request to the service and send it to the server
   * 
   * @param pServiceName
   * @return true if the server accepted the requested service
   */
  public boolean requestService(String pServiceName) 
  throws SshException {

    SshServiceRequest req = new SshServiceRequest(pServiceName);

    ByteArrayWriter baw = null;
    try {
      baw = req.constructByteArray();
    } catch (Exception e2) {
      throw new SshException("Exception in creating a SSH Service Request message " + e2.getMessage());
    }

    byte[] result = mMessageProcessor.sendEncryptedMessage(baw);

    try {
      DeliveryUtil.log(this, "Request Service result is " +
                    new String(result,"ISO-8859-1"), 
                    1, null);
    } catch (IOException ioe)
    {
      throw new SshException(ioe);
    }

    // Ignore, unimplemented, debug and ext-info messages are skipped and the next packet is read. Only a
    // SERVICE_ACCEPT naming the requested service yields true. Any other message, or a null
    // result, yields false.
    while (result != null) 
    {

      SSHMessage resultMsg = processMessage(result);
      if (resultMsg == null) {
        return false;
      }
      int messageType = resultMsg.getMessageType();
      if (messageType == 6 /* SSH_MSG_SERVICE_ACCEPT */) {
        SshMsgServiceAccept retMsg = (SshMsgServiceAccept)resultMsg;
        if (retMsg.getServiceName().equals(pServiceName))
          return true;
        else
          return false;
      } else if (messageType == 2 /* SSH_MSG_IGNORE */ ||
                 messageType == 3 /* SSH_MSG_UNIMPLEMENTED */ ||
                 messageType == 4 /* SSH_MSG_DEBUG */ ||
                 messageType == 7 /* SSH_MSG_EXT_INFO */ ) {
        // TODO: some of these message types are expected by SSH
        // specification but they are not handled by the client yet.
        // Once they are fixed, this code will be removed.
      } else {
        return false;
      }
      // skip to the next message from the server
      result = mMessageProcessor.readEncryptedMessage(mInputStream);
    }
    return false;
  }

  public void disconnect(int pReasonCode, String pDesc, String pLang)
      throws Exception {
      SshMsgDisconnect disconnect =
          new SshMsgDisconnect(pReasonCode, pDesc, pLang);
      ByteArrayWriter baw = disconnect.constructByteArray();
      mMessageProcessor.sendEncryptedMessage2(baw);
  }

  public boolean authenticate(AuthenticationClient pAuthClient)
      throws SSHAuthenticationException {
    return pAuthClient.authenticateClient();
  }

  @Override
  public void run() {
    // When run on a thread, an SshException is only printed and never propagated, so the caller
    // sees no failure.
    try {
      startTransportProtocol();
    } catch (SshException e) {
      e.printStackTrace();
    } 
  }
  
  public void startTransportProtocol() throws SshException {
    // Negotiate version
    DeliveryUtil.log(this, "Server version after negotiation is " + negotiateVersion(), 
                     1, null);
    // Send Key Exchange message
    DeliveryUtil.log(this, "Starting Key Exchange",
                  1, null);
    // The order is fixed: version exchange, KEXINIT, DH secret, NEWKEYS, and only then the
    // encrypted service request.
    startKeyExchange();
    // Generate and send the secret
    DeliveryUtil.log(this, "Sending Secret",
                  1, null);
    sendSecret();
    // Send NEW KEYS message
    DeliveryUtil.log(this, "Sending new keys",
                  1, null);
    sendNewKeys();

    // Request user-auth service from the server
    DeliveryUtil.log(this, "Requesting user-auth service",  
                  1, null);
    // A refused service makes this method return normally without an exception. The caller can
    // only tell from the missing log line.
    boolean serviceResult = requestService("ssh-userauth");
    if (!serviceResult)
      return;
    DeliveryUtil.log(this, "UserAuth service successfully requested", 
                  1, null);    
  }

  /**
   * Closes ssh connection
   * @param pConnectionClient 
   */
  public void close(ConnectionClient pConnectionClient)
    throws Exception {
    // The channel is closed only when a connection client is given. The disconnect is sent in
    // either case.
    if( pConnectionClient != null) {
      pConnectionClient.closeChannel(mChannelID);
    }
    DeliveryUtil.log(this, "Closing ssh connection: channel id =" +
                     mChannelID, 1, null);
    mChannelID = null;
    // The channel id is cleared before the disconnect is sent, so it is not reused after close.
    // Reason code 11 is sent with the text "Normal Termination".
    disconnect(11 /* SSH_DISCONNECT_BY_APPLICATION */,
               "Normal Termination", "en");
  }

  public InputStream getInputStream() {
    return this.mInputStream;
  }

  /**
   * Replacing a stream here does not affect the MessageProcessor, which keeps the streams it was
   * built with. Only methods that pass mInputStream directly see the new one.
   */
  public void setInputStream(BufferedInputStream pInputStream) {
    this.mInputStream = pInputStream;
  }

  public OutputStream getOutputStream() {
    return mOutputStream;
  }

  public void setOutputStream(BufferedOutputStream pOutputStream) {
    this.mOutputStream = pOutputStream;
  }

  public SftpClient startSFTPClient(ConnectionClient pConnectionClient)
      throws Exception{

    byte[] res = null;
    SSHMessage msg = null;
    int messageType;
    long windowSize = 0;
    // Open channel

    // local window size
    int localWindowSize = 131070;

    res = pConnectionClient.openChannel("session", new UnsignedInteger32(0L), 
                                        localWindowSize, 65535);
    DeliveryUtil.log(this, "Open Channel Result is " + new String(res),
                  1, null);
    localWindowSize -= res.length;
    while( (  msg = pConnectionClient.processMessage(res)) != null) {
  
      // at this point we process the result of Open Channel
      messageType = msg.getMessageType();
      if (messageType == 91 /* SSH_MSG_CHANNEL_OPEN_CONFIRMATION */) {

        SshMsgChannelOpenConfirmation cocfm =
          (SshMsgChannelOpenConfirmation)msg;
        DeliveryUtil.log(this, "Channel opened: sender channel=" +
                         cocfm.getSenderChannel() +
                         ", recipient channel=" + cocfm.getRecipientChannel() +
                         ", initial window size=" + cocfm.getInitialWindowSize() +
                         ", max packet size =" + cocfm.getMaxPacketSize(),
                         1, null);
        mChannelID = cocfm.getSenderChannel(); 
        // The subsystem request is sent only when a non-negative sender channel was returned.
        if( mChannelID != null && mChannelID.longValue() >= 0 ) {
          // set the window space
          windowSize = cocfm.getInitialWindowSize().longValue() ;
          mMessageProcessor.getMessageSender().
          setRemotePacketSize(cocfm.getMaxPacketSize().intValue());
          ByteArrayWriter bar = new ByteArrayWriter();
          bar.writeBinaryString("sftp".getBytes());
          res = pConnectionClient.sendChannelRequest(mChannelID, "subsystem",
                                                     true, bar.toByteArray());
          // Loops until CHANNEL_SUCCESS, CHANNEL_FAILURE or an empty read. Window adjusts received
          // in between add to windowSize, and other messages are read past.
          while((res != null) && (res.length > 0)) {
          localWindowSize -= res.length;
          msg = pConnectionClient.processMessage(res);
          
           if (msg != null &&
               (msg.getMessageType() == 99 /* SSH_MSG_CHANNEL_SUCCESS */)) {
        
            DeliveryUtil.log(this, "Sftp subsystem request completed successfully.", 
                          1, null);
            break;
          } else if (msg != null &&
              (msg.getMessageType() == 100 /* SSH_MSG_CHANNEL_FAILURE */)) {
            DeliveryUtil.log(this, "Sftp subsystem request failed.", 
                          1, null);
            return null;
          }
          else if( msg != null && (msg.getMessageType() == SSH_MSG_CHANNEL_WINDOW_ADJUST)) {
          // Manage the window size for the channel
          SshMsgChannelWindowAdjust ch = (SshMsgChannelWindowAdjust) msg;
          // Example: an initial window of 2097152 followed by an adjust of 32768 gives 2129920,
          // and the sender is then given 2129893.
          int bytesToAdd = ch.getBytesToAdd().intValue();
          DeliveryUtil.log(this, "Window adjust message received. " +
              "bytes to add=" + bytesToAdd, 
                        1, null);
          windowSize += bytesToAdd;
          }
          
          res = mMessageProcessor.readEncryptedMessage(mInputStream);        
        }
        // set the window size of the connection: 
        // we are taking this value to send a byte message
        // for which we must check that it can fit within the window
        mMessageProcessor.getMessageSender().setWindowSpace(windowSize - 27);
        // Now there will be a FXP_VERSION message
        SftpClient sftpClient  = 
          new SftpClient(mMessageProcessor, pConnectionClient, 
                                     mChannelID, localWindowSize);
        
        DeliveryUtil.log(this, "*** Sending FXP_INIT Message",
                      1, null);
        
        if (sftpClient.startFileTransfer()) {
          return sftpClient;
        } else {
          return null;
        }
        }
        else { 
          DeliveryUtil.log(this, "startSFTPClient: failed to open sftp channel", 
              4, null);
          return null;
        }
      } else if (messageType == 2 /* SSH_MSG_IGNORE */ ||
                 messageType == 3 /* SSH_MSG_UNIMPLEMENTED */ ||
                 messageType == 4 /* SSH_MSG_DEBUG */ ||
                 messageType == 80 ||
                 messageType == 20 /* SSH_MSG_KEXINIT */ ) {
        // get the subsequent SSH message
        res = mMessageProcessor.readEncryptedMessage(mInputStream);
        localWindowSize -= res.length;
      }
       else {
        DeliveryUtil.log(this, "Channel Open failed", 
                      4, null);
        // TODO: inform the upper client and terminate
        return null;
      }
    }
    return null;
  }

  public MessageProcessor getMessageProcessor() {
    return mMessageProcessor;
  }
  
  public void setHostKeyFingerprint(String fingerprint) {
    mMessageProcessor.setHostKeyFingerprint(fingerprint);
  }

  public String getHostKeyFingerprint() {
    return mMessageProcessor.getHostKeyFingerprint();
  }

  /**
   * This is null until negotiateVersion has succeeded.
   */
  public String getServerSSHVersion() {
    return mServerSSHVersion;
  }
  
  /**
   * These list setters must be called before startKeyExchange for the lists to appear in the
   * KEXINIT that is sent. They are also passed on to the message processor.
   */
  public void setKexList(String kexList) {
    mCustomKexList = kexList;
    mMessageProcessor.setKexList(kexList);
  }

  public void setPKAlgoList(String pkAlgoList) {
    mCustomPKAlgoList = pkAlgoList;
    mMessageProcessor.setPKAlgoList(pkAlgoList);
  }

  public void setEncryptAlgoList(String encryptAlgoList) {
    mCustomEncryptAlgoList = encryptAlgoList;
    mMessageProcessor.setEncryptAlgoList(encryptAlgoList);
  }

  public void setMACAlgoList(String macAlgoList) {
    mCustomMACAlgoList  = macAlgoList;
    mMessageProcessor.setMACAlgoList(macAlgoList);
  }
  
  // Polls the stream until data is available or the timeout (ms) elapses
  private static boolean waitResponse(InputStream in, int timeout, int interval) {
    long start = System.currentTimeMillis();
    int av = 0;
    
    try {
        while (timeout >= (int) (System.currentTimeMillis() - start)) {
            av = in.available();
            if (av > 0) {
                return true;
            }
            // With an interval of 0 the loop spins without sleeping.
            if (interval > 0) {
                Thread.sleep(interval);
            }
        }
    } catch (Exception e) {
    }
    
    return false;    
  }
}
