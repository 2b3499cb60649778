/*
 * Decodes an extension-info message: the reading constructor takes a 32-bit count and then that
 * many name/value string pairs into a table, which the two getters read afterwards. The overridden
 * encode and decode methods both return null, so only the reading constructor fills the table.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import java.io.IOException;
import java.util.Hashtable;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * SshMsgExtInfo
 * 
 * Extention Notifications
 * 
 * SSH_MSG_EXT_INFO
 */
public class SshMsgExtInfo extends SSHMessage {
  /**
   * Type number that the reading constructor passes to the superclass.
   */
  protected static final int SSH_MSG_EXT_INFO = 7;

  private UnsignedInteger32 mNrExtensions;
  private Hashtable<String, String> mExtensions;

  /**
   * Leaves the table null, so the getters give an empty array and null.
   */
  public SshMsgExtInfo(int pType) {
    super( pType );
  }

  // Constructor for the decoding case
  public SshMsgExtInfo(ByteArrayReader pBar) throws SSHMessageException {
    super( SSH_MSG_EXT_INFO );

    try {
      mNrExtensions = pBar.readUINT32();
      if( mNrExtensions.intValue() < 0 ) {
        throw new SSHMessageException("Error in decrypting message");
      }
      mExtensions = 
          new Hashtable<String,String>();

      for( int i = 0; i < mNrExtensions.intValue(); i++ ) {
        // read the name/value pairs one by one
        String extensionName = pBar.readString();
        String extensionValue = pBar.readString();

        // A repeated name overwrites its earlier value.
        mExtensions.put( extensionName, extensionValue );
      }
    } catch( IOException e ) {
      // Any read failure, such as data ending early, becomes this exception and the cause is
      // dropped.
      throw new SSHMessageException("Error in decrypting message");
    } 
  }

  public ByteArrayWriter constructByteArray() 
      throws Exception {
    // Should never look here!
    return null;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar ) {
    // Should never look here!
    return null;
  }

  public String[] getExtensionNames() {
    if( mExtensions != null ) {
      // Names come out in table order, not in the order received.
      return mExtensions.keySet().toArray( new String[0] );
    }
    else {
      return new String[0];
    }
  }

  public String getExtensionValue(String extensionName){

    if( mExtensions != null ) {
      // Gives null for a name that was not received.
      return mExtensions.get( extensionName );
    }
    else {
      return null;
    }
  }
  
}
