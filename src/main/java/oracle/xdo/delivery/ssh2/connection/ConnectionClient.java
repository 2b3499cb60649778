/*
 * Builds SSH connection-protocol messages (channel open, channel requests, shell, exec,
 * pseudo-terminal, EOF and close), sends them through one shared MessageProcessor and turns the
 * reply packets into message objects. openChannel and sendChannelRequest return the reply bytes
 * unparsed. openShell, executeCommand and requestPseudoTerminal pass the reply to processMessage
 * and act on its type. sendChannelRequestNoRead and closeChannel send with sendEncryptedMessage2
 * and take no reply back. processMessage picks a message class from the type byte at offset 5,
 * returns null for empty input or an unknown type, and hands key-exchange init packets back to the
 * processor.
 */
package oracle.xdo.delivery.ssh2.connection;

import java.io.IOException;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelOpen;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshExecRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshGlobalRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelClose;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelEOF;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelExtendedData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelFailure;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelSuccess;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelWindowAdjust;
import oracle.xdo.delivery.ssh2.connection.messages.SshShellRequest;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgDebug;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgIgnore;
import oracle.xdo.delivery.ssh2.transport.messages.SshMsgUnimplemented;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 *  The Class ConnectionClient implements the SSH Connection Protocol Client
 */


public class ConnectionClient{


    /**
     * The only state this class keeps: every send and read here goes through this processor, so
     * all calls on one instance share its stream and whatever state it holds.
     */
    private MessageProcessor mMessageProcessor;

    /**
     * Constructor with a message processor instance as the parameter.
     * This is used by other methods
     *
     * @param pMessageProcessor
     */
    public ConnectionClient(MessageProcessor pMessageProcessor) {
        // Stored as given and used by every method; nothing here checks it for null.
        mMessageProcessor = pMessageProcessor;
    }


    /**
     * Opens a communications channel.
     *
     * @param pChannelType Channel type
     * @param pSenderChannel Channel serial number
     * @param pInitialWindowSize Initial Window Size
     * @param pMaxPacketSize Maximum Packet Size
     * @return byte[] of data
     */
    public byte[] openChannel(String           pChannelType,
                              UnsignedInteger32    pSenderChannel,
                              int              pInitialWindowSize,
                              int              pMaxPacketSize)
            throws SSHConnectionException {

        // The parameters go into the message unchanged; no range check is made on the channel
        // number, window size or packet size.
        SshChannelOpen channelOpen =
                new SshChannelOpen(pChannelType,
                                          pSenderChannel,
                                          pInitialWindowSize,
                                          pMaxPacketSize);
        ByteArrayWriter baw;
        byte[] res = null;
        try {
            // Any failure while serialising is turned into a SSHConnectionException with a fixed
            // text.
            baw = channelOpen.constructByteArray();
        } catch (Exception ex) {
            throw new SSHConnectionException("Exception in creating channel open message");
        }


        try {
            // Returns whatever bytes the processor yields for this send, without parsing them; a
            // caller that needs the reply type must run them through processMessage.
            res = mMessageProcessor.sendEncryptedMessage(baw);
        } catch (SshException ex1) {
                    throw new SSHConnectionException("Exception in sending channel open message");
        }
        return res;
    }


    

    /**
     * This method implements 'Channel requests'
     *
     * @param pRecvChannel The channel serial number
     * @param pReqType The request type
     * @param pWantReply true - needs reply ; false - does not need reply
     * @param pData byte[]
     * @return byte[]
     */
    public byte[] sendChannelRequest(UnsignedInteger32  pRecvChannel,
                                     String         pReqType,
                                     boolean        pWantReply,
                                     byte[]          pData)
            throws SSHConnectionException {
        
        
        // Builds the same message as sendChannelRequestNoRead. The two differ only in which
        // processor send is used and whether reply bytes come back.
        SshChannelRequest channelReq =
                new SshChannelRequest(pRecvChannel, pReqType,
                                             pWantReply, pData);

        ByteArrayWriter baw = null;
        try {
            baw = channelReq.constructByteArray();
            } catch (Exception e1) {
                throw new SSHConnectionException("Exception in preparing data " + e1.getMessage());
            }
       // The serialised request is copied out only so it can be logged; the writer itself is what
       // gets sent.
       byte[] req = baw.toByteArray();
            try {
                // ISO-8859-1 maps every byte to exactly one character, so any binary data decodes.
                // The IOException catch covers the checked UnsupportedEncodingException that this
                // String constructor declares.
                DeliveryUtil.log(this, 
                                 "Request is " + new String(req, "ISO-8859-1"), 
                                 1, null);
            } catch (IOException e) {
                throw new SSHConnectionException(e);
            }  
        try {
                // The returned bytes are taken as the peer's answer; requestPseudoTerminal, for
                // example, decodes them with processMessage.
                return mMessageProcessor.sendEncryptedMessage(baw);
        } catch (SshException e) {
                throw new SSHConnectionException("Exception in sending message " + e.getMessage());
            }

    }

    /**
     * This method implements 'Channel requests'. It does not read from 
     * the channel
     *
     * @param pRecvChannel The channel serial number
     * @param pReqType The request type
     * @param pWantReply true - needs reply ; false - does not need reply
     * @param pData byte[]
     * @return void
     */
    public void sendChannelRequestNoRead(UnsignedInteger32  pRecvChannel,
                                     String         pReqType,
                                     boolean        pWantReply,
                                     byte[]          pData)
            throws SSHConnectionException {


        SshChannelRequest channelReq =
                new SshChannelRequest(pRecvChannel, pReqType,
                                             pWantReply, pData);

        ByteArrayWriter baw = null;
        try {
            baw = channelReq.constructByteArray();
            } catch (Exception e1) {
                throw new SSHConnectionException("Exception in preparing data " + e1.getMessage());
            }
       byte[] req = baw.toByteArray();
            try {
                DeliveryUtil.log(this, 
                                 "Request is " + new String(req, "ISO-8859-1"), 
                                 1, null);
            } catch (IOException e) {
                throw new SSHConnectionException(e);
            }  
        try {
                // sendEncryptedMessage2 returns nothing, so this variant suits requests whose
                // answer the caller reads later itself or does not need.
                mMessageProcessor.sendEncryptedMessage2(baw);
        } catch (SshException e) {
                throw new SSHConnectionException("Exception in sending message " + e.getMessage());
        }
    }

    /**
     * This method implements sending the "open Shell" command
     *
     */

    public boolean openShell( UnsignedInteger32 pSenderChannel) throws Exception{

        // The shell request is built with want-reply set, so the peer is asked to answer it.
        SshShellRequest shellRequest = new SshShellRequest(pSenderChannel, true);
        ByteArrayWriter baw = shellRequest.constructByteArray();
        // The first message back may not be the answer to the shell request, for example a window
        // adjust, which is why a second message may be read below.
        byte[] result = mMessageProcessor.sendEncryptedMessage(baw);
        DeliveryUtil.log(this, 
                         "Shell Result is " + new String(result, "ISO-8859-1"), 
                         1, null);
        
        SSHMessage resultMsg = processMessage(result);

        // First reply: null, channel failure, open failure or any other type end with false, and
        // open confirmation ends with true. Only success and window adjust fall through to read a
        // second message.
        if (resultMsg == null) {
            DeliveryUtil.log(this, "Unexpected Message received", 
                             4, null);
            return false;
        }
        else if (resultMsg.getMessageType() == 100) { // SSH_MSG_CHANNEL_FAILURE
            DeliveryUtil.log(this, "Starting a shell failed", 
                             5, null);
            return false;
        }
        else if (resultMsg.getMessageType() == 99) { // SSH_MSG_CHANNEL_SUCCESS
            // Success here does not return; the method still reads one more message and decides on
            // that one alone.
            DeliveryUtil.log(this, "Starting a shell succeeded", 
                             1, null);
        }
        else if (resultMsg.getMessageType() == 91) { // SSH_MSG_CHANNEL_OPEN_CONFIRMATION
            DeliveryUtil.log(this, "Open Confirmation", 
                             1, null);
            // An open confirmation ends the method at once with true, without reading the second
            // message.
            return true;
        }
        else if (resultMsg.getMessageType() == 92) { // SSH_MSG_CHANNEL_OPEN_FAILURE
            DeliveryUtil.log(this, "Open Failure", 
                             1, null);
            return false;
        }        
        else if (resultMsg.getMessageType() == SSHConstants.SSH_MSG_CHANNEL_WINDOW_ADJUST) {
            DeliveryUtil.log(this, "Window Adjust", 
                             1, null);
        }
        else
        {
            DeliveryUtil.log(this, 
                             "Unexpected Message with type " + resultMsg.getMessageType(), 
                             4, null);
            return false;
        }
        
        // Read the next message
        result = 
            mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
        DeliveryUtil.log(this, 
                         "Shell Result #2 is " + new String(result, 
                         "ISO-8859-1"), 1, null);
        // The second message is read straight from the processor's transport input stream with no
        // new send. Success, open confirmation or window adjust give true, while null, failure,
        // open failure or any other type give false.
        resultMsg = processMessage(result);
        if (resultMsg == null) {
            DeliveryUtil.log(this, "Unexpected Message received", 
                             4, null);
            return false;
        }
        else if (resultMsg.getMessageType() == 100) { // SSH_MSG_CHANNEL_FAILURE
            DeliveryUtil.log(this, "Starting a shell failed", 
                             4, null);
            return false;
        }
        else if (resultMsg.getMessageType() == 99) { // SSH_MSG_CHANNEL_SUCCESS
            DeliveryUtil.log(this, "Starting a shell succeeded", 
                             1, null);
            return true;
        }
        else if (resultMsg.getMessageType() == 91) { // SSH_MSG_CHANNEL_OPEN_CONFIRMATION
            DeliveryUtil.log(this, "Open Confirmation", 
                             1, null);
            return true;
        }
        else if (resultMsg.getMessageType() == 92) { // SSH_MSG_CHANNEL_OPEN_FAILURE
            DeliveryUtil.log(this, "Open Failure", 
                             1, null);
            return false;
        }
        else if (resultMsg.getMessageType() == SSHConstants.SSH_MSG_CHANNEL_WINDOW_ADJUST) {
            DeliveryUtil.log(this, "Window Adjust", 
                             1, null);
            return true;
         }
         else
            DeliveryUtil.log(this, 
                             "Unexpected Message with type " + resultMsg.getMessageType(), 
                             4, null);

        // Reached only when the second message has a type not matched above.
        return false;
    }
    
    /**
     * This method implements execute command
     * 
     * @param pChannelID The channel serial number
     * @param pCommandName The command to execute
     * 
     * @return - Result message
     * 
     * @throws Exception - SSHConnectionException
     */
    
     public SSHMessage executeCommand(UnsignedInteger32 pChannelID, String pCommandName)
             throws Exception{

             // The exec request carries the command string and has want-reply set.
             SshExecRequest req = new SshExecRequest(pChannelID, true, pCommandName);
             ByteArrayWriter baw = req.constructByteArray();
             byte[] result = mMessageProcessor.sendEncryptedMessage(baw);
             DeliveryUtil.log(this, 
                              "Execute Cmd Result is " + new String(result, "ISO-8859-1"), 
                              1, null);
             // Returns the parsed reply unchanged. It is null for empty input or an unknown type,
             // so callers must check for null before reading its type.
             return processMessage(result);
     }

    
    /**
     * This method requests a pseudo terminal
     * 
     * @param pChannelID - The channel serial ID
     * @param pTerm - Terminal name
     * @param pCols - Columns
     * @param pRows - Rows
     * @param pWidth - Width
     * @param pHeight - Height
     * @param pTerminalModes - Terminal modes
     * 
     * @return - true if the request succeeded
     * 
     * @throws SSHConnectionException
     */
    public boolean requestPseudoTerminal(UnsignedInteger32 pChannelID, 
                                          String pTerm, 
                                          int pCols, 
                                          int pRows, 
                                          int pWidth,
                                          int pHeight,
                                          String pTerminalModes) 
    throws SSHConnectionException{
    
    DeliveryUtil.log(this, "Requesting pseudo terminal", 1, 
                     null);
    // The pty-req payload is written in this order: terminal name, columns, rows, width, height,
    // then the modes as a string. sendChannelRequest adds the channel number and request name
    // around it.
    ByteArrayWriter baw = new ByteArrayWriter();
    try {
        baw.writeString(pTerm);
        baw.writeInt(pCols);
        baw.writeInt(pRows);
        baw.writeInt(pWidth);
        baw.writeInt(pHeight);
        baw.writeString(pTerminalModes);
    } catch (IOException ioe) {
        throw new SSHConnectionException("Exception in preparing msg " + ioe.getMessage());
    }
    // Sent with want-reply true, and the bytes that come back are treated as the answer to this
    // request.
    byte[] result = sendChannelRequest(pChannelID, "pty-req", true, baw.toByteArray());
    try {
            DeliveryUtil.log(this, 
                             "Req Preudo Term res is " + new String(result, 
                             "ISO-8859-1"), 
                             4, null);
    } catch (IOException e) {
            throw new SSHConnectionException(e);
    }
    SSHMessage receivedMsg = processMessage(result);
    
    // Only channel success gives true. Null, channel failure or any other type, including a window
    // adjust that arrives first, give false.
    if (receivedMsg == null) {
        DeliveryUtil.log(this, "Unexpected Message received",
                               4, null);
        return false;
    }
    else if (receivedMsg.getMessageType() == 99) { // SSH_MSG_CHANNEL_SUCCESS
      DeliveryUtil.log(this, "Channel opened successfully",
                               1, null);
       return true;
    }
    else if (receivedMsg.getMessageType() == 100) { // SSH_MSG_CHANNEL_FAILURE
        DeliveryUtil.log(this, "Channel opening failed",
                                 4, null);
        return false;
    }
    else
        DeliveryUtil.log(this, 
                         "Unexpected Message with type " + 
                         receivedMsg.getMessageType(), 
                         4, null);
                               
    return false;
    }

   


    
/**
 * Close a channel
 * 
 * @param pChannelID
 * @return true once the EOF and close messages have been sent
 * 
 * @throws SSHConnectionException
 */
public boolean closeChannel(UnsignedInteger32 pChannelID)
                                                  throws SSHConnectionException {
    // Closing takes two sends in a fixed order, EOF and then CLOSE. Neither waits for a reply, so
    // the method returns true as soon as both are written without an exception.
    ByteArrayWriter baw = null;
    SshMsgChannelEOF eofMsg = new SshMsgChannelEOF(pChannelID);
    try {
        baw = eofMsg.constructByteArray();
    } catch (Exception e) {
        throw new SSHConnectionException("Exception in creating message " + e.getMessage());
    }
    // Send eof to the other side

    try {
        mMessageProcessor.sendEncryptedMessage2(baw);
    } catch (Exception e) {
        throw new SSHConnectionException("Exception in sending message " + e.getMessage());
        }
    // The writer variable is reused for the close message only after the EOF has already gone out.
    SshMsgChannelClose closeChannel = new SshMsgChannelClose(pChannelID);
    try {
        baw = closeChannel.constructByteArray();
    } catch (Exception e1) {
        throw new SSHConnectionException("Exception in creating message " + e1.getMessage());
    }
    // Send close to the other side
    try {
        mMessageProcessor.sendEncryptedMessage2(baw);
    } catch (Exception e2) {

            throw new SSHConnectionException("Exception in sending message " + e2.getMessage());
        }
        return true;
    }

    /**
     * Used to process control messages
     * 
     * @param pData - The message
     * 
     * @return - The message
     * 
     * @throws SSHConnectionException
     */
    public SSHMessage processMessage(byte[] pData) throws SSHConnectionException {
        
        // Empty input, meaning nothing was read, yields null rather than an error, which callers
        // treat as an unexpected message.
        if (pData.length == 0) {
            DeliveryUtil.log(this, "Returning as no bytes read", 
                             4, null);
            return null;

        }
        // To find the message type
        int messageType = pData[5];
        // The type was taken from index 5 because a packet starts with a four-byte length and one
        // padding-length byte, and the reader now steps over those same fields. Any non-empty
        // input must therefore hold at least six bytes. pData[5] is a signed byte, which matters
        // little because every type matched below is under 128.
        ByteArrayReader bar = new ByteArrayReader(pData);
        UnsignedInteger32 payloadLength = null;
        byte paddingLength = 0;
        try {
        // The first four bytes are read only so they can be logged; nothing below compares them
        // with pData's actual length.
        payloadLength = bar.readUINT32();
        } catch (IOException e) {
            throw new SSHConnectionException("Exception in reading payload length");
        }
        // The padding-length byte is likewise only logged and is not used to trim the data handed
        // to the message parsers.
        paddingLength = (byte)bar.read();

        DeliveryUtil.log(this, "Payload Length is " + payloadLength, 
                         1, null);
        DeliveryUtil.log(this, "Padding Length is " + paddingLength, 
                         1, null);

        // In each branch the id byte is read first, so the message constructor starts reading at
        // the field right after it. For example, with a channel success packet the reader sits at
        // offset 6.
        try {
            if (messageType == 97) { // SSH_MSG_CHANNEL_CLOSE
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Close msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelClose(bar);
            }
            else if (messageType == 99) { // SSH_MSG_CHANNEL_SUCCESS
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Success msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelSuccess(bar);
            }
            else if (messageType == 98) { // SSH_MSG_CHANNEL_REQUEST
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Request msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshChannelRequest(bar);
           }
            else if (messageType == 100) { // SSH_MSG_CHANNEL_FAILURE
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Failure msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelFailure(bar);
            }
            else if (messageType == 91) { // SSH_MSG_CHANNEL_OPEN_CONFIRMATION
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Open Confirm msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelOpenConfirmation(bar);
            }
            else if (messageType == SSHConstants.SSH_MSG_CHANNEL_WINDOW_ADJUST) {
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Adjust msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelWindowAdjust(bar);
            }
            else if (messageType == SSHConstants.SSH_MSG_CHANNEL_DATA) {
                int msgID = bar.read();
                DeliveryUtil.log(this, "Channel Data msg encountered and its ID is " + msgID, 
                                 1, null);
                return new SshMsgChannelData(bar);
            }
            else if (messageType == 96) { // SSH_MSG_CHANNEL_EOF
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel EOF msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelEOF(bar);
            }
            else if (messageType == 95) { // SSH_MSG_CHANNEL_EXTENDED_DATA
                int msgID = bar.read();
                DeliveryUtil.log(this, 
                                 "Channel Extended Data msg encountered and its ID is " + 
                                 msgID, 1, null);
                return new SshMsgChannelExtendedData(bar);
             }
            else if (messageType == 2) { // SSH_MSG_IGNORE
                int msgID = bar.read();
                DeliveryUtil.log(this,
                                 "SSH Ignore msg encountered and its ID is " +
                                 msgID, 
                                 1, null);
                return new SshMsgIgnore(bar);
            }
            else if (messageType == 3) { // SSH_MSG_UNIMPLEMENTED
                int msgID = bar.read();
                DeliveryUtil.log(this,
                                 "SSH Unimplemented msg encountered and its ID is " +
                                 msgID, 
                                 1, null);
                return new SshMsgUnimplemented(bar);
            }
            else if (messageType == 4) { // SSH_MSG_DEBUG
                int msgID = bar.read();
                DeliveryUtil.log(this,
                                 "SSH Debug msg encountered and its ID is " +
                                 msgID, 
                                 1, null);
                return new SshMsgDebug(bar);
            }            
            else if (messageType == 80) { // SSH_MSG_GLOBAL_REQUEST
                int msgID = bar.read();
                DeliveryUtil.log(this,
                                 "SSH Global Request msg encountered and its ID is " +
                                 msgID, 
                                 1, null);
                return new SshGlobalRequest(bar);
            } 

            else if (messageType == 20) { // SSH_MSG_KEXINIT
                int msgID = bar.read();
                DeliveryUtil.log(this,
                                 "SSH KEX Init msg encountered and its ID is " +
                                 msgID, 
                                 1, null);
                // reset rewinds the reader past the length, padding and id bytes already read, so
                // processChannelData sees the packet from its first byte.
                bar.reset();
                // Hand the whole packet back to the message processor
                return mMessageProcessor.processChannelData(bar);
            }
           
            // Any type not listed above reaches this point. It is logged together with the raw
            // bytes decoded in the platform charset, and null is returned.
            DeliveryUtil.log(this, 
                             "Unknown msg encountered and its ID is " + 
                             messageType + ", msgdata=" + new String(pData), 1, null);
        } catch (Exception ex) {
            // A failure in any branch, including one from processChannelData, is reported with
            // only the message type number.
            throw new SSHConnectionException("Exception in creating message with ID " + 
                                       messageType);
        }
        return null;
    }
    
}
