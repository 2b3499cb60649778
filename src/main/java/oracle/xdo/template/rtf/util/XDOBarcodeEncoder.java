package oracle.xdo.template.rtf.util;

/**
 * A bar code vendor: turns data into the text that the vendor's bar code font draws.
 */
public interface XDOBarcodeEncoder
{
  /**
   * Gets the Vendor ID with this encoder. Vendor ID should be unique for each
   * different vendor.
   * @return vendor id for this encoder
   */
  public String getVendorID();

  /**
   * Checks if the type is supported by the vendor.
   * @param type bar code type
   * @return true if supported.
   */
  public boolean isSupported(String type);

  /**
   * Encodes the data into the type specified in the argument.
   * @param data
   * @param type
   * @return encoded bar code
   */
  public String encode(String data, String type);
}
