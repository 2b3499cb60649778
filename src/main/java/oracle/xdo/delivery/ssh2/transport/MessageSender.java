package oracle.xdo.delivery.ssh2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Hex;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;
import oracle.xdo.delivery.ssh2.hmac.SshHmac;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

public class MessageSender 
{

	/** instance of s_Rnd secure random */
	private static SecureRandom s_Rnd = null;
	
	/**
	 * Get an instance of secure random
	 */
	private static SecureRandom getSecureRandom()
	{
		if ( s_Rnd == null )
		{
			try 
			{
				// The generator is shared by every MessageSender and created on first use.
				s_Rnd = SecureRandom.getInstance( "SHA1PRNG" );
			} 
			catch (NoSuchAlgorithmException e) 
			{
				// On failure s_Rnd stays null and the next call tries again.
				Logger.log( e, 4 );

			}
		}
		
		return s_Rnd;
	}	
	
	/**
	 * Message sequence number
	 */
	private int mSequenceNo = 0;
	
	/**
	 * cipher used to encrypt outgoing packets
	 */
	private SshCipher mSshCipherIn;
	
	/**
	 *  hmac used to sign outgoing packets
	 */
	private SshHmac mHmacIn;

    
    /**
     * Read once per instance, so logging enabled later is not seen by an existing sender.
     */
    private final boolean mDebug = Logger.isEnabled( 1 );
    
    /**
     * Constructs a message from passed input array and sends it to the
     * passed output stream.
     * @param pMsg buffer which contains the type and body of the message
     * @param pOut stream the packet is written to
     * @throws SshException
     */
    public int sendMessage( ByteArrayWriter pMsg, InputStream pIn, OutputStream pOut, int pID )throws SshException
    {         
        // Here the counter is advanced before writing. sendEncryptedMessage advances it after
        // writing.
        mSequenceNo++;
                
        byte[] msgdata = pMsg.toByteArray(); 
        /** constant factor to start with */
        int padding = 4;
        int cipherlen = 8;
        
        // Pads so that 4-byte length + padding-length byte + body + padding is a multiple of
        // cipherlen, with at least 4 padding bytes. For a 10-byte body: (10+5+4)%8 = 3, then
        // (8-3)%8 = 5, so padding is 9 and the packet is 24 bytes. The outer % adds nothing when
        // the body already aligns.
        padding += ( cipherlen - ( ( msgdata.length + 5 + padding )% cipherlen ) )%cipherlen;
                
        ByteArrayWriter message = new ByteArrayWriter();
        
        // len counts every byte after the length field itself: the padding-length byte, the body
        // and the padding. For a 10-byte body that is 1+10+9 = 20.
        int len = msgdata.length + 1  /* encode the msg id*/ + padding;
        try 
        {
            message.writeInt( len );
        } 
        catch (IOException e) 
        {
            throw new SshException("Error in writing data " +e.getMessage());
        }
        if ( mDebug )
        	DeliveryUtil.log(this, "Sending Msg with ID = " + msgdata[0] + " and Msg length is " + len + " and padding len is " + padding, 1, null );
        
        /** write the padding len */
        message.write( padding );
        
        /** write the message content */
        message.write( msgdata, 0, msgdata.length );
        
        
        /** write the padding */
        byte[] pad = new byte[padding];
        // Padding bytes are random rather than zero.
        getSecureRandom().nextBytes( pad );
        try 
        {
            message.write( pad );
        } 
        catch (IOException e) 
        {
            throw new SshException("Error in writing data " +e.getMessage());
        }
        

        byte[] packet = message.toByteArray();
         

       
        byte[] mac = null;
        
        /** write the packet */
        ByteArrayWriter wire = new ByteArrayWriter();
        
        try 
        {
            wire.write( packet );
        } 
        catch (IOException e) 
        {
            throw new SshException("Error in writing data " +e.getMessage());
        }
        
        if ( mac != null )
        {
            try 
            {
                wire.write( mac );
            } 
            catch (IOException e) 
            {
                throw new SshException("Error in writing data " +e.getMessage());
            }
        }
        
        if ( mDebug )
        {
            // Byte 5 is the first body byte, after the 4-byte length and the padding-length byte.
            DeliveryUtil.log(this, "Msg ID is " + wire.toByteArray()[ 5 ] , 1, null);
        }
        try 
        {
            pOut.write( wire.toByteArray() );
            pOut.flush();
        } 
        catch (IOException e) 
        {
            throw new SshException("Error in writing data " +e.getMessage());
        }

 
         return  mSequenceNo;
    } 
	
	
	/**
	 * Method called to send a message
	 * @param pMsg
	 * @throws SshException 
	 */
	public int sendEncryptedMessage( ByteArrayWriter pMsg, InputStream pIn, OutputStream pOut, boolean pRead )throws SshException
	{
        
        if ( mDebug )
            DeliveryUtil.log(this, "In sendEncryptedMessage", 1, null );
            
		byte[] msgdata = pMsg.toByteArray(); 
		/** constant factor to start with */
		int padding = 4;
		int cipherlen = 8;
		// Once a cipher is set, packets align to its block size. Otherwise they align to 8.
		if ( mSshCipherIn != null )
		{
			cipherlen = mSshCipherIn.getBlockSize();
		}
		
		// With a 16-byte block and a 10-byte body: (10+5+4)%16 = 3, then 13 is added, so padding
		// is 17 and the packet is 32 bytes.
		padding += ( cipherlen - ( ( msgdata.length + 5 + padding )% cipherlen ) )%cipherlen;
				
		ByteArrayWriter message = new ByteArrayWriter();
		
		int len = msgdata.length + 1 /* encode the msg id*/ + padding;
		try 
		{
			message.writeInt( len );
		} 
		catch (IOException e) 
		{
			throw new SshException("Exception in writing packet length " +e.getMessage());
		}
		
		
		/** write the padding len */
		message.write( padding );
		
		/** write the message content */
		message.write( msgdata, 0, msgdata.length );
		
		
		/** write the padding */
		byte[] pad = new byte[padding];
		getSecureRandom().nextBytes( pad );
		try 
		{
			message.write( pad );
		} 
		catch (IOException e) 
		{
            throw new SshException("Exception in writing padding "+ e.getMessage());
		}
		

		byte[] packet = message.toByteArray();
		
		// Byte 5 is the first body byte. Packets whose body starts with 50 are not hex-dumped.
		if ( mDebug && (packet.length <= 5 ||  packet[ 5 ] != 50 ))
        {
            DeliveryUtil.log(this, "Packet is " + Hex.dump(packet ), 1,  null);
        }
        
		byte[] mac = null;
		if ( mHmacIn != null )
		{
			// The MAC covers the unencrypted packet and uses the sequence number before this call
			// increments it. It must run before encryption replaces packet.
			mac = mHmacIn.generate( mSequenceNo , packet, 0, packet.length );
		}
		
		if ( mSshCipherIn != null )
		{
			try 
			{
				packet = mSshCipherIn.transform( packet );
			} 
			catch (Exception e) 
			{
                throw new SshException("Exception in encrypting packet using "+ 	mSshCipherIn.getClass() + " " +e.getMessage());
			}
		}
		
		/** write the packet */
		ByteArrayWriter wire = new ByteArrayWriter();
		
		try 
		{
			wire.write( packet );
		} 
		catch (IOException e) 
		{
			throw new SshException("Exception in writing packet data " + e.getMessage());
		}
		
		if ( mac != null )
		{
			try 
			{
                // The MAC goes after the ciphertext and is not itself encrypted.
                wire.write( mac );
			} 
			catch (IOException e) 
			{
                throw new SshException("Exception in writing MAC bytes " + e.getMessage());
			}
		}
		
		try 
		{
            pOut.write( wire.toByteArray() );
            pOut.flush();
		} 
		catch (IOException e) 
		{
            throw new SshException("Exception in writing message to outputstream " + e.getMessage());
		}

        // Advanced only after a successful write, so the next packet's MAC uses the next number.
        // An exception above leaves the counter unchanged. The int wraps to negative after
        // Integer.MAX_VALUE packets.
        mSequenceNo++;  
        
        return  mSequenceNo;
	}

	/**
     * @return Returns the hmacIn.
     */
    public SshHmac getHmacIn() {
        return mHmacIn;
    }
    /**
     * @param pHmacIn The hmacIn to set.
     */
    public void setHmacIn(SshHmac pHmacIn) {
        mHmacIn = pHmacIn;
    }
    /**
     * @return Returns the sshCipherIn.
     */
    public SshCipher getSshCipherIn() {
        return mSshCipherIn;
    }
    /**
     * @param pSshCipherIn The sshCipherIn to set.
     */
    public void setSshCipherIn(  SshCipher pSshCipherIn ) 
    {
        mSshCipherIn = pSshCipherIn;
    }
    
    /**
     * Sends the length-prefixed subsystem message as channel data.
     * @param pMsgdata
     */
    public int sendSubsystemMessage( UnsignedInteger32 pChannelID,  byte[] pMsgdata, InputStream pIn, OutputStream pOut, boolean pRead  ) throws Exception
    {
        ByteArrayWriter baw = new ByteArrayWriter();
        // The 4-byte length prefix is part of the channel data, so it may go out in a different
        // chunk from the tail of pMsgdata.
        baw.writeInt( pMsgdata.length );
        baw.write( pMsgdata );
        mSequenceNo = sendChannelData(pChannelID, baw.toByteArray(), pIn, pOut, pRead );
        return  mSequenceNo;
        
    }
    
    
    private int mChannelDataCount = 0;
    private long mDataSent = 0;
    public void setWindowSpace(long pVal )
    {
        if ( mDebug )
        	DeliveryUtil.log(this,"Window space adjusted: value=" + pVal, 1, null );
		// Replaces the window rather than adding to it. Callers pass the full remaining space.
		mWindowSpace = pVal;
    } 
    
     
    private long mWindowSpace;
    private int mRemotePacketSize;
    
    public long getWindowSpace()
    {
		return mWindowSpace;
    } 
    
    public void setRemotePacketSize( int pVal )
    {
		mRemotePacketSize = pVal;
    }   
    
    public int getRemotePacketSize()
    {
		return mRemotePacketSize;
    }   
    
    protected int sendChannelData(UnsignedInteger32 pChannelID, byte[] pData, InputStream pIn, OutputStream pOut, boolean pRead ) throws Exception
    {
        int mChunkSent = 0;
        
        // Empty data sends no message and returns the current sequence number. Larger data is
        // split across several channel data messages.
        while( mChunkSent < pData.length )
        {
			int remaining = pData.length - mChunkSent;

			// A non-positive window triggers one wait per loop pass. The window only changes
			// through setWindowSpace, so if it is still used up no data goes past it.
			if( mWindowSpace <= 0 )
			{
                waitForWindowAdjustMessage( pIn );
                if( mWindowSpace <= 0 )
                    throw new SshException( "Remote window is used up and no window adjust was applied" );
			}

			// The window limits the chunk only when it is positive and below the remote packet
			// size. Example: window 1000, packet size 32768 and 5000 bytes remaining give a block
			// of 1000.
			int max = (int) ((( mWindowSpace  < mRemotePacketSize && mWindowSpace > 0 ) ? mWindowSpace:mRemotePacketSize));
			
			
			/** either the remaining data is all of the window space or a chunk out of all */
			int block = ( max < remaining )? max:remaining;
			
            if ( mDebug )
            	DeliveryUtil.log(this, 
                       "Block size=" + block + ", " +
                       "remaining window space=" + mWindowSpace+ ", " +
                       "channel data call count=" + mChannelDataCount + ", " +
                       "total data sent=" + mDataSent, 1, null );

			// The window is debited before sending, so an exception during the send still leaves
			// the space consumed.
			mWindowSpace -= block;
			byte[] buffer = new byte[ block ];
			System.arraycopy( pData, mChunkSent, buffer, 0, buffer.length );
			ByteArrayWriter channelDataMsg = new ByteArrayWriter();

			/** channel data message type */
			channelDataMsg.write( SSHConstants.SSH_MSG_CHANNEL_DATA );
			channelDataMsg.writeUINT32( pChannelID );
			channelDataMsg.writeBinaryString( buffer );
					
			mSequenceNo = sendEncryptedMessage( channelDataMsg, pIn, pOut, pRead );

            mChunkSent += block;
            
			// These counters only feed the debug log.
			mDataSent += block;
			mChannelDataCount++;

        }
        
        return  mSequenceNo;
    }

	/**
	 * Pause briefly while waiting for the remote window to be adjusted.
	 * @param pIn
	 */
	private void waitForWindowAdjustMessage( InputStream pIn ) throws Exception
	{
		if (mDebug )
        	DeliveryUtil.log(this,"Waiting for window adjust message",1, null);
        // This only sleeps 50 ms and reads nothing from pIn. An interrupt surfaces as
        // InterruptedException through the throws Exception clause.
        Thread.sleep( 50 );
	}
	
}
