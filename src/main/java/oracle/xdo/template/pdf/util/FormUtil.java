package oracle.xdo.template.pdf.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;

/**
 * Helpers for PDF forms: the formats of Acrobat's form scripts, the input
 * of form data, and the objects, pages and streams of a parsed document.
 */
public class FormUtil
{
  private static final Pattern REF = Pattern.compile("(\\d+)\\s+(\\d+)\\s+R");
  /** a /Length entry (not /Length1...) with a number or a reference */
  private static final Pattern LENGTH =
    Pattern.compile("/Length(?![\\w#.+-])\\s*(\\d+)(?:\\s+(\\d+)\\s+R)?");

  /**
   * Adds the object under the number one past the last object number, in
   * use with generation 0; its "n g obj" header is set to that number.
   */
  public static void addNewObject(String object, PDFObjectDictionary dictionary)
  {
    Vector objectNumbers = dictionary.getObjectNumbers();
    Integer key = getNextObjectNo(objectNumbers);
    objectNumbers.add(key);
    dictionary.getReuseNumbers().add(Integer.valueOf(0));
    dictionary.getAllocFlags().add("n");
    dictionary.getObjectStorage().put(key, key + " 0 " + object.substring(object.indexOf("obj")));
  }

  /**
   * One past the last of the ascending object numbers.
   */
  public static Integer getNextObjectNo(Vector objectNumbers)
  {
    return Integer.valueOf(((Integer)objectNumbers.lastElement()).intValue() + 1);
  }

  /**
   * The object number of an indirect reference "n g R", or null.
   */
  private static Integer refKey(String value)
  {
    Matcher m = (value == null) ? null : REF.matcher(value.trim());
    return (m != null && m.matches()) ? Integer.valueOf(m.group(1)) : null;
  }

  /**
   * The dictionary of a stored object or of dictionary text; an empty table
   * for null or an empty dictionary.
   */
  private static Hashtable dictionaryOf(Object object) throws Exception
  {
    try
    {
      Hashtable table = null;
      if (object instanceof byte[])
        table = PDFObjectUtil.parseDictionary((byte[])object);
      else if (object != null)
        table = PDFObjectUtil.parseDictionary((String)object);
      return (table == null) ? new Hashtable() : table;
    }
    catch (Exception e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      throw new Exception(t);
    }
  }

  private static void storeDictionary(Hashtable objectStorage, Integer key, Hashtable table)
    throws Exception
  {
    PDFObject object = new PDFObject((String)objectStorage.get(key));
    object.setDictionary(table);
    objectStorage.put(key, object.toString());
  }

  /**
   * The page objects in document order, from the catalog's page tree.
   */
  public static Vector getPageKeys(Integer rootKey, Hashtable objectStorage) throws Exception
  {
    Vector pageKeys = new Vector();
    addPageKeys(refKey((String)dictionaryOf(objectStorage.get(rootKey)).get("/Pages")),
                objectStorage, pageKeys);
    return pageKeys;
  }

  private static void addPageKeys(Integer key, Hashtable objectStorage, Vector pageKeys)
    throws Exception
  {
    String kids = (String)dictionaryOf(objectStorage.get(key)).get("/Kids");
    if (kids == null)
    {
      pageKeys.add(key);
      return;
    }
    Matcher m = REF.matcher(kids);
    while (m.find())
      addPageKeys(Integer.valueOf(m.group(1)), objectStorage, pageKeys);
  }

  /**
   * The /Q of a form field: 0 left, 1 centred, 2 right; 0 when it has none
   * or it cannot be read.
   */
  public static int getAlignment(Integer fieldKey, Hashtable objectStorage)
  {
    try
    {
      String q = (fieldKey == null) ? null
                 : (String)dictionaryOf(objectStorage.get(fieldKey)).get("/Q");
      return (q == null) ? 0 : Integer.parseInt(q.trim());
    }
    catch (Exception e)
    {
      Logger.log(e);
      return 0;
    }
  }

  /**
   * The font operator of a table with FontName and FontSize, "/F1 12 Tf".
   */
  public static String getFontRef(Hashtable fontTable)
  {
    return fontTable.get("FontName") + " " + fontTable.get("FontSize") + " Tf";
  }

  /**
   * Adds the fonts (resource name to reference) to the page's /Resources
   * /Font.
   */
  public static void addFontInfoToResources(Hashtable fonts, Integer pageKey,
                                            PDFObjectDictionary dictionary) throws Exception
  {
    addResources("/Font", fonts, pageKey, dictionary);
  }

  /**
   * Adds the entries to one kind of the page's resources (/Font,
   * /XObject). Resources the page inherits are copied into the page;
   * a resource dictionary that is an object of its own is changed there.
   */
  static void addResources(String kind, Hashtable entries, Integer pageKey,
                           PDFObjectDictionary dictionary) throws Exception
  {
    Hashtable objectStorage = dictionary.getObjectStorage();
    PDFObject page = new PDFObject((String)objectStorage.get(pageKey));
    String resources = (String)page.getAttributeValue("/Resources");
    for (PDFObject node = page; resources == null && node.getAttributeValue("/Parent") != null; )
    {
      node = new PDFObject((String)objectStorage.get(refKey((String)node.getAttributeValue("/Parent"))));
      resources = (String)node.getAttributeValue("/Resources");
    }
    Integer resourcesKey = refKey(resources);
    Hashtable resourcesTable = dictionaryOf(resourcesKey != null ? objectStorage.get(resourcesKey) : resources);
    String kindValue = (String)resourcesTable.get(kind);
    Integer kindKey = refKey(kindValue);
    Hashtable kindTable = dictionaryOf(kindKey != null ? objectStorage.get(kindKey) : kindValue);
    kindTable.putAll(entries);

    if (kindKey != null)
      storeDictionary(objectStorage, kindKey, kindTable);
    else
      resourcesTable.put(kind, PDFObjectUtil.makeDictionary(kindTable));
    if (resourcesKey != null)
      storeDictionary(objectStorage, resourcesKey, resourcesTable);
    else
    {
      page.setAttribute("/Resources", PDFObjectUtil.makeDictionary(resourcesTable));
      objectStorage.put(pageKey, page.toString());
    }
  }

  /**
   * The rectangle's two corners (x1 y1 x2 y2) turned by the angle, a
   * multiple of 90 degrees, on a page of the width and height.
   */
  public static String[] rotateRect(String[] rect, float pageWidth, float pageHeight, int angle)
  {
    int r = ((angle % 360) + 360) % 360;
    String[] result = new String[4];
    for (int i = 0; i < 4; i += 2)
    {
      float x = VersionUtil.parseFloat(rect[i]);
      float y = VersionUtil.parseFloat(rect[i + 1]);
      result[i] = Float.toString(r == 90 ? y : r == 180 ? pageWidth - x : r == 270 ? pageHeight - y : x);
      result[i + 1] = Float.toString(r == 90 ? pageWidth - x : r == 180 ? pageHeight - y : r == 270 ? x : y);
    }
    return result;
  }

  /**
   * Where the text starts inside a field of the length for the alignment
   * (0 left, 1 centred, 2 right), from the field's left edge.
   */
  public static float getXPosition(String text, float fontSize, String baseFontName,
                                   float fieldLength, int alignment, FontController fontController)
  {
    float width = fontController.getTextWidth(baseFontName, text, fontSize);
    return (alignment == 1) ? (fieldLength - width) / 2 : (alignment == 2) ? fieldLength - width : 0;
  }

  /**
   * Makes the page's /Contents a direct array: a missing one empty, an
   * array object copied in, a single stream reference put in an array.
   */
  public static void reInitPageContents(Page page, Hashtable objectStorage) throws Exception
  {
    String contents = (String)page.getAttributeValue("/Contents");
    Integer key = refKey(contents);
    if (contents == null)
      contents = "[]";
    else if (key != null)
    {
      PDFObject target = (objectStorage.get(key) instanceof String)
                         ? new PDFObject((String)objectStorage.get(key)) : null;
      contents = (target != null && target.getAttributes() == null)
                 ? target.getNonDictionary().trim() : "[" + contents.trim() + "]";
    }
    page.setAttribute("/Contents", contents);
  }

  public static void reInitPageContents(Integer pageKey, Hashtable objectStorage) throws Exception
  {
    Page page = (Page)Page.createInstance((String)objectStorage.get(pageKey), objectStorage);
    reInitPageContents(page, objectStorage);
    objectStorage.put(pageKey, page.toString());
  }

  /**
   * Puts the page's contents between the streams that save (q) and restore
   * (Q) the graphics state, so what is added after them starts afresh.
   */
  public static void reInitToPage(Page page, String ref_q, String ref_Q)
  {
    page.addContentToFirst(ref_q);
    page.addContent(ref_Q);
  }

  /**
   * The index of the first byte of the stream data, after "stream" and its
   * end of line (CR LF, LF, or a lone CR as older writers put it); -1 for
   * no stream.
   */
  public static int getStartIndex4stream_backward_compatible(String pdfObject)
  {
    int i = pdfObject.indexOf("stream");
    if (i == -1)
      return -1;
    i += 6;
    if (pdfObject.startsWith("\r\n", i))
      return i + 2;
    return (pdfObject.charAt(i) == '\r' || pdfObject.charAt(i) == '\n') ? i + 1 : i;
  }

  /**
   * The index of "endstream" after the stream start, or -1.
   */
  public static int getEndIndex4stream(String pdfObject, int streamStart)
  {
    int end = pdfObject.lastIndexOf("endstream");
    return (streamStart == -1 || end < streamStart) ? -1 : end;
  }

  /**
   * The /Length of the stream object, following a reference to a number
   * object. Throws when there is none.
   */
  public static int getLengthOfStream(String pdfObject, Hashtable objectStorage) throws Exception
  {
    Matcher m = lengthMatcher(pdfObject);
    if (!m.find())
      throw new Exception("No /Length in " + pdfObject.substring(0, Math.min(40, pdfObject.length())));
    if (m.group(2) == null)
      return Integer.parseInt(m.group(1));
    String length = (String)objectStorage.get(Integer.valueOf(m.group(1)));
    return Integer.parseInt(length.substring(length.indexOf("obj") + 3, length.indexOf("endobj")).trim());
  }

  /**
   * Sets the /Length of the stream object to the number, written directly
   * in place of a reference.
   */
  public static StringBuffer setLengthOfStream(StringBuffer pdfObject, int length,
                                               Hashtable objectStorage)
  {
    Matcher m = lengthMatcher(pdfObject.toString());
    if (m.find())
      pdfObject.replace(m.start(), m.end(), "/Length " + length);
    return pdfObject;
  }

  private static Matcher lengthMatcher(String pdfObject)
  {
    int streamIdx = pdfObject.indexOf("stream");
    return LENGTH.matcher(pdfObject).region(0, streamIdx == -1 ? pdfObject.length() : streamIdx);
  }

  /**
   * The indexes of the first open mark from the index and of the close
   * mark that balances it, a backslash escaping the char after it; null
   * when there is none.
   */
  public static int[] search(String text, String open, String close, int fromIndex)
  {
    int start = text.indexOf(open, fromIndex);
    if (start == -1)
      return null;
    int depth = 0;
    for (int i = start; i < text.length(); i++)
    {
      if (text.charAt(i) == '\\')
        i++;
      else if (text.startsWith(open, i))
        depth++;
      else if (text.startsWith(close, i) && --depth == 0)
        return new int[] { start, i };
    }
    return null;
  }

  /**
   * The "[...]" rectangle that starts at the index (whitespace skipped), or
   * null.
   */
  public static String getRectangle(int index, String pdfObject)
  {
    int i = Math.max(index, 0);
    while (i < pdfObject.length() && pdfObject.charAt(i) <= ' ')
      i++;
    int end = pdfObject.indexOf(']', i);
    return (i < pdfObject.length() && pdfObject.charAt(i) == '[' && end != -1)
           ? pdfObject.substring(i, end + 1) : null;
  }

  /**
   * The numbers of a "[x1 y1 x2 y2]" rectangle.
   */
  public static String[] getRectangle(String rectangle)
  {
    StringTokenizer tok = new StringTokenizer(rectangle, "[] \t\r\n");
    String[] result = new String[tok.countTokens()];
    for (int i = 0; i < result.length; i++)
      result[i] = tok.nextToken();
    return result;
  }
  /**
   * Turns an AFDate_Format pattern into a java.text.SimpleDateFormat one:
   * m mm mmm mmmm (month), d dd (day), ddd dddd (weekday), yy yyyy,
   * H HH h hh (hour), M MM (minute), s ss, t tt (am/pm). Other letters are
   * kept as quoted text.
   */
  public static String convertDateFormatFromPDF2JAVA(String pdfFormat)
  {
    StringBuffer buf = new StringBuffer();
    int n = pdfFormat.length();
    for (int i = 0; i < n; )
    {
      char c = pdfFormat.charAt(i);
      int j = i;
      while (j < n && pdfFormat.charAt(j) == c)
        j++;
      String run = pdfFormat.substring(i, j);
      switch (c)
      {
        case 'm': buf.append(run.replace('m', 'M')); break;
        case 'M': buf.append(run.replace('M', 'm')); break;
        case 'd': buf.append(run.length() > 2 ? run.replace('d', 'E') : run); break;
        case 'y': case 'H': case 'h': case 's': buf.append(run); break;
        case 't': buf.append('a'); break;
        case '\'': buf.append(run).append(run); break;
        default:
          if (Character.isLetter(c))
            buf.append('\'').append(run).append('\'');
          else
            buf.append(run);
      }
      i = j;
    }
    return buf.toString();
  }

  /**
   * Applies an AFNumber_Format separator style to a number written with
   * one decimal mark and no grouping (for example "-1234.50"), then adds the
   * currency before or after the digits, after a minus sign.
   * Styles: 0 "1,234.50", 1 "1234.50", 2 "1.234,50", 3 "1234,50".
   */
  public static String handleSepStyleAndCurrency(String value, int sepStyle, String currency,
                                                 boolean prepend)
  {
    String sign = "";
    if (value.startsWith("-"))
    {
      sign = "-";
      value = value.substring(1);
    }
    int mark = 0;
    while (mark < value.length() && Character.isDigit(value.charAt(mark)))
      mark++;
    String intPart = value.substring(0, mark);
    char group = (sepStyle == 0) ? ',' : (sepStyle == 2) ? '.' : 0;

    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < intPart.length(); i++)
    {
      if (group != 0 && i > 0 && (intPart.length() - i) % 3 == 0)
        buf.append(group);
      buf.append(intPart.charAt(i));
    }
    if (mark < value.length())
      buf.append((sepStyle == 2 || sepStyle == 3) ? ',' : '.').append(value.substring(mark + 1));

    if (currency == null)
      currency = "";
    return prepend ? sign + currency + buf : sign + buf + currency;
  }

  /**
   * A URL as it is, or else a file path.
   */
  public static URL createURL(String location) throws MalformedURLException
  {
    try
    {
      return new URL(location);
    }
    catch (MalformedURLException e)
    {
      return new File(location).toURI().toURL();
    }
  }

  /**
   * Ends every line with LF: CR LF and a bare CR become LF.
   */
  public static String adjustCR(String value)
  {
    return value.replace("\r\n", "\n").replace('\r', '\n');
  }
}
