/*
 * Drives the SFTP subsystem over one SSH channel. Each public operation builds an SFTP request
 * message and sends it through the message processor's sender on mChannelID. Most operations then
 * poll receiveMessage until a reply of the expected type arrives. The polling loop also absorbs
 * channel window adjusts, debug and ignore messages, so callers see only the reply they asked for
 * or null. put and get move file bodies in chunks, sized by the remote packet size or by a fixed
 * 16000 bytes, keep the local receive window topped up with window adjust messages, and record a
 * progress fraction that all instances share. startFileTransfer sends the SFTP version handshake,
 * and request IDs come from the caller and are offset inside put, get and ls.
 */
package oracle.xdo.delivery.ssh2.sftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpClose;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpData;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpFSetStat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpHandle;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpInit;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpLstat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpMkdir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpOpen;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpOpenDir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadDir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadFile;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpReadLink;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRealPath;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRemove;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRename;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpRmdir;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpSetStat;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpVersion;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpWriteFile;
import oracle.xdo.delivery.ssh2.sftp.messages.SshSymLink;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger64;

/**
 * Implements SSHConstants so that message type codes such as SSH_FXP_HANDLE, SSH_FXP_STATUS and
 * SSH_MSG_CHANNEL_WINDOW_ADJUST are used unqualified throughout.
 */
public class SftpClient implements SSHConstants{

    private InputStream mSftpClientInputStream;
    private OutputStream mSftpClientOutputStream;
    /**
     * Static, so every SftpClient instance in the JVM shares one progress value. put and get reset
     * it to 0 when a transfer starts and set it to 1.0 when the end of data is reached, and
     * getProgess reads it.
     */
    private static double mProgress;
    /**
     * Recipient channel number placed in every subsystem message and window adjust sent by this
     * client; close() passes it to the connection client to close the channel.
     */
    private UnsignedInteger32 mChannelID;
    private MessageProcessor mMessageProcessor;
    private ConnectionClient mConnectionClient;
    /**
     * Bytes the peer may still send on this channel before an adjust is needed. receiveMessage()
     * subtracts the length of each received message, and put and get add 131070 (128 * 1024 - 2)
     * each time they send a window adjust. The starting value comes from the constructor.
     */
    private int mLocalWindowSize;
    /**
     * Read once at construction. It gates the hex dumps and per-chunk log lines, which format
     * whole messages and would be costly on every packet.
     */
    private final boolean mDebug = Logger.isEnabled(1);

    /**
     * Open flags are bit values combined with OR. put opens with 2 | 8 | 16 = 26, and openFile
     * tests the 8 bit to decide whether to send permissions.
     */
    public static final int OPEN_WRITE = 2; // file is opened in write mode
    public static final int OPEN_CREATE = 8; // create file; can be used only
    // with open write
    public static final int OPEN_TRUNCATE = 16;

    /**
     * Stores the collaborators and takes the transport input and output streams from the message
     * processor once. Every later send and read made by this client goes through these two
     * streams.
     */
    public SftpClient(MessageProcessor pMessageProcessor,
                      ConnectionClient pClient,
                      UnsignedInteger32 pChannelNum,
                      int localWindowSize) {
        mMessageProcessor = pMessageProcessor;
        mChannelID = pChannelNum;
        mConnectionClient = pClient;
        mLocalWindowSize = localWindowSize;
        mSftpClientInputStream =
                mMessageProcessor.getTransportProtocolInputStream();
        mSftpClientOutputStream =
                mMessageProcessor.getTransportProtocolOutputStream();
    }


    /**
     * Received message will be decrypted and returned. msg should be checked
     * as somneone other than the intended recipient may send window adjust
     * message
     *
     * @return
     * @throws Exception
     */
    public byte[] receiveMessage() throws Exception {
        // Blocks until the message processor reads and decrypts the next message from the
        // transport input stream. The full length of each message is subtracted from
        // mLocalWindowSize, and put and get read that counter to decide when to grant the peer
        // more window.
        byte[] result =
            mMessageProcessor.readEncryptedMessage(mSftpClientInputStream);
        mLocalWindowSize -= result.length;
        return result;
    }

    /**
     * The method is used to poll for a response with a specific success or
     * failure response type.
     *
     *
     * @return
     * @throws Exception
     */
    public SSHMessage receiveMessage(int successMsgType) throws Exception {
        // Passes 0 as the failure type. Because the match below requires failureMsgType > 0, only
        // successMsgType ends the wait; a reply of any other type is logged and skipped, and the
        // loop keeps reading.
        return receiveMessage(successMsgType, 0);
    }

    /**
     * The method is used to poll for a response with a specific success or
     * failure response type.
     *
     * @param successMsgType
     * @param failureMsgType
     * @return
     * @throws Exception
     */
    public SSHMessage receiveMessage(int successMsgType, int failureMsgType) throws Exception {
        // Reads the first message before the loop. Each pass classifies one message and reads the
        // next at the bottom. The loop ends only by returning a matching message, by returning
        // null for an undecodable one, or by falling out when a read yields null or no bytes.
        byte[] result = receiveMessage();

        while (result != null && result.length != 0) {
            if (mDebug)
                DeliveryUtil.log(this,
                                 "Result is " + Hex.dump(result),
                                 1, null);

            ByteArrayReader bar = new ByteArrayReader(result);
            // Decodes the channel-level wrapper into a typed message. The success and failure
            // types compared below are the types of this decoded message, not of the raw bytes.
            SSHMessage msg = mMessageProcessor.processChannelData(bar);


            if (msg == null) {
                DeliveryUtil.log(this,
                                 "Unknown message received: " + Hex.dump(result),
                                 1, null);
                // An undecodable message ends the wait at once with null, even if the expected
                // reply might still follow on the stream.
                return null;
            }

            // Window adjust messages are applied to the sender's window space;
            // other unexpected messages are logged and skipped.

            if ((msg instanceof SshMsgIgnore) ||
                (msg instanceof SshMsgDebug) ||
                (msg instanceof SshMsgUnimplemented)
             ) {

                // Ignore, debug and unimplemented transport messages carry nothing for the pending
                // request, so the loop logs them and reads on.
                DeliveryUtil.log(this,
                                 "Message with ID " + msg.getMessageType() + " ignored",
                                 1, null);

            } else if ((successMsgType > 0 && msg.getMessageType() == successMsgType) ||
                       (failureMsgType > 0 && msg.getMessageType() == failureMsgType)) {

                // Either the success type or the failure type ends the wait. Callers then tell the
                // two apart with instanceof, for example SshFxpHandle against SshFxpStatus in
                // openFile.
                return msg;
            } else if (msg.getMessageType() == SSH_MSG_CHANNEL_WINDOW_ADJUST) {
                // Adds the granted bytes to the sender's window space, so later sends and put's
                // buffer sizing see the enlarged window. Example: a window space of 1000 plus an
                // adjust of 131070 gives 132070.
                int bytesToAdd =
                    ((SshMsgChannelWindowAdjust)msg).getBytesToAdd().intValue();

                DeliveryUtil.log(this,
                                 "Window adjust message received. bytes to add=" + bytesToAdd,
                                 1, null);
                long windowSize =
                    mMessageProcessor.getMessageSender().getWindowSpace();
                mMessageProcessor.getMessageSender().setWindowSpace(windowSize +
                                                                    bytesToAdd);

            } else if (msg.getMessageType() == SSH_MSG_CHANNEL_DATA) {
                // Channel data that did not decode to the requested SFTP type is dumped only when
                // debugging and then dropped.
                if (mDebug)
                    DeliveryUtil.log(this,
                                     "Message with ID 94 received: data=" +
                                     Hex.dump(((SshMsgChannelData)msg).getChannelData()),
                                     1, null);
            } else if (msg.getMessageType() == 20) {
                // silently skipped

            } else {
                // Any other decoded message is logged by its type and dropped, and the loop keeps
                // waiting for the requested reply.
                DeliveryUtil.log(this,
                                 "Unknown msg with ID " + msg.getMessageType() +
                                 " received",
                                 1, null);
            }

            result = receiveMessage();
        }
        // Reached only when a read returns null or an empty array; callers treat the resulting
        // null as no reply.
        DeliveryUtil.log(this, "Result is null or zero length",
                         1, null);
        return null;
    }

    /**
     * Turns a reply into a success flag: it is true only for an SshFxpStatus whose code is 0. A
     * null message, any non-status message or a non-zero status yields false, each after a log
     * line. Callers decide whether false is thrown, returned or ignored.
     */
    private boolean getStatus(SSHMessage msg) {
        if (msg != null) {
            if (msg instanceof SshFxpStatus) {
                SshFxpStatus statusMsg = (SshFxpStatus)msg;
                if (mDebug)
                    DeliveryUtil.log(this,
                                     "Status msg with data [" +
                                     statusMsg.getErrorString() +
                                     "] caught.",
                                     1,
                                     null);
                // any code but SSH_FX_OK (0) is a failure, whatever its text
                if (statusMsg.getErrorCode().intValue() != 0) {
                    return false;
                }
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(),
                                 1,
                                 null);
                return false;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return false;
        }
        return true;
    }


    /**
     * Returns handle of the directory
     *
     * @param pReqID
     * @param pAbsolutePath
     * @return
     * @throws Exception
     */
    public byte[] openDir(UnsignedInteger32 pReqID,
                          String pAbsolutePath) throws Exception {
        // Sends the open-directory request and waits for a handle or a status. A status reply,
        // which the server sends when the directory cannot be opened, falls into the
        // unknown-message branch below and yields null; ls reads that null as no listing.
        SshFxpOpenDir openDir = new SshFxpOpenDir(pReqID, pAbsolutePath);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  openDir.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        SSHMessage msg = receiveMessage(SSH_FXP_HANDLE, SSH_FXP_STATUS);
        if (msg != null) {
            if (msg instanceof SshFxpHandle) {
                // The returned opaque handle must be passed to readDir and finally to closeHandle,
                // as ls does.
                return ((SshFxpHandle)msg).getHandle();
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(),
                                 1,
                                 null);
                return null;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return null;
        }
    }

    /**
     * Reads directory contents
     *
     * @param pReqID
     * @param pFileHandle
     */

    public void readDir(UnsignedInteger32 pReqID,
                        byte[] pFileHandle) throws Exception {
        // Only sends the read-directory request. The caller must read the SSH_FXP_NAME or
        // SSH_FXP_STATUS reply with receiveMessage before sending the next request, as ls does.
        SshFxpReadDir readDirMsg = new SshFxpReadDir(pReqID, pFileHandle);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  readDirMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }

    /**
     * @param pReqID
     * @param pFileHandle
     * @param pOffset
     * @param pLength
     */
    public void readFile(UnsignedInteger32 pReqID,
                         byte[] pFileHandle,
                         UnsignedInteger64 pOffset,
                         UnsignedInteger32 pLength) throws Exception {
        if (mDebug)
            DeliveryUtil.log(this,
                             "** Offset : " + pOffset.longValue() +
                             "  Length : " + pLength.longValue(),
                             1, null);
        // Sends a read request for at most pLength bytes from pOffset without waiting. get polls
        // for the SSH_FXP_DATA or SSH_FXP_STATUS reply right after each call.
        SshFxpReadFile readFileMsg =
            new SshFxpReadFile(pReqID, pFileHandle, pOffset, pLength);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  readFileMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }

    /**
     * @param pReqID
     * @param pFileHandle
     * @param pOffset
     * @param pData
     * @throws Exception
     */
    public void writeFile(UnsignedInteger32 pReqID,
                          byte[] pFileHandle,
                          UnsignedInteger64 pOffset,
                          byte[] pData) throws Exception {
        if (mDebug)
            DeliveryUtil.log(this,
                             "** Offset : " + pOffset.longValue() +
                             "  Length : " + pData.length,
                             1, null);
        // Sends the whole pData array at pOffset without waiting. put reads the SSH_FXP_STATUS
        // reply after each call, so only one write is outstanding at a time. Callers pass an array
        // trimmed to the bytes to be written, because its full length is sent.
        SshFxpWriteFile writeFileMsg =
            new SshFxpWriteFile(pReqID, pFileHandle, pOffset, pData);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  writeFileMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
    }

    /**
     * @param pRequestId
     * @param pRemoteFileName
     * @param pMode
     * @return
     * @throws Exception
     */
    public byte[] openFile(UnsignedInteger32 pRequestId,
                           String pRemoteFileName,
                           long pMode) throws Exception {

        SSHMessage msg;


        DeliveryUtil.log(this, "Mode is " + pMode,
                         1, null);
        // Permissions are attached only when the create bit (8) is set in pMode. put's 26 & 8 = 8
        // sends 0755 (owner rwx, group and others r-x), while get's mode 1 & 8 = 0 sends empty
        // attributes. With mask 0, 0755 & ~0 stays 0755.
        FileAttributes attrs = new FileAttributes();
        if ((pMode & OPEN_CREATE) > 0) {
            int mask = 0; // umask
            attrs.setPermissions(new UnsignedInteger32(0755 & (~mask)));
        }
        SshFxpOpen openMsg =
            new SshFxpOpen(pRequestId, pRemoteFileName,
                           new UnsignedInteger32(pMode), attrs);

        byte[] result = openMsg.constructByteArray().toByteArray();

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  openMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        // A handle reply means success. A status reply is logged with its code and text and
        // becomes null; put reads that null as the cue to retry with mode 0, and get turns it into
        // an SshException.
        msg = receiveMessage(SSH_FXP_HANDLE, SSH_FXP_STATUS);
        if (msg != null) {
            if (msg instanceof SshFxpHandle) {
                return ((SshFxpHandle)msg).getHandle();
            } else if (msg instanceof SshFxpStatus) {
                SshFxpStatus status = (SshFxpStatus)msg;
                DeliveryUtil.log(this,
                                 "Failed to open file: error code=" +
                                 status.getErrorCode() + ", message=" +
                                 status.getErrorString(),
                                 1, null);
                return null;
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(), 1, null);
                return null;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return null;
        }
    }


    /**
     * @param pRequestId
     * @param pRemoteFileName
     * @param pMode
     * @return
     */
    public byte[] openFileForWriting(UnsignedInteger32 pRequestId,
                                     String pRemoteFileName,
                                     long pMode) throws Exception {
        SSHMessage msg;

        // Always sends permissions as the string rwxrwxrwx whatever pMode is, unlike openFile,
        // which sends 0755 only when creating. A status reply is not told apart here: like any
        // other non-handle reply it is logged as unknown and gives null.
        FileAttributes attribs = new FileAttributes();
        attribs.setPermissions("rwxrwxrwx");
        SshFxpOpen openMsg =
            new SshFxpOpen(pRequestId, pRemoteFileName,
                           new UnsignedInteger32(pMode), attribs);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  openMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        msg = receiveMessage(SSH_FXP_HANDLE, SSH_FXP_STATUS);
        if (msg != null) {
            if (msg instanceof SshFxpHandle) {
                return ((SshFxpHandle)msg).getHandle();
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(),
                                 1,
                                 null);
                return null;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return null;
        }
    }

    /**
     * Retunrs file attributes.
     *
     * @param pReqID
     * @param pPath
     * @param pStatFlags
     * @return a SSHMessage object containing the response
     * @throws Exception
     */
    public SSHMessage stat(UnsignedInteger32 pReqID, String pPath,
                              UnsignedInteger32 pStatFlags) throws Exception {
        // Sends an SshFxpLstat request and returns the raw reply, which is SSH_FXP_ATTRS when the
        // path can be examined, SSH_FXP_STATUS otherwise, or null. put calls it with flags 0 to
        // check for an existing remote file.
        SshFxpLstat fStatMsg = new SshFxpLstat(pReqID, pPath, pStatFlags);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  fStatMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        return receiveMessage(SSH_FXP_ATTRS, SSH_FXP_STATUS);
    }

    /**
     * @param pReqID
     * @param pPath
     * @param pAttrs
     */
    public void mkdir(UnsignedInteger32 pReqID, String pPath,
                      FileAttributes pAttrs) throws Exception {
        // Waits only for a status reply. A non-zero code or no reply becomes an SshException
        // naming the path, so callers need not check a return value.
        SshFxpMkdir mkdirMsg = new SshFxpMkdir(pReqID, pPath, pAttrs);
        DeliveryUtil.log(this, "Preparing mkdir msg", 1,
                         null);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  mkdirMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        if (!getStatus(msg))
            throw new SshException("Directory " + pPath + " could not be made.");
    }

    /**
     * @param pReqID
     * @param pPath
     */
    public void rmdir(UnsignedInteger32 pReqID,
                      String pPath) throws Exception {
        // Same pattern as mkdir: the status reply is awaited, and any failure or a missing reply
        // is thrown as an SshException naming the directory.
        SshFxpRmdir rmdirMsg = new SshFxpRmdir(pReqID, pPath);
        DeliveryUtil.log(this, "Preparing rmdir msg", 1,
                         null);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  rmdirMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        if (!getStatus(msg))
            throw new SshException("Directory " + pPath + " could not be removed.");
    }

    /**
     * @param pReqID
     * @param pRemoteFile
     * @param pLocalFile
     * @throws Exception
     */
    public void put(UnsignedInteger32 pReqID, String pRemoteFile,
                    String pLocalFile) throws Exception {
        // Opens the local file here and closes it in finally, even when the upload throws. The
        // stream overload never closes the stream it is given.
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(pLocalFile);
            put(pReqID, pRemoteFile, fin);
        } finally {
            if (fin != null)
                fin.close();
        }
    }


    /**
     * @param pReqID
     * @param pRemoteFile
     * @param pInputStream
     * @throws Exception
     */
    public void put(UnsignedInteger32 pReqID, String pRemoteFile,
                    InputStream pInputStream) throws Exception {

        // handle and numIterations are declared outside the try block so that the finally block
        // can close the remote handle with the next unused request ID.
        byte[] handle = null;
        int numIterations = 0;
        try {
            // Checking to see if file exists
            SSHMessage msg =
                stat(pReqID, pRemoteFile, new UnsignedInteger32(0));
            FileAttributes attrs = null;
            if (msg == null)
                throw new SshException("No reply to the stat request for " + pRemoteFile);
            // An attributes reply means the remote file exists. The attributes are only logged;
            // the open below asks for truncation in any case.
            if (msg.getMessageType() == SSH_FXP_ATTRS) {
                attrs = ((SshFxpAttributes)msg).getAttributes();
                if (mDebug)
                    DeliveryUtil.log(this,
                                     "File Exists and its attributes are " +
                                         attrs,
                                     1,
                                     null);

            } else if (msg.getMessageType() == SSH_FXP_STATUS) {
                // Status codes 0, 1 and 2 let the upload go on. Only codes above 2 stop it, before
                // any open is sent.
                SshFxpStatus status = (SshFxpStatus)msg;
                // check error code. If >2, throw exception that some problem
                // has happened in the target directory. Cannot continue
                if (status.getErrorCode().intValue() > 2)
                    throw new SshException("Error in target directory or file: error code=" +
                                           status.getErrorCode() + ", message=" +
                                           status.getErrorString());
            }


            // Request ID pReqID + 1 follows the stat's pReqID. Example with pReqID 10 and three
            // chunks: stat 10, open 11, writes 13, 14 and 15, close 16. ID 12 is held for the
            // fallback open below.
            handle =
                    openFile(new UnsignedInteger32(pReqID.intValue() + 1), pRemoteFile,
                             SftpClient.OPEN_WRITE | SftpClient.OPEN_CREATE |
                             SftpClient.OPEN_TRUNCATE);
            if (handle == null) {
                DeliveryUtil.log(this,
                                 "File already exists. Trying to open in update mode",
                                 1, null);
                // Mode 0 sets none of the flag bits, so openFile sends no permissions. The upload
                // stops only if this second open also fails.
                handle =
                        openFile(new UnsignedInteger32(pReqID.intValue() + 2), pRemoteFile, 0);
                if (handle == null) {
                    throw new SshException("File cannot be opened for writing.");
                }
            }
            // Example: a remote packet size of 32768 and a 4-byte handle give 32768 - 13 - 21 - 4
            // = 32730 bytes of file data per write.
            int chunkSize =
                mMessageProcessor.getMessageSender().getRemotePacketSize() -
                13 - 21 - handle.length;
            // subtract msg hdr sizes and tuncated data length

            BufferedInputStream bIn = null;
            // An existing BufferedInputStream is reused rather than wrapped again. A new wrapper
            // is not closed here, so closing the caller's stream stays with the caller.
            if (pInputStream instanceof BufferedInputStream)
                bIn = (BufferedInputStream)pInputStream;
            else
                bIn = new BufferedInputStream(pInputStream);
            int numRead = -1;
            long count = 0; // Keeps track of the total # of chars read in

            // Remote write offset. It advances only after a write is acknowledged, so each write
            // lands right after the previous one; with 32730-byte chunks the offsets are 0, 32730
            // and 65460.
            UnsignedInteger64 countBytes = new UnsignedInteger64("0");

            // Taken once, before the first read, as the total for the progress fraction; later
            // reads do not refresh it.
            long initialInputSize = bIn.available();
            mProgress = 0;
            DeliveryUtil.log(this,
                             "Initial input size is " + initialInputSize,
                             1, null);

            while (true) {

                // Recomputed on every pass, because window adjusts absorbed by receiveMessage
                // enlarge the sender's window between writes. Example with a 4-byte handle: a
                // window space of 1000 gives 1000 - 38 = 962, so the buffer is 962 bytes. A window
                // space of 20 gives -18, which fails the >= 0 test, so the buffer falls back to
                // chunkSize.
                long windowSize =
                    mMessageProcessor.getMessageSender().getWindowSpace() -
                    13 - 21 - handle.length;

                // the buffer is limited to the remaining window space when
                // that is smaller than the chunk size

                int bufSize =
                    (int)((windowSize >= 0 && chunkSize >= windowSize) ? windowSize :
                          chunkSize);

                byte[] inBuffer = new byte[bufSize];

                // A read may return fewer bytes than bufSize before the end; such a chunk is still
                // sent, as the short-buffer branch below shows. A return of -1 is the only end
                // condition.
                numRead = bIn.read(inBuffer);
                if (numRead < 0) {
                    DeliveryUtil.log(this, "EOF reached.", 1,
                                     null);
                    mProgress = 1.0;
                    break;
                }


                count += numRead;
                // Uploads still receive status replies, so the local window shrinks. Once fewer
                // than 68 bytes remain, 131070 (128 * 1024 - 2) more bytes are granted to the peer
                // before the next status reply is awaited.
                if (mLocalWindowSize < 68) {
                    SshMsgChannelWindowAdjust windowAdjustMsg =
                        new SshMsgChannelWindowAdjust(mChannelID,
                                                      new UnsignedInteger32(128 *
                                                                            1024 -
                                                                            2));
                    mMessageProcessor.getMessageSender().sendEncryptedMessage(windowAdjustMsg.constructByteArray(),
                                                                              mSftpClientInputStream,
                                                                              mSftpClientOutputStream,
                                                                              false);
                    mLocalWindowSize += (128 * 1024 - 2);
                }
                // A short read is copied into an array of exactly numRead bytes. writeFile sends
                // the full array length, so without the copy the stale tail of inBuffer would be
                // written to the file.
                if (numRead != bufSize) {
                    DeliveryUtil.log(this,
                                     "Num Chars in last iteration will be " +
                                     numRead, 1, null);
                    byte[] tempBuffer = new byte[numRead];
                    System.arraycopy(inBuffer, 0, tempBuffer, 0, numRead);
                    writeFile(new UnsignedInteger32(pReqID.intValue() +
                                                    numIterations + 3), handle,
                              countBytes, tempBuffer);
                    tempBuffer = null;

                } else
                    writeFile(new UnsignedInteger32(pReqID.intValue() +
                                                    numIterations + 3), handle,
                              countBytes, inBuffer);

                // Waiting for the status of each write before reading more keeps the writes in
                // order. It also stops at the first failed write, leaving the handle to be closed
                // in finally.
                if (!getStatus(receiveMessage(SSH_FXP_STATUS)))
                    throw new SshException("Error happened when writing file to the server.");

                // Counts acknowledged writes. Both the next write's request ID and the closing
                // request ID derive from it.
                numIterations++;
                // a stream that tells no size (available() is 0) shows 0 until EOF
                if (initialInputSize > 0)
                    mProgress = (double)count / initialInputSize;
                UnsignedInteger64 integer =
                    countBytes; // to debug countBytes
                // Advanced after the acknowledgment, so the next write's offset equals the total
                // number of bytes written so far.
                countBytes = UnsignedInteger64.add(countBytes, numRead);

                if (mDebug)

                    DeliveryUtil.log(this,
                                     "Written " + count +
                                     " characters so far in " + numIterations +
                                     " iterations.", 1, null);
                inBuffer = null;
            }

        } finally {
            // Runs on success and on any exception after the open, so the remote handle is always
            // released once obtained. closeHandle only logs the close status.
            if (handle != null)
                closeHandle(new UnsignedInteger32(pReqID.intValue() +
                                                  numIterations + 3), handle);
        }
    }


    /**
     * @param pReqID
     * @param pAbsolutePath
     * @return
     */
    public List ls(UnsignedInteger32 pReqID,
                   String pAbsolutePath) throws Exception {
        // Lists a directory by opening it, issuing read-directory requests until a reply is not a
        // name batch, and closing the handle in finally. Names are collected from the key set of
        // each batch's long-filename map. Returns null only when the directory cannot be opened;
        // an error status in the middle of the listing still returns what was collected.
        byte[] handle = null;
        try {
            handle = openDir(pReqID, pAbsolutePath);
            if (handle != null) {
                SSHMessage msg = null;
                Vector fileList = new Vector();
                do {
                    // Every read-directory request uses pReqID + 1, and the close uses pReqID + 2.
                    // Requests go one at a time, and each reply is read before the next request is
                    // sent.
                    readDir(new UnsignedInteger32(pReqID.intValue() + 1),
                            handle);
                    msg = receiveMessage(SSH_FXP_NAME, SSH_FXP_STATUS);
                    if (msg != null) {
                        if (msg instanceof SshFxpName) {
                            Map map =
                                ((SshFxpName)msg).getLongFilenameMap();
                            fileList.addAll(map.keySet());
                            // TO DO: change to return a List<FileObject>
                        } else if (msg instanceof SshFxpStatus) {
                            SshFxpStatus status = (SshFxpStatus)msg;
                            // Status code 1 is the normal end of the listing. Any other code is
                            // logged and also ends the loop, and the partial list is returned.
                            if (status.getErrorCode().intValue() == 1) {
                                DeliveryUtil.log(this, "EOF reached",
                                                 1, null);
                            } else {
                                DeliveryUtil.log(this,
                                                 "Error: code=" +
                                                 status.getErrorCode() +
                                                 ", message=" +
                                                 status.getErrorString(),
                                                 1, null);
                            }
                        } else {
                            DeliveryUtil.log(this,
                                             "Unknown message received and its ID is " +
                                             msg.getMessageType(),
                                             1, null);
                        }
                    } else {
                        DeliveryUtil.log(this, "Result is not received",
                                         1, null);
                    }
                } while (msg != null && msg instanceof SshFxpName);
                return fileList;
            } else {
                return null;
            }
        } finally {
            if (handle != null)
                closeHandle(new UnsignedInteger32(pReqID.intValue() + 2),
                            handle);
        }
    }

    /**
     * Close
     *
     * @param pHandle
     * @param pReqID
     */
    public void closeHandle(UnsignedInteger32 pReqID,
                            byte[] pHandle) throws Exception {
        // Sends the close and consumes its status reply, so the reply is not left on the stream
        // for the next request. A failed close is only logged, never thrown.
        SshFxpClose closeMsg = new SshFxpClose(pReqID, pHandle);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  closeMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        getStatus(msg);
    }

    /**
     * Downloads to a local file path. The private worker creates the FileOutputStream and closes
     * it.
     */
    public void get(UnsignedInteger32 pReqID, String pRemoteFile,
                    String pLocalFile) throws Exception {
        get(pReqID, pRemoteFile, pLocalFile, null);
    }

    /**
     * Downloads into a caller-owned stream, which is flushed but left open.
     */
    public void get(UnsignedInteger32 pReqID, String pRemoteFile,
                    OutputStream pOutputStream) throws Exception {
        get(pReqID, pRemoteFile, null, pOutputStream);
    }

    /**
     * Each public overload passes exactly one of pLocalFile and pOutputStream as non-null. Data is
     * pulled with one outstanding read request of up to 16000 bytes at a time. Each chunk is
     * written and flushed before the next request is sent, until the server answers with an
     * end-of-file status.
     */
    private void get(UnsignedInteger32 requestId, final String pRemoteFile,
                    final String pLocalFile,
                    final OutputStream pOutputStream) throws Exception {
        byte[] handle = null;
        long numIterations = 0;
        BufferedOutputStream bOut = null;
        try {
            // length should never exceed Window Capacity. It would eat up
            // the whole window
            final int chunkSize = 16000; // TO DO: get limits from server

            UnsignedInteger64 countBytes = new UnsignedInteger64("0");
            // A caller's BufferedOutputStream is used directly, and any other stream is wrapped.
            // Only when no stream was given is a FileOutputStream opened, and only in that case is
            // the output closed in finally.
            if (pOutputStream != null)
                if (pOutputStream instanceof BufferedOutputStream)
                    bOut = (BufferedOutputStream)pOutputStream;
                else
                    bOut = new BufferedOutputStream(pOutputStream);
            else
                bOut = new BufferedOutputStream(new FileOutputStream(pLocalFile));

            // mode 1: open for reading
            handle =
                    openFile(new UnsignedInteger32(requestId.intValue() + 1), pRemoteFile,
                             1);
            // A null handle means the open was refused or not answered. Nothing has been read yet,
            // but finally still closes the local file stream.
            if (handle == null)
                throw new SshException("File handle could not be opened");

            byte[] fileData = null;
            // The requested length never changes. The server may return fewer bytes, and the
            // offset advances by the bytes actually returned.
            UnsignedInteger32 length = new UnsignedInteger32(chunkSize);
            mProgress = 0;
            DeliveryUtil.log(this, "Progress is now " + mProgress,
                             1, null);
            int i;
            for (i = 0; ; i++) {
                // check to see if adding chunSize bytes will cause local window
                // size size
                // to be less than 0, if it seems so, send window adjust


                if (mLocalWindowSize < (length.longValue() + 1024)) {
                    // Example: with 17000 bytes of local window left, 17000 < 16000 + 1024 =
                    // 17024, so an adjust of 131070 is sent first and the counter becomes 148070.
                    // This keeps a full 16000-byte reply plus its framing inside the window.
                    int windowSize = 128 * 1024 - 2;
                    DeliveryUtil.log(this,
                                     "Sending Window Adjust Message: Current window size=" +
                                     mLocalWindowSize + ", New window size=" +
                                     mLocalWindowSize + windowSize,
                                     1, null);
                    SshMsgChannelWindowAdjust windowAdjustMsg =
                        new SshMsgChannelWindowAdjust(mChannelID,
                                                      new UnsignedInteger32(windowSize));
                    mMessageProcessor.getMessageSender().sendEncryptedMessage(windowAdjustMsg.constructByteArray(),
                                                                              mSftpClientInputStream,
                                                                              mSftpClientOutputStream,
                                                                              false);
                    mLocalWindowSize += windowSize;
                }
                // window size is checked to avoid getting bytes > window size

                DeliveryUtil.log(this, "***** Sending " + (i + 1) +
                                 " read request", 1, null);
                // Each read uses ID requestId + i + 2, after the open's requestId + 1. For
                // example, requestId 5 gives open 6 and reads 7, 8, 9 and so on.
                readFile(new UnsignedInteger32(requestId.intValue() + i + 2), handle, countBytes,
                         length);


                SSHMessage processedMsg =
                    receiveMessage(SSH_FXP_DATA, SSH_FXP_STATUS);
                // A data reply is handled below. Everything else ends the loop here: normally on
                // end of file, by exception on any other status, or silently on an unknown or
                // missing reply.
                if (processedMsg != null &&
                    processedMsg instanceof SshFxpData) {
                    fileData = ((SshFxpData)processedMsg).getData();
                } else {
                    if (processedMsg != null &&
                        processedMsg instanceof SshFxpStatus) {
                        // getStatus only logs here and its result is not used, since the
                        // end-of-file code 1 that ends a normal download would report false.
                        getStatus(processedMsg);
                        SshFxpStatus status = (SshFxpStatus)processedMsg;
                        // only an end-of-file status (1) ends a complete download
                        if (status.getErrorCode().intValue() != 1)
                            throw new SshException("Error happened when reading file from the server: error code=" +
                                                   status.getErrorCode() + ", message=" +
                                                   status.getErrorString());
                        // Flushes before the break so that buffered data reaches the output even
                        // when the caller's stream is left open.
                        bOut.flush();
                        mProgress = 1.0;
                        break;
                    } else {
                        if (processedMsg != null)
                            DeliveryUtil.log(this,
                                             "Unknown msg with ID " +
                                             processedMsg.getMessageType() +
                                             " encountered. ",
                                             1, null);
                        else
                            DeliveryUtil.log(this, "Message not received",
                                             1, null);
                        // An unknown or missing reply ends the download without an exception, so
                        // the caller gets whatever was written so far.
                        break;
                    }
                }

                if (fileData != null) {

                    DeliveryUtil.log(this,
                                     "**Filedata Length is " +
                                     fileData.length, 1, null);
                    // Offsets advance by the returned length. Chunks of 16000, 16000 and 500 bytes
                    // put the next offsets at 16000, 32000 and 32500.
                    countBytes =
                            UnsignedInteger64.add(countBytes, fileData.length);
                    DeliveryUtil.log(this,
                                     "Data Size is " + fileData.length,
                                     1, null);
                    DeliveryUtil.log(this,
                                     "Num of Bytes read are " +
                                     countBytes.longValue(), 1,
                                     null);
                    // Flushing each chunk passes the data to the underlying stream at once,
                    // instead of holding up to a buffer's worth.
                    bOut.write(fileData);
                    bOut.flush();
                } else {
                    DeliveryUtil.log(null,
                                     "Nothing was read in this request as fileData was null. Aborting...",
                                     1, null);
                    break;
                }

            }

            DeliveryUtil.log(this, "File Size was " + countBytes.longValue(),
                             1, null);
            DeliveryUtil.log(this, "Progress is now " + mProgress,
                             1, null);
        } finally {
            // The caller's stream is never closed here. Close errors on the local file are dropped
            // so that they neither hide an earlier exception nor stop the handle close below.
            if ((bOut != null) && (pOutputStream == null)) {
                try {
                    bOut.close();
                } catch (IOException e) {
                }
            }
            if (handle != null)
                closeHandle(new UnsignedInteger32(
                            requestId.intValue() + numIterations + 2), handle);
        }
    }

    /**
     * @param pReqID
     * @param pFileHandle
     * @param pAttributes
     */
    public void fSetStat(UnsignedInteger32 pReqID, byte[] pFileHandle,
                         FileAttributes pAttributes) throws Exception {
        // Applies attributes to an open handle and consumes the status reply. A failure is logged
        // by getStatus but not reported to the caller.
        SSHMessage msg = null;
        SshFxpFSetStat setStatMsg =
            new SshFxpFSetStat(pReqID, pFileHandle, pAttributes);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  setStatMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        msg = receiveMessage(SSH_FXP_STATUS);
        getStatus(msg);
    }


    /**
     * Sets file attributes.
     *
     * @param pReqID
     * @param pFileName
     * @param pAttributes
     */
    public void setStat(UnsignedInteger32 pReqID, String pFileName,
                        FileAttributes pAttributes) throws Exception {
        // Path-based counterpart of fSetStat: the status reply is consumed and a failure is only
        // logged.
        SSHMessage msg = null;
        SshFxpSetStat setStatMsg =
            new SshFxpSetStat(pReqID, pFileName, pAttributes);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  setStatMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        msg = receiveMessage(SSH_FXP_STATUS);
        getStatus(msg);
    }


    /**
     * @param pReqID
     * @param pPath
     */
    public String realPath(UnsignedInteger32 pReqID,
                           String pPath) throws Exception {
        // Returns the text form of the name reply from SshFxpName.toString(). A status reply,
        // which the server sends on failure, is logged as unknown and gives null.
        SshFxpRealPath realPathMsg = new SshFxpRealPath(pReqID, pPath);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  realPathMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_NAME, SSH_FXP_STATUS);
        if (msg != null) {
            if (msg instanceof SshFxpName) {
                String response = ((SshFxpName)msg).toString();
                DeliveryUtil.log(this, "Real Path Result is " + response,
                                 1, null);
                return response;
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(),
                                 1,
                                 null);
                return null;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return null;
        }
    }


    /**
     * This method is used to rename the files.
     *
     * @param pReqID
     * @param pOldPath
     * @param pNewPath
     * @param pFlags
     */
    public void rename(UnsignedInteger32 pReqID, String pOldPath,
                       String pNewPath, UnsignedInteger32 pFlags) throws Exception {
        // pFlags goes into the message unchanged. A non-zero status or no reply throws an
        // SshException naming both paths.
        SshFxpRename sshFxpRenameMsg =
            new SshFxpRename(pReqID, pOldPath, pNewPath, pFlags);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  sshFxpRenameMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        if (!getStatus(msg))
            throw new SshException("Rename of " + pOldPath + " to " + pNewPath + " failed.");
    }


    /**
     * @param pLnPath
     * @param pRealPath
     * @return
     */
    public boolean ln(UnsignedInteger32 pReqID, String pLnPath,
                      String pRealPath) throws Exception {
        // Unlike rename, a failure is returned as false rather than thrown; the result is
        // getStatus applied to the reply.
        SshSymLink sysLinkMsg = new SshSymLink(pReqID, pLnPath, pRealPath);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  sysLinkMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        return getStatus(msg);
    }


    /**
     * @param pPath
     * @return
     */
    public String readLn(UnsignedInteger32 pReqID,
                         String pPath) throws Exception {
        // Same reply handling as realPath: the name reply's text form is returned, and a status or
        // any other reply gives null after a log line.
        SshFxpReadLink readLnMsg = new SshFxpReadLink(pReqID, pPath);

        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  readLnMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);

        SSHMessage msg = receiveMessage(SSH_FXP_NAME, SSH_FXP_STATUS);
        if (msg != null) {
            if (msg instanceof SshFxpName) {
                return ((SshFxpName)msg).toString();
            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is " +
                                 msg.getMessageType(),
                                 1,
                                 null);
                return null;
            }
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return null;
        }
    }


    /**
     * @param pName
     * @return
     */
    public boolean rm(UnsignedInteger32 pReqID,
                      String pName) throws Exception {
        // Returns true only when the removal status has code 0. A missing reply or any other
        // status gives false.
        SshFxpRemove removeMsg = new SshFxpRemove(pReqID, pName);
        mMessageProcessor.getMessageSender().sendSubsystemMessage(mChannelID,
                                                                  removeMsg.constructByteArray().toByteArray(),
                                                                  mSftpClientInputStream,
                                                                  mSftpClientOutputStream,
                                                                  true);
        // msg can be status msg as well

        SSHMessage msg = receiveMessage(SSH_FXP_STATUS);
        if (msg != null) {
            return getStatus(msg);
        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return false;
        }
    }


    /**
     * Sends the SFTP init message and checks that the server answers with
     * protocol version 3.
     *
     * @return
     */
    public boolean startFileTransfer() throws Exception {

        // The init message is sent through the message processor directly, not through the message
        // sender's sendSubsystemMessage that the other requests use. The version reply is turned
        // into a string and compared with "3", so any other version, a missing reply or another
        // message type yields false.
        SshFxpInit fxpInitMessage =
            new SshFxpInit(3L);
        ByteArrayWriter baw = fxpInitMessage.constructByteArray();

        byte[] msgData = baw.toByteArray();
        mMessageProcessor.sendSubsystemMessage(mChannelID, msgData);

        // Waits only for SSH_FXP_VERSION. Other replies are skipped by the polling loop until a
        // version arrives or the stream ends.
        SSHMessage msg = receiveMessage(SSH_FXP_VERSION);
        if(msg != null) {
            if (msg instanceof SshFxpVersion) {
                String result = ((SshFxpVersion)msg).getSshVersion()+"";
                return result.equalsIgnoreCase("3");

            } else {
                DeliveryUtil.log(this,
                                 "Unknown message received and its ID is "+
                                 msg.getMessageType(),
                                 1,
                                 null);
                return false;
            }

        } else {
            DeliveryUtil.log(this, "Result is not received",
                             1, null);
            return false;
        }

    }



    /**
     * Closes only the channel. true means closeChannel did not throw; any exception is logged at
     * level 5 and turned into false.
     */
    public boolean close() {
        boolean res = false;
        try {
            mConnectionClient.closeChannel(mChannelID);
            return true;
        } catch (Exception ex) {
            DeliveryUtil.log(this, "Exception in closing",
                             5, null);
            return false;
        }
    }

    /**
     * @param pAbsolutePath
     * @return
     */
    private String getFileName(String pAbsolutePath) {
        // Keeps the last slash in the result: "/a/b.txt" gives "/b.txt", and a name without any
        // slash is returned unchanged.
        if (pAbsolutePath.indexOf("/") == -1)
            return pAbsolutePath;
        return pAbsolutePath.substring(pAbsolutePath.lastIndexOf("/"),
                                       pAbsolutePath.length());
    }


    /**
     * Reads a packet header from raw bytes: the type is taken from index 5, then a reader takes
     * the 4-byte length and the 1-byte padding length from the start, and both are logged. An
     * empty array returns null after a level-4 log line, and the method returns null for any other
     * input as well.
     */
    private SSHMessage processMessage(byte[] pData) throws Exception {
        if (pData.length == 0) {
            DeliveryUtil.log(this, "Returning as no bytes read",
                             4, null);
            return null;
        }
        int messageType = pData[5]; //length(4 bytes) +
        // padding(1) +
        //message type(1)=6th byte

        DeliveryUtil.log(this, "Type is " + messageType, 1,
                         null);
        ByteArrayWriter writer = null;
        ByteArrayReader bar = new ByteArrayReader(pData);

        UnsignedInteger32 payloadLength =
            bar.readUINT32();
        byte paddingLength = (byte)bar.read();
        DeliveryUtil.log(this,
                         "Payload Length is " + payloadLength +
                         ". Padding Length is " + paddingLength,
                         1, null);


        return null;

    }


    /**
     * Returns the shared progress fraction, from 0 to 1.0, of the latest put or get on any
     * instance. During get the value stays 0 and jumps to 1.0 at end of file, since get sets no
     * partial value; put updates it after each acknowledged write.
     */
    public static double getProgess() {
        return mProgress;
    }


}
