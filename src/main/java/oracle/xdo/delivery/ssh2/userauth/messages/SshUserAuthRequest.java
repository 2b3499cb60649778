/*
 * Builds the client's authentication request for sending: the constructor stores the fields, and
 * constructByteArray writes them in wire order after the message number. Only encoding is
 * supported, so decryptMessage returns null.
 */
package oracle.xdo.delivery.ssh2.userauth.messages;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

/**
 * SSH_MSG_USERAUTH_REQUEST (RFC 4252, section 5): user, service, method, then the method's
 * boolean (when written) and its data as given.
 */
public class SshUserAuthRequest extends SSHMessage
{
  protected static final int SSH_MSG_USERAUTH_REQUEST = 50;

  private String mUserName;
  private String mService;
  private String mMethod;
  private boolean mFlag;
  private byte[] mMethodData;
  private boolean mWriteFlag;

  public SshUserAuthRequest(String pUserName, String pService, String pMethod,
                            boolean pFlag, byte[] pMethodData, boolean pWriteFlag)
  {
    super(SSH_MSG_USERAUTH_REQUEST);
    mUserName = pUserName;
    mService = pService;
    mMethod = pMethod;
    mFlag = pFlag;
    mMethodData = pMethodData;
    mWriteFlag = pWriteFlag;
  }

  public ByteArrayWriter constructByteArray() throws Exception
  {
    ByteArrayWriter baw = new ByteArrayWriter();
    // write(int) puts out a single byte, here 50.
    baw.write(SSH_MSG_USERAUTH_REQUEST);
    baw.writeString(mUserName);
    baw.writeString(mService);
    baw.writeString(mMethod);
    // With mWriteFlag false no boolean byte is written, whatever mFlag holds, so the method data
    // follows the method name directly.
    if (mWriteFlag)
    {
      baw.writeBoolean(mFlag);
    }
    // The method data goes out raw, with no length prefix, so the caller must already have encoded
    // it in SSH types, for example a password as a length-prefixed string; null adds nothing.
    if (mMethodData != null)
    {
      baw.write(mMethodData);
    }
    return baw;
  }

  public SSHMessage decryptMessage(ByteArrayReader pBar)
  {
    return null;
  }
}
