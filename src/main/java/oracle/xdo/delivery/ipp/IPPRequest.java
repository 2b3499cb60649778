package oracle.xdo.delivery.ipp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An IPP request with its operation attributes (charset, natural language,
 * printer URI and requesting user name), written in the binary encoding of
 * RFC 8010.
 */
public class IPPRequest
{
  private int mVersion;
  private int mOperationId;
  private int mRequestId;
  private String mCharset;
  private String mLanguage;
  private String mPrinterUri;
  private String mUserName;

  /**
   * @param pVersion the IPP version, the major number in the high byte (256 is 1.0)
   * @param pOperationId the operation, e.g. 16386 (0x4002) CUPS-Get-Printers
   * @param pRequestId the number the reply carries back
   * @param pCharset the attributes-charset, e.g. "utf-8"
   * @param pLanguage the attributes-natural-language, e.g. "en"
   * @param pPrinterUri the printer-uri
   * @param pUserName the requesting-user-name
   */
  public IPPRequest(int pVersion, int pOperationId, int pRequestId, String pCharset,
                    String pLanguage, String pPrinterUri, String pUserName)
  {
    mVersion = pVersion;
    mOperationId = pOperationId;
    mRequestId = pRequestId;
    mCharset = pCharset;
    mLanguage = pLanguage;
    mPrinterUri = pPrinterUri;
    mUserName = pUserName;
  }

  byte[] getBytes() throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(mVersion);
    out.writeShort(mOperationId);
    out.writeInt(mRequestId);
    out.writeByte(IPPMessage.OPERATION_ATTRIBUTES_TAG);
    writeAttribute(out, IPPMessage.CHARSET, "attributes-charset", mCharset);
    writeAttribute(out, IPPMessage.NATURAL_LANGUAGE, "attributes-natural-language", mLanguage);
    writeAttribute(out, IPPMessage.URI, "printer-uri", mPrinterUri);
    writeAttribute(out, IPPMessage.NAME, "requesting-user-name", mUserName);
    out.writeByte(IPPMessage.END_OF_ATTRIBUTES_TAG);
    return bytes.toByteArray();
  }

  static void writeAttribute(DataOutputStream pOut, int pTag, String pName, String pValue)
    throws IOException
  {
    if (pValue == null)
      return;
    byte[] name = pName.getBytes(StandardCharsets.US_ASCII);
    byte[] value = pValue.getBytes(StandardCharsets.UTF_8);
    pOut.writeByte(pTag);
    pOut.writeShort(name.length);
    pOut.write(name);
    pOut.writeShort(value.length);
    pOut.write(value);
  }
}
