package oracle.xdo.common.pdf.util;

/**
 * The objects of a standard Type 1 font that is not embedded: an encoding
 * object and the font object after it.
 */
public class Type1FontDef
{
  /**
   * The encoding object: WinAnsiEncoding.
   */
  public String getEncodingDef(String encKey)
  {
    return encKey + " 0 obj\r\n<< /Type /Encoding /BaseEncoding /WinAnsiEncoding >>\r\nendobj\r\n";
  }

  /**
   * The font object; its encoding is the object just before it.
   * @param baseFontName e.g. "Helvetica"
   * @param resourceName e.g. "/F3"
   */
  public String getFontDef(String baseFontName, String resourceName, String fontKey)
  {
    return fontKey + " 0 obj\r\n<< /Type /Font /Subtype /Type1 /Name " + resourceName
           + " /BaseFont /" + baseFontName + " /Encoding " + (Integer.parseInt(fontKey) - 1)
           + " 0 R >>\r\nendobj\r\n";
  }
}
