package oracle.xdo.template.pdf.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.Hex;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;

/**
 * Helpers for the PDF form code: byte search, PDF string tokens, file
 * identifiers, images, text matrices and resource names.
 */
public class FPUtil
{
  /**
   * The index of the first occurrence of the ASCII text in the bytes, or -1.
   */
  public static int indexOf(String text, byte[] data)
  {
    return indexOf(text, data, 0);
  }

  /**
   * As the other form, from the index on (a negative one counts as 0).
   */
  public static int indexOf(String text, byte[] data, int from)
  {
    int n = text.length();
    outer:
    for (int i = Math.max(from, 0); i + n <= data.length; i++)
    {
      for (int k = 0; k < n; k++)
      {
        if (data[i + k] != (byte)text.charAt(k))
          continue outer;
      }
      return i;
    }
    return -1;
  }

  /**
   * Strips the parentheses of a literal string or the angle brackets of a
   * hex string, around the trimmed text. Other values, such as names, come
   * back as they are; null gives null.
   */
  public static String deleteBrace(String value)
  {
    if (value == null)
      return null;
    String v = value.trim();
    int n = v.length();
    if (n >= 2 && ((v.charAt(0) == '(' && v.charAt(n - 1) == ')')
                   || (v.charAt(0) == '<' && v.charAt(n - 1) == '>')))
      return v.substring(1, n - 1);
    return value;
  }

  /**
   * The two entries of a trailer /ID as hex strings ("&lt;...&gt;"): the given
   * hex digits, or when null an MD5 of the time and a random number.
   */
  public static String[] createFileID(String fileID)
  {
    if (fileID == null)
    {
      fileID = PDFObjectUtil.checksum((System.currentTimeMillis() + "_" + new SecureRandom().nextLong()).getBytes());
      if (fileID == null)
        return null;
    }
    String id = "<" + fileID + ">";
    return new String[] { id, id };
  }

  /**
   * The bytes of a PDF string token, as a file identifier is kept: a hex
   * string ("&lt;0a1b&gt;", whitespace skipped, an odd last digit read as
   * followed by 0), a literal string ("(...)", escapes resolved), or bare hex
   * digits.
   */
  public static byte[] convertToByteArrayFromFileID(String fileID)
    throws UnsupportedEncodingException
  {
    String v = fileID.trim();
    if (v.startsWith("("))
      return PDFString.unescape(deleteBrace(v).getBytes("iso-8859-1"));
    v = deleteBrace(v);
    StringBuffer digits = new StringBuffer(v.length());
    for (int i = 0; i < v.length(); i++)
    {
      if (v.charAt(i) > ' ')
        digits.append(v.charAt(i));
    }
    if (digits.length() % 2 != 0)
      digits.append('0');
    byte[] result = new byte[digits.length() / 2];
    for (int i = 0; i < result.length; i++)
      result[i] = (byte)Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
    return result;
  }

  /**
   * The bytes as hex digits, two a byte.
   */
  public static String toHexString(byte[] data)
  {
    return Hex.dump(data);
  }

  /**
   * Adds an image object: a JPEG as it is (DCTDecode), any other image
   * that ImageIO reads as RGB (FlateDecode), transparency laid on white.
   * @return the image's reference "n 0 R", its width and its height
   */
  public static String[] addImage(InputStream in, PDFObjectDictionary dictionary) throws IOException
  {
    byte[] data = in.readAllBytes();
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
    if (image == null)
      throw new IOException("The image format is not known.");
    int width = image.getWidth(), height = image.getHeight();
    String filter = "/DCTDecode", colorSpace = "/DeviceRGB";
    if (data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8)
    {
      if (image.getColorModel().getNumComponents() == 1)
        colorSpace = "/DeviceGray";
    }
    else
    {
      ByteArrayOutputStream rgb = new ByteArrayOutputStream(width * height * 3);
      for (int y = 0; y < height; y++)
      {
        for (int x = 0; x < width; x++)
        {
          int p = image.getRGB(x, y), alpha = p >>> 24;
          for (int shift = 16; shift >= 0; shift -= 8)
            rgb.write((((p >> shift) & 0xff) * alpha + 255 * (255 - alpha)) / 255);
        }
      }
      filter = "/FlateDecode";
      data = DeflateFilter.deflate(rgb.toByteArray());
    }
    Integer key = FormUtil.getNextObjectNo(dictionary.getObjectNumbers());
    FormUtil.addNewObject("0 0 obj\r\n<< /Type /XObject /Subtype /Image /Width " + width
                          + " /Height " + height + " /ColorSpace " + colorSpace
                          + " /BitsPerComponent 8 /Filter " + filter + " /Length " + data.length
                          + " >>\r\nstream\r\n" + new String(data, "iso-8859-1")
                          + "\r\nendstream\r\nendobj\r\n", dictionary);
    return new String[] { key + " 0 R", Integer.toString(width), Integer.toString(height) };
  }

  /**
   * Draws the image of addImage on the page, under its contents, at x y
   * with width and height (the coordinates), under a new resource name.
   * @return the resource name, e.g. "/Im1"
   */
  public static String addImageToPage(Integer pageKey, float[] coords, String[] imageInfo,
                                      PDFObjectDictionary dictionary) throws Exception
  {
    String imageName = availableName(dictionary.getObjectStorage(), "/Im");
    addImageToPage(pageKey, coords, imageInfo, imageName, dictionary);
    return imageName;
  }

  /**
   * As the other form, under the resource name given.
   */
  public static void addImageToPage(Integer pageKey, float[] coords, String[] imageInfo,
                                    String imageName, PDFObjectDictionary dictionary) throws Exception
  {
    Hashtable objectStorage = dictionary.getObjectStorage();
    Hashtable images = new Hashtable(1);
    images.put(imageName, imageInfo[0]);
    FormUtil.addResources("/XObject", images, pageKey, dictionary);

    Contents contents = new Contents("0 0 obj");
    contents.addContent("q");
    contents.addContent(coords[2] + " 0 0 " + coords[3] + " " + coords[0] + " " + coords[1] + " cm");
    contents.addContent(imageName + " Do");
    contents.addContent("Q");
    Integer key = FormUtil.getNextObjectNo(dictionary.getObjectNumbers());
    FormUtil.addNewObject(contents.toString(), dictionary);

    Page page = (Page)Page.createInstance((String)objectStorage.get(pageKey), objectStorage);
    page.addContentToFirst(key + " 0 R");
    objectStorage.put(pageKey, page.toString());
  }

  /**
   * The prefix with a number above every one that follows it in the
   * objects, e.g. "/F3" when "/F1" and "/F2" are used.
   */
  private static String availableName(Hashtable objectStorage, String prefix)
  {
    Pattern pattern = Pattern.compile(Pattern.quote(prefix) + "(\\d{1,6})(?![\\w.])");
    int max = 0;
    for (Iterator it = objectStorage.values().iterator(); it.hasNext(); )
    {
      Object object = it.next();
      Matcher m = (object instanceof String) ? pattern.matcher((String)object) : null;
      while (m != null && m.find())
        max = Math.max(max, Integer.parseInt(m.group(1)));
    }
    return prefix + (max + 1);
  }

  /**
   * A font resource name that no object of the document uses yet.
   */
  public static String getAvailableFontName(PDFParser pdfParser)
  {
    return availableName(pdfParser.getObjectStorage(), "/F");
  }

  public static double getDiagonal(float width, float height)
  {
    return Math.sqrt(width * width + height * height);
  }

  /**
   * The matrix (a b c d e f) that turns by the angle, counterclockwise.
   */
  public static float[] getRotateNumbers(int degrees)
  {
    float cos = (float)Math.cos(Math.toRadians(degrees)), sin = (float)Math.sin(Math.toRadians(degrees));
    return new float[] { cos, sin, -sin, cos, 0, 0 };
  }

  /**
   * The matrix (a b c d e f) that moves by x y.
   */
  public static float[] getTransNumbers(float x, float y)
  {
    return new float[] { 1, 0, 0, 1, x, y };
  }

  /**
   * The product m1 m2: m1 applied first, then m2.
   */
  public static float[] productMatrix(float[] m1, float[] m2)
  {
    return new float[] { m1[0] * m2[0] + m1[1] * m2[2], m1[0] * m2[1] + m1[1] * m2[3],
                         m1[2] * m2[0] + m1[3] * m2[2], m1[2] * m2[1] + m1[3] * m2[3],
                         m1[4] * m2[0] + m1[5] * m2[2] + m2[4], m1[4] * m2[1] + m1[5] * m2[3] + m2[5] };
  }

  /**
   * The text matrix operator "a b c d e f Tm".
   */
  public static String generateTm(float[] m)
  {
    return m[0] + " " + m[1] + " " + m[2] + " " + m[3] + " " + m[4] + " " + m[5] + " Tm";
  }

  /**
   * The operator that shows the text in a standard font of WinAnsi
   * encoding: its Latin-1 bytes as an escaped string, "(...) Tj".
   */
  public static String composeText(FontController fontController, String baseFontName,
                                   float fontSize, String text)
  {
    return "(" + PDFString.escape(text) + ") Tj";
  }

  /** the security settings that PDFObjectUtil.applyPDFStandardSecurity reads */
  private static final String[] ENCRYPTION_PROPERTIES = { "pdf-security", "pdf-encryption-level",
    "pdf-open-password", "pdf-permissions-password", "pdf-no-printing",
    "pdf-no-changing-the-document", "pdf-no-cceda", "pdf-no-accff", "pdf-printing-allowed",
    "pdf-changes-allowed", "pdf-enable-copying", "pdf-enable-accessibility", "pdf-fileid" };

  /**
   * True for a setting of the PDF standard security.
   */
  public static boolean isEncryptionProperty(String name)
  {
    return Arrays.asList(ENCRYPTION_PROPERTIES).contains(name);
  }

  /**
   * The path of a new empty file of the extension in the directory.
   */
  public static String getTempFileName(String dir, String ext) throws IOException
  {
    return TmpFile.createTmpFile("xdo", "." + ext, dir).getPath();
  }

  public static void saveStreamToFile(InputStream in, String path) throws IOException
  {
    Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
  }

  public static void copyFile(File from, File to) throws IOException
  {
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * The date as a PDF date, "D:yyyyMMddHHmmss+hh'mm'", in its time zone.
   */
  public static String toPDFDate(Calendar cal)
  {
    SimpleDateFormat format = new SimpleDateFormat("'D:'yyyyMMddHHmmss", Locale.ENGLISH);
    format.setTimeZone(cal.getTimeZone());
    int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    int minutes = Math.abs(offset) / 60000;
    return format.format(cal.getTime()) + (offset < 0 ? '-' : '+')
           + String.format("%02d'%02d'", minutes / 60, minutes % 60);
  }
}
