package oracle.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * A PDF document changed in its file by incremental updates: the objects
 * added or changed (addNewObject) are appended to the file
 * (writeNewObjects), then a cross-reference section whose trailer points
 * back to the one before (generateXREF); what the file held stays as it was.
 * optimize starts a new file instead, into which every object is written
 * again, encrypted when a security handler is set. It reads form fields,
 * adds signature fields, and draws their appearance in Helvetica, or in the
 * TrueType font that the default configuration names for the family
 * "default", embedded as a subset.
 */
public class PDFIncrementalEngine extends PDFParser
{
  /** the field type of signature fields, for getFieldNames */
  public static final int SIGNATURE_FIELD = 105;

  /** the space between a field placed at a location and the page's edges */
  private static final float MARGIN = 36f;

  private static final Pattern REF = Pattern.compile("(\\d+)\\s+(\\d+)\\s+R");

  /** the objects to be written (PDFObjectInfo), by number, and their order */
  protected Hashtable mNewObjects = new Hashtable();
  protected Vector mNewObjectNumbers = new Vector();
  /** number -> {offset, generation} of the objects written since the last section */
  protected TreeMap mWrittenObjects = new TreeMap();
  /** the next free object number, the /Size of the next trailer */
  protected int mSize;
  protected FieldsInfo mFieldsInfo = new FieldsInfo();
  protected String mLocale = null;
  protected FontController mFontController = new FontController();
  protected TrueTypeFont mTTF = null;
  protected CmapLookup mCmap = null;
  /** the chars drawn in the TrueType font so far */
  protected TreeSet mChars = new TreeSet();
  protected int mFontObjectNo = -1;

  public PDFIncrementalEngine(String fileName) throws IOException
  {
    super(fileName);
    mRAF = new RandomAccessFile(fileName, "rw");
    String size = (String)mTrailer.get("/Size");
    mSize = Math.max((size == null) ? 0 : Integer.parseInt(size.trim()),
                     ((Integer)mObjectNumbers.lastElement()).intValue() + 1);
  }

  public RandomAccessFile getRandomAccessFile()
  {
    return mRAF;
  }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  /**
   * Sets the producer and the modification date of the document
   * information, when the document has one.
   */
  public void setProducer(String producer)
  {
    String info = (String)mTrailer.get("/Info");
    PDFObject infoObject = (info == null) ? null : getPDFObject(PDFObjectUtil.getObjectNumber(info));
    if (infoObject != null && infoObject.getDictionary() != null)
    {
      PDFObjectUtil.modifyDocSummary(infoObject, producer);
      addNewObject(infoObject.getObjectNumber(), infoObject.getRevisionNumber(), infoObject);
    }
  }

  /**
   * Writes the document anew into the file: the header now, every object
   * with the next writeNewObjects, in one cross-reference section.
   */
  public void optimize(String outFile) throws IOException
  {
    mRAF.close();
    mRAF = new RandomAccessFile(outFile, "rw");
    mRAF.setLength(0);
    mRAF.write(getHeader());
    mStartXRef = -1;
    for (int i = 0; i < mObjectNumbers.size(); i++)
    {
      Integer key = (Integer)mObjectNumbers.elementAt(i);
      Object data = mObjectStorage.get(key);
      if ("n".equals(mAllocFlags.elementAt(i)) && data != null && !"".equals(data)
          && !mNewObjects.containsKey(key))
        queue(key.intValue(), ((Integer)mReuseNumbers.elementAt(i)).intValue(), data, false);
    }
  }

  /**
   * Uses the TrueType font that the default configuration names for the
   * family "default" (in the locale) to draw appearances; without one,
   * Helvetica is used.
   */
  public void applyDefaultTTF()
  {
    try
    {
      String config = ConfigLocation.getPath(ConfigLocation.DEFAULT);
      String font = (config == null) ? null
                    : ConfigReader.read(config, mLocale).getProperty("font.default.normal.normal");
      if (font == null || !font.startsWith("truetype."))
        return;
      mTTF = new TTFParser().parse(new RandomAccessReadBufferedFile(new File(font.substring(9))));
      mCmap = mTTF.getUnicodeCmapLookup();
      final float upem = mTTF.getUnitsPerEm();
      final float ascent = mTTF.getHorizontalHeader().getAscender() / upem;
      final float descent = -mTTF.getHorizontalHeader().getDescender() / upem;
      mFontController = new FontController()
      {
        public float getTextWidth(String fontName, String text, float fontSize)
        {
          float width = 0;
          try
          {
            for (int i = 0; i < text.length(); i++)
              width += mTTF.getAdvanceWidth(mCmap.getGlyphId(text.charAt(i)));
          }
          catch (IOException e)
          {
            Logger.log(e);
          }
          return width * fontSize / upem;
        }

        public float getAscent(String fontName, float fontSize)
        {
          return ascent * fontSize;
        }

        public float getDescent(String fontName, float fontSize)
        {
          return descent * fontSize;
        }

        public float getLineHeight(String fontName, float fontSize)
        {
          return (ascent + descent) * fontSize;
        }
      };
    }
    catch (Throwable t)
    {
      Logger.log(t);
      mTTF = null;
    }
  }

  /**
   * Reads the terminal fields of the form, with their inherited type, value
   * and font size, and their widgets.
   * @param signatureOnly true to keep only signature fields
   */
  public void collectFormFields(boolean signatureOnly)
  {
    mFieldsInfo = new FieldsInfo();
    try
    {
      PDFObject form = getAcroForm(false);
      if (form != null)
        collectFields((String)form.getAttributeValue("/Fields"), signatureOnly);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }

  private void collectFields(String refs, boolean signatureOnly) throws Throwable
  {
    Matcher m = REF.matcher(resolveArray(refs));
    while (m.find())
    {
      PDFObject field = getPDFObject(m.group(1));
      if (field == null || field.getDictionary() == null)
        continue;
      String kids = (String)field.getAttributeValue("/Kids");
      boolean isTerminal = true;
      for (Matcher k = REF.matcher(resolveArray(kids)); k.find(); )
      {
        PDFObject kid = getPDFObject(k.group(1));
        isTerminal &= (kid == null || kid.getAttributeValue("/T") == null);
      }
      if (!isTerminal)
      {
        collectFields(kids, signatureOnly);
        continue;
      }
      String type = (String)getInherited(field, "/FT");
      if (signatureOnly && !"/Sig".equals(type))
        continue;
      FieldInfo fieldInfo = new FieldInfo(getFullName(field), m.group(1), type,
                                          (String)getInherited(field, "/V"));
      Matcher w = REF.matcher((kids == null) ? m.group() : resolveArray(kids));
      while (w.find())
      {
        PDFObject widget = getPDFObject(w.group(1));
        String da = (String)getInherited(widget, "/DA");
        if (da == null)
          da = (String)getAcroForm(false).getAttributeValue("/DA");
        StringTokenizer tokens = new StringTokenizer((da == null) ? "" : FPUtil.deleteBrace(da));
        float fontSize = 0;
        for (String previous = "0"; tokens.hasMoreTokens(); )
        {
          String token = tokens.nextToken();
          if (token.equals("Tf"))
            fontSize = Float.parseFloat(previous);
          previous = token;
        }
        fieldInfo.getWidgets().addElement(new WidgetInfo(
          PDFObjectUtil.getRectCoords((String)widget.getAttributeValue("/Rect")), fontSize));
      }
      mFieldsInfo.addFieldInfo(fieldInfo);
    }
  }

  /**
   * The partial names (/T) of the field and its parents, joined by dots.
   */
  private String getFullName(PDFObject field) throws Throwable
  {
    String name = null;
    for (PDFObject f = field; f != null; f = getParent(f))
    {
      String t = (String)f.getAttributeValue("/T");
      if (t != null)
        name = (name == null) ? decodeText(t) : decodeText(t) + "." + name;
    }
    return name;
  }

  private PDFObject getParent(PDFObject object)
  {
    String parent = (String)object.getAttributeValue("/Parent");
    return (parent == null) ? null : getPDFObject(PDFObjectUtil.getObjectNumber(parent));
  }

  /**
   * The value of the key in the object or the nearest of its parents, or null.
   */
  private Object getInherited(PDFObject object, String key)
  {
    for (PDFObject o = object; o != null; o = getParent(o))
    {
      if (o.getAttributeValue(key) != null)
        return o.getAttributeValue(key);
    }
    return null;
  }

  /**
   * An array, or the array object that the reference names; "" for null.
   */
  private String resolveArray(String value)
  {
    if (value == null)
      return "";
    Matcher m = REF.matcher(value.trim());
    if (m.matches())
    {
      PDFObject array = getPDFObject(m.group(1));
      return (array == null) ? "" : array.getNonDictionary();
    }
    return value;
  }

  /**
   * A PDF text string token, literal or hex, PDFDocEncoding read as Latin-1
   * or UTF-16BE after its byte order mark.
   */
  private static String decodeText(String token) throws IOException
  {
    byte[] b = FPUtil.convertToByteArrayFromFileID(token);
    if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff)
      return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
    return new String(b, StandardCharsets.ISO_8859_1);
  }

  public FieldsInfo getFieldsInfo()
  {
    return mFieldsInfo;
  }

  /**
   * The names of the fields of the type (SIGNATURE_FIELD), or null when
   * there is none.
   */
  public Vector getFieldNames(int fieldType)
  {
    Vector names = new Vector();
    for (Iterator it = mFieldsInfo.getFields().iterator(); it.hasNext(); )
    {
      FieldInfo fieldInfo = (FieldInfo)it.next();
      if (fieldType == SIGNATURE_FIELD && "/Sig".equals(fieldInfo.getType()))
        names.addElement(fieldInfo.getName());
    }
    return names.isEmpty() ? null : names;
  }

  /**
   * Adds an unsigned signature field with its widget on the page.
   * @param pageIndex the page, from 0
   * @param coords llx, lly, urx, ury in the page's default space
   * @return the field's object number, or -1 when it cannot be added
   */
  public int addSignatureField(int pageIndex, float[] coords, String name)
  {
    try
    {
      Integer pageKey = (Integer)FormUtil.getPageKeys(getRootKey(), mObjectStorage).elementAt(pageIndex);
      int fieldNo = createNewObject();
      addNewObject(fieldNo, 0, new PDFObject(fieldNo + " 0 obj\r\n<< /Type /Annot /Subtype /Widget"
        + " /FT /Sig /F 4 /T " + PDFString.toTextString(name) + " /Rect [" + coords[0] + " " + coords[1] + " "
        + coords[2] + " " + coords[3] + "] /P " + pageKey + " 0 R >>\r\nendobj\r\n"));
      addReference(getPDFObject(pageKey.intValue()), "/Annots", fieldNo);
      addReference(getAcroForm(true), "/Fields", fieldNo);
      return fieldNo;
    }
    catch (Throwable t)
    {
      Logger.log(t);
      return -1;
    }
  }

  /**
   * Adds an unsigned signature field of the size at a corner or the middle
   * of the top or bottom edge of the page.
   * @param location 1000-1002 upper left, center, right; 1003-1005 lower
   */
  public int addSignatureField(int pageIndex, int location, String name, float width, float height)
  {
    try
    {
      Integer pageKey = (Integer)FormUtil.getPageKeys(getRootKey(), mObjectStorage).elementAt(pageIndex);
      float[] box = PDFObjectUtil.getRectCoords((String)getInherited(getPDFObject(pageKey.intValue()), "/MediaBox"));
      int column = (location - 1000) % 3;
      float x = (column == 0) ? box[0] + MARGIN : (column == 1) ? (box[0] + box[2] - width) / 2
                : box[2] - MARGIN - width;
      float y = (location < 1003) ? box[3] - MARGIN - height : box[1] + MARGIN;
      return addSignatureField(pageIndex, new float[] { x, y, x + width, y + height }, name);
    }
    catch (Throwable t)
    {
      Logger.log(t);
      return -1;
    }
  }

  /**
   * The catalog's form; with create, a form object is made for a document
   * without one or with a direct one.
   */
  private PDFObject getAcroForm(boolean create) throws Exception
  {
    PDFObject catalog = getCatalog();
    String form = (String)catalog.getAttributeValue("/AcroForm");
    if (form != null && REF.matcher(form.trim()).matches())
      return getPDFObject(PDFObjectUtil.getObjectNumber(form));
    if (!create)
      return (form == null) ? null : new PDFObject("0 0 obj " + form + " endobj");
    int formNo = createNewObject();
    PDFObject formObject = new PDFObject(formNo + " 0 obj " + ((form == null) ? "<< /Fields [] >>" : form)
                                         + " endobj");
    catalog.setAttribute("/AcroForm", formNo + " 0 R");
    addNewObject(catalog.getObjectNumber(), catalog.getRevisionNumber(), catalog);
    addNewObject(formNo, 0, formObject);
    return formObject;
  }

  /**
   * Adds the reference to the array under the key, held in the object or in
   * an array object of its own.
   */
  private void addReference(PDFObject holder, String key, int objectNo)
  {
    String value = (String)holder.getAttributeValue(key);
    String ref = " " + objectNo + " 0 R]";
    Matcher m = REF.matcher((value == null) ? "" : value.trim());
    if (m.matches())
    {
      PDFObject array = getPDFObject(m.group(1));
      String a = array.getNonDictionary().trim();
      array.setNonDictionary(" " + a.substring(0, a.lastIndexOf(']')) + ref + " ");
      addNewObject(array.getObjectNumber(), array.getRevisionNumber(), array);
      return;
    }
    value = (value == null) ? "[]" : value.trim();
    holder.setAttribute(key, value.substring(0, value.lastIndexOf(']')) + ref);
    addNewObject(holder.getObjectNumber(), holder.getRevisionNumber(), holder);
  }

  /**
   * Reserves the next object number.
   */
  public int createNewObject()
  {
    return mSize++;
  }

  /**
   * Adds the object "n g obj ... endobj" to be written; it is written
   * before the others, so that a signature dictionary is the first object
   * after the document's old end.
   */
  public void addNewObject(int objectNo, int generation, String object)
  {
    queue(objectNo, generation, object, true);
  }

  public void addNewObject(int objectNo, int generation, PDFObject object)
  {
    addNewObject(objectNo, generation, object, false);
  }

  /**
   * Adds the object, as it is now, to be written.
   * @param deflate true to compress its stream
   */
  public void addNewObject(int objectNo, int generation, PDFObject object, boolean deflate)
  {
    if (deflate)
      object.deflate();
    queue(objectNo, generation, object.toString(), false);
  }

  private void queue(int objectNo, int generation, Object data, boolean first)
  {
    PDFObjectInfo info = PDFObjectUtil.createPDFObject(objectNo, "");
    info.mGenerationNumber = generation;
    info.mData = data;
    Integer key = Integer.valueOf(objectNo);
    mNewObjectNumbers.remove(key);
    mNewObjectNumbers.insertElementAt(key, first ? 0 : mNewObjectNumbers.size());
    mNewObjects.put(key, info);
  }

  /**
   * The object as it is to be written, or as it is in the document; null
   * when there is none.
   */
  public PDFObject getPDFObject(int objectNo)
  {
    Integer key = Integer.valueOf(objectNo);
    PDFObjectInfo info = (PDFObjectInfo)mNewObjects.get(key);
    if (info == null)
    {
      Object data = mObjectStorage.get(key);
      if (data == null || "".equals(data))
        return null;
      info = PDFObjectUtil.createPDFObject(objectNo, "");
      info.mData = data;
    }
    return info.getPDFObject();
  }

  public PDFObject getPDFObject(String objectNo)
  {
    try
    {
      return getPDFObject(Integer.parseInt(objectNo.trim()));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  public PDFObject getCatalog()
  {
    return getPDFObject(getRootKey().intValue());
  }

  /**
   * Adds a form XObject of the widget's size, with the font as its
   * resource and an empty stream, to be filled by writeDataToAPPDFObject.
   * @return its object number
   */
  public String createTemplateAPObject(WidgetInfo widgetInfo) throws Exception
  {
    float[] r = widgetInfo.getRectCoords();
    if (mFontObjectNo < 0)
    {
      mFontObjectNo = createNewObject();
      if (mTTF == null)
        queue(mFontObjectNo, 0, mFontObjectNo + " 0 obj\r\n<< /Type /Font /Subtype /Type1 /BaseFont"
              + " /Helvetica /Encoding /WinAnsiEncoding >>\r\nendobj\r\n", false);
    }
    int objectNo = createNewObject();
    queue(objectNo, 0, objectNo + " 0 obj\r\n<< /Type /XObject /Subtype /Form /BBox [0 0 " + (r[2] - r[0])
          + " " + (r[3] - r[1]) + "] /Resources << /Font << /F1 " + mFontObjectNo + " 0 R >> >>"
          + " /Length 0 >>\r\nstream\r\n\r\nendstream\r\nendobj\r\n", false);
    return Integer.toString(objectNo);
  }

  /**
   * Draws the text in the appearance: one line centred, or with multi-line
   * each line from the top left. A font size of 0 fits one line to the
   * widget.
   */
  public void writeDataToAPPDFObject(String text, WidgetInfo widgetInfo, PDFObject apObject)
    throws Exception
  {
    float[] r = widgetInfo.getRectCoords();
    float width = r[2] - r[0];
    float height = r[3] - r[1];
    boolean isMultiLine = widgetInfo.isMultiLine();
    String[] lines = isMultiLine ? text.split("\r\n|\r|\n") : new String[] { text };
    float size = widgetInfo.getFontInfo().getFontSize();
    if (size <= 0)
      size = PDFObjectUtil.adjustFontSize(text, 0, "Helvetica", isMultiLine, width, height, mFontController);
    FontController fc = mFontController;
    float y = isMultiLine ? height - 2 - fc.getAscent("Helvetica", size)
              : (height - fc.getLineHeight("Helvetica", size)) / 2 + fc.getDescent("Helvetica", size);
    StringBuffer content = new StringBuffer("/Tx BMC q BT /F1 ").append(size).append(" Tf\r\n");
    for (int i = 0; i < lines.length; i++)
    {
      float x = isMultiLine ? 2 : FormUtil.getXPosition(lines[i], size, "Helvetica", width, 1, fc);
      content.append("1 0 0 1 ").append(x).append(' ').append(y).append(" Tm ");
      if (mTTF == null)
        content.append(FPUtil.composeText(fc, "Helvetica", size, lines[i]));
      else
      {
        content.append('<');
        for (int k = 0; k < lines[i].length(); k++)
        {
          mChars.add(Integer.valueOf(lines[i].charAt(k)));
          content.append(String.format("%04x", mCmap.getGlyphId(lines[i].charAt(k))));
        }
        content.append("> Tj");
      }
      content.append("\r\n");
      y -= fc.getLineHeight("Helvetica", size);
    }
    apObject.appendStream(content.append("ET Q EMC").toString());
  }

  /**
   * Adds the TrueType font that the appearances use, as a subset of the
   * chars they draw: a Type0 font whose codes are the font's glyph ids.
   */
  public void embedSubsetTTF() throws IOException
  {
    if (mTTF == null || mFontObjectNo < 0)
      return;
    TTFSubsetter subsetter = new TTFSubsetter(mTTF);
    for (Iterator it = mChars.iterator(); it.hasNext(); )
      subsetter.add(((Integer)it.next()).intValue());
    ByteArrayOutputStream fontFile = new ByteArrayOutputStream();
    subsetter.writeToStream(fontFile);
    float scale = 1000f / mTTF.getUnitsPerEm();
    int maxGid = Collections.max(subsetter.getGIDMap().values()).intValue();
    byte[] cidToGid = new byte[(maxGid + 1) * 2];
    StringBuffer widths = new StringBuffer();
    for (Iterator it = subsetter.getGIDMap().entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      int newGid = ((Integer)entry.getKey()).intValue();
      int oldGid = ((Integer)entry.getValue()).intValue();
      cidToGid[2 * oldGid] = (byte)(newGid >> 8);
      cidToGid[2 * oldGid + 1] = (byte)newGid;
      widths.append(oldGid).append(" [").append(Math.round(mTTF.getAdvanceWidth(oldGid) * scale)).append("] ");
    }
    String name = "/XDOAAA+" + mTTF.getName().replaceAll("[^!-~]|[()<>\\[\\]{}/%#]", "");
    int cidFontNo = createNewObject();
    int descriptorNo = createNewObject();
    int fontFileNo = createNewObject();
    int mapNo = createNewObject();
    HeaderTable head = mTTF.getHeader();
    queue(mFontObjectNo, 0, mFontObjectNo + " 0 obj\r\n<< /Type /Font /Subtype /Type0 /BaseFont " + name
          + " /Encoding /Identity-H /DescendantFonts [" + cidFontNo + " 0 R] >>\r\nendobj\r\n", false);
    queue(cidFontNo, 0, cidFontNo + " 0 obj\r\n<< /Type /Font /Subtype /CIDFontType2 /BaseFont " + name
          + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor "
          + descriptorNo + " 0 R /W [" + widths + "] /CIDToGIDMap " + mapNo + " 0 R >>\r\nendobj\r\n", false);
    queue(descriptorNo, 0, descriptorNo + " 0 obj\r\n<< /Type /FontDescriptor /FontName " + name
          + " /Flags 4 /FontBBox [" + Math.round(head.getXMin() * scale) + " " + Math.round(head.getYMin() * scale)
          + " " + Math.round(head.getXMax() * scale) + " " + Math.round(head.getYMax() * scale) + "] /ItalicAngle 0"
          + " /Ascent " + Math.round(mTTF.getHorizontalHeader().getAscender() * scale) + " /Descent "
          + Math.round(mTTF.getHorizontalHeader().getDescender() * scale) + " /CapHeight "
          + Math.round(mTTF.getHorizontalHeader().getAscender() * scale) + " /StemV 80 /FontFile2 "
          + fontFileNo + " 0 R >>\r\nendobj\r\n", false);
    queueStream(fontFileNo, "/Length1 " + fontFile.size(), fontFile.toByteArray());
    queueStream(mapNo, "", cidToGid);
  }

  private void queueStream(int objectNo, String entries, byte[] data) throws IOException
  {
    byte[] deflated = DeflateFilter.deflate(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write((objectNo + " 0 obj\r\n<< " + entries + " /Filter /FlateDecode /Length " + deflated.length
               + " >>\r\nstream\r\n").getBytes(StandardCharsets.ISO_8859_1));
    out.write(deflated);
    out.write("\r\nendstream\r\nendobj\r\n".getBytes(StandardCharsets.ISO_8859_1));
    queue(objectNo, 0, out.toByteArray(), false);
  }

  /**
   * Adds the encryption dictionary of the security handler, when one is
   * set and the document has none.
   */
  public void addSecurityObject() throws Exception
  {
    if (mSecurityHandler == null || mSecurityObjectID != null)
      return;
    int objectNo = createNewObject();
    String object = ContentsUtil.createSecurityObject(mSecurityHandler);
    queue(objectNo, 0, objectNo + " 0 " + object.substring(object.indexOf("obj")), false);
    mSecurityObjectID = Integer.valueOf(objectNo);
  }

  /**
   * Appends the objects added since the last call to the file, encrypted
   * when a security handler is set: a signature dictionary keeps its
   * /Contents as it is, the encryption dictionary is written plain.
   */
  public void writeNewObjects() throws IOException
  {
    for (int i = 0; i < mNewObjectNumbers.size(); i++)
    {
      Integer key = (Integer)mNewObjectNumbers.elementAt(i);
      PDFObjectInfo info = (PDFObjectInfo)mNewObjects.get(key);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      if (mSecurityHandler == null || key.equals(mSecurityObjectID))
        out.write((info.mData instanceof byte[]) ? (byte[])info.mData
                  : ((String)info.mData).getBytes(StandardCharsets.ISO_8859_1));
      else
      {
        PDFObject object = info.getPDFObject();
        Object type = object.getAttributeValue("/Type");
        if (type != null && ((String)type).trim().equals("/Sig"))
          out.write(encryptSignature(((String)info.mData).getBytes(StandardCharsets.ISO_8859_1), object));
        else
          object.encrypt(mSecurityHandler, out);
      }
      mRAF.seek(mRAF.length());
      mRAF.write('\n');
      mWrittenObjects.put(key, new long[] { mRAF.length(), info.mGenerationNumber });
      mRAF.write(out.toByteArray());
    }
    mNewObjectNumbers.clear();
    mNewObjects.clear();
  }

  /**
   * The text of a signature dictionary with each string encrypted as a hex
   * string, except the value of /Contents.
   */
  private byte[] encryptSignature(byte[] src, PDFObject object) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(src.length + 512);
    for (int i = 0, end; i < src.length; i = end)
    {
      boolean isString = (src[i] == '(') || (src[i] == '<' && src[i + 1] != '<');
      end = (src[i] == '(') ? PDFObjectTokenizer.getStringEndIdx(i, src.length, src)
            : isString ? PDFObjectTokenizer.getHexaStringEndIdx(i, src.length, src)
            : (src[i] == '<') ? i + 2 : i + 1;
      if (!isString || new String(src, 0, i, StandardCharsets.ISO_8859_1).trim().endsWith("/Contents"))
      {
        out.write(src, i, end - i);
        continue;
      }
      byte[] value = FPUtil.convertToByteArrayFromFileID(new String(src, i, end - i, StandardCharsets.ISO_8859_1));
      value = mSecurityHandler.encrypt(value, object.getObjectNumber(), object.getRevisionNumber());
      out.write(("<" + PDFString.dump(value) + ">").getBytes(StandardCharsets.ISO_8859_1));
    }
    return out.toByteArray();
  }

  public void generateXREF() throws IOException
  {
    generateXREF(false);
  }

  /**
   * Appends a cross-reference section of the objects written since the
   * last one, and its trailer, which points back to the one before.
   * @param onlyIfNew true to write nothing when no object was written
   */
  public void generateXREF(boolean onlyIfNew) throws IOException
  {
    if (onlyIfNew && mWrittenObjects.isEmpty())
      return;
    mRAF.seek(mRAF.length());
    mRAF.write('\n');
    long xref = mRAF.length();
    StringBuffer buf = new StringBuffer("xref\n");
    if (mStartXRef < 0)
      buf.append("0 1\n0000000000 65535 f\r\n");
    Integer[] keys = (Integer[])mWrittenObjects.keySet().toArray(new Integer[0]);
    for (int i = 0, j; i < keys.length; i = j)
    {
      for (j = i + 1; j < keys.length && keys[j].intValue() == keys[j - 1].intValue() + 1; j++)
        ;
      buf.append(keys[i]).append(' ').append(j - i).append('\n');
      for (int k = i; k < j; k++)
      {
        long[] entry = (long[])mWrittenObjects.get(keys[k]);
        buf.append(String.format("%010d %05d n\r\n", entry[0], entry[1]));
      }
    }
    appendTrailer(buf, mSize, mStartXRef, xref);
    mRAF.write(buf.toString().getBytes(StandardCharsets.ISO_8859_1));
    mStartXRef = xref;
    mWrittenObjects.clear();
  }

  /**
   * The offset of the first occurrence of the text in the file at or after
   * the offset, or -1.
   */
  public long indexOfRAF(String text, long from) throws IOException
  {
    byte[] data = new byte[(int)(mRAF.length() - from)];
    mRAF.seek(from);
    mRAF.readFully(data);
    int idx = FPUtil.indexOf(text, data);
    return (idx < 0) ? -1 : from + idx;
  }

  /**
   * Closes the file.
   */
  public void cleanup()
  {
    try
    {
      mRAF.close();
      if (mTTF != null)
        mTTF.close();
    }
    catch (IOException e)
    {
      Logger.log(e, 1);
    }
  }
}
