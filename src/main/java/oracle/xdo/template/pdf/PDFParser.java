package oracle.xdo.template.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectStorageA;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * A PDF document read into tables. mObjectNumbers, mReuseNumbers
 * (generations) and mAllocFlags ("n" in use, "f" free, "o" in an object
 * stream) run in parallel, in ascending object number; mObjectStorage maps
 * each object number (Integer) to the whole object "n g obj ... endobj": a
 * String, or the bytes of a stream object. The reader follows classic
 * cross-reference tables and cross-reference streams through /Prev; the
 * objects of object streams are unpacked unless the document is encrypted
 * (decrypting unpacks them then). write puts the whole document out again.
 */
public class PDFParser extends PDFObjectStorageA
{
  protected Hashtable mObjectStorage = new Hashtable();
  protected Vector mObjectNumbers = new Vector();
  protected Vector mReuseNumbers = new Vector();
  protected Vector mAllocFlags = new Vector();
  /** the trailer's /Encrypt value, e.g. "12 0 R", or null */
  protected String mEncryptValue = null;
  protected Integer mSecurityObjectID = null;
  /** the newest trailer, with the keys it lacks taken from the older ones */
  protected Hashtable mTrailer = new Hashtable();
  /** the offset of the last cross-reference section, the /Prev of an update */
  protected long mStartXRef = -1;
  /** the bytes of the document as read */
  protected byte[] mData = null;

  protected PDFParser()
  {
  }

  public PDFParser(String fileName) throws IOException
  {
    parse(Files.readAllBytes(Paths.get(fileName)));
  }

  public PDFParser(InputStream in) throws IOException
  {
    parse(in.readAllBytes());
  }

  /**
   * Reads the header, the cross-reference sections from the last one back,
   * the trailer and every object in use.
   */
  protected void parse(byte[] data) throws IOException
  {
    mData = data;
    int idx = find("%PDF-", 0);
    int xrefIdx = -1;
    for (int i = find("startxref", 0); i != -1; i = find("startxref", i + 9))
      xrefIdx = i;
    if (idx == -1 || xrefIdx == -1)
      throw new IOException("Not a PDF document.");
    mPDFVersion = text(idx + 5, idx + 8);
    mStartXRef = Long.parseLong(new StringTokenizer(text(xrefIdx + 9, Math.min(data.length, xrefIdx + 40))).nextToken());

    // object number -> {type, offset or object stream, generation}; the newest section wins
    TreeMap entries = new TreeMap();
    HashSet xrefStreams = new HashSet();
    HashSet done = new HashSet();
    for (long pos = mStartXRef; pos >= 0 && done.add(Long.valueOf(pos)); )
    {
      Hashtable trailer = readXRefSection((int)pos, entries, xrefStreams);
      String hybrid = (String)trailer.get("/XRefStm");
      if (hybrid != null)
        readXRefSection(Integer.parseInt(hybrid.trim()), entries, xrefStreams);
      for (Enumeration e = trailer.keys(); e.hasMoreElements(); )
      {
        Object key = e.nextElement();
        if (!mTrailer.containsKey(key))
          mTrailer.put(key, trailer.get(key));
      }
      String prev = (String)trailer.get("/Prev");
      pos = (prev == null) ? -1 : Long.parseLong(prev.trim());
    }

    for (Iterator it = entries.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)it.next();
      long[] e = (long[])entry.getValue();
      if (e[0] == 1 && xrefStreams.contains(Integer.valueOf((int)e[1])))
        continue;
      mObjectNumbers.add(entry.getKey());
      mReuseNumbers.add(Integer.valueOf((int)e[2]));
      mAllocFlags.add(e[0] == 1 ? "n" : "o");
      if (e[0] == 1)
        mObjectStorage.put(entry.getKey(), readObject((int)e[1]));
    }

    mEncryptValue = (String)mTrailer.get("/Encrypt");
    if (mEncryptValue != null && Character.isDigit(mEncryptValue.trim().charAt(0)))
      mSecurityObjectID = Integer.valueOf(PDFObjectUtil.getObjectNumber(mEncryptValue));
    String id = (String)mTrailer.get("/ID");
    if (id != null)
    {
      byte[] b = id.getBytes("iso-8859-1");
      Vector ids = new Vector();
      for (int i = 0; i < b.length; i++)
      {
        int end = (b[i] == '<') ? PDFObjectTokenizer.getHexaStringEndIdx(i, b.length, b)
                  : (b[i] == '(') ? PDFObjectTokenizer.getStringEndIdx(i, b.length, b) : -1;
        if (end != -1)
        {
          ids.add(new String(b, i, end - i, "iso-8859-1"));
          i = end - 1;
        }
      }
      if (ids.size() == 2)
        mFileID = (String[])ids.toArray(new String[2]);
    }
    if (mEncryptValue == null)
      PDFObjectUtil.processObjectStreams(this, null);
  }

  /**
   * Reads the cross-reference table or stream at the offset into entries,
   * keeping the entries already there, and gives its trailer dictionary.
   */
  private Hashtable readXRefSection(int pos, TreeMap entries, HashSet xrefStreams)
    throws IOException
  {
    while (mData[pos] <= ' ')
      pos++;
    try
    {
      if (text(pos, pos + 4).equals("xref"))
      {
        int trailerIdx = find("trailer", pos);
        StringTokenizer tok = new StringTokenizer(text(pos + 4, trailerIdx));
        while (tok.hasMoreTokens())
        {
          int start = Integer.parseInt(tok.nextToken());
          int count = Integer.parseInt(tok.nextToken());
          for (int k = 0; k < count; k++)
          {
            long offset = Long.parseLong(tok.nextToken());
            long gen = Long.parseLong(tok.nextToken());
            if ("n".equals(tok.nextToken()))
              addEntry(entries, start + k, new long[] { 1, offset, gen });
          }
        }
        int dictIdx = find("<<", trailerIdx);
        return PDFObjectUtil.parseDictionary(Arrays.copyOfRange(mData, dictIdx,
          PDFObjectTokenizer.getDictionaryEndIdx(dictIdx, mData.length, mData)));
      }

      // a cross-reference stream: rows of /W-sized big-endian fields
      xrefStreams.add(Integer.valueOf(pos));
      PDFObject xref = new PDFObject((byte[])readObject(pos));
      Hashtable dict = xref.getDictionary();
      xref.getStream().inflate();
      byte[] rows = (byte[])xref.getStream().getStream();
      String parms = (String)dict.get("/DecodeParms");
      if (parms != null)
      {
        Hashtable p = PDFObjectUtil.parseDictionary(parms);
        String predictor = (String)p.get("/Predictor");
        if (predictor != null && Integer.parseInt(predictor.trim()) >= 10)
          rows = unpredict(rows, Integer.parseInt(((String)p.get("/Columns")).trim()));
      }
      int[] w = numbers((String)dict.get("/W"));
      String index = (String)dict.get("/Index");
      int[] sections = (index == null) ? new int[] { 0, Integer.parseInt(((String)dict.get("/Size")).trim()) }
                                       : numbers(index);
      int row = 0;
      for (int s = 0; s < sections.length; s += 2)
      {
        for (int k = 0; k < sections[s + 1]; k++)
        {
          long[] e = new long[3];
          e[0] = (w[0] == 0) ? 1 : 0;
          for (int f = 0, p = row; f < 3; p += w[f], f++)
          {
            for (int b = 0; b < w[f]; b++)
              e[f] = (e[f] << 8) | (rows[p + b] & 0xff);
          }
          row += w[0] + w[1] + w[2];
          if (e[0] == 2)
            e[2] = 0;
          if (e[0] == 1 || e[0] == 2)
            addEntry(entries, sections[s] + k, e);
        }
      }
      return dict;
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      Logger.log(t);
      throw new IOException("Cannot read the cross-reference section at " + pos + ": " + t);
    }
  }

  private static void addEntry(TreeMap entries, int objNo, long[] entry)
  {
    Integer key = Integer.valueOf(objNo);
    if (!entries.containsKey(key))
      entries.put(key, entry);
  }

  /**
   * Undoes the PNG predictors (one tag byte a row) on rows of the width.
   */
  private static byte[] unpredict(byte[] data, int columns)
  {
    int rows = data.length / (columns + 1);
    byte[] out = new byte[rows * columns];
    for (int r = 0; r < rows; r++)
    {
      int type = data[r * (columns + 1)];
      for (int c = 0; c < columns; c++)
      {
        int x = data[r * (columns + 1) + 1 + c] & 0xff;
        int left = (c > 0) ? out[r * columns + c - 1] & 0xff : 0;
        int up = (r > 0) ? out[(r - 1) * columns + c] & 0xff : 0;
        int upLeft = (r > 0 && c > 0) ? out[(r - 1) * columns + c - 1] & 0xff : 0;
        int pa = Math.abs(up - upLeft), pb = Math.abs(left - upLeft), pc = Math.abs(left + up - 2 * upLeft);
        int pred = (type == 1) ? left : (type == 2) ? up : (type == 3) ? (left + up) / 2
                   : (type == 4) ? ((pa <= pb && pa <= pc) ? left : (pb <= pc) ? up : upLeft) : 0;
        out[r * columns + c] = (byte)(x + pred);
      }
    }
    return out;
  }

  private static int[] numbers(String array)
  {
    StringTokenizer tok = new StringTokenizer(array, "[] \t\r\n");
    int[] result = new int[tok.countTokens()];
    for (int i = 0; i < result.length; i++)
      result[i] = Integer.parseInt(tok.nextToken());
    return result;
  }

  /**
   * The object at the offset, from "n g obj" through "endobj": a String, or
   * the bytes of a stream object.
   */
  private Object readObject(int start) throws IOException
  {
    int i = find("obj", start) + 3;
    while (mData[i] <= ' ')
      i++;
    boolean isStream = false;
    if (mData[i] == '<' && mData[i + 1] == '<')
    {
      int dictEnd = PDFObjectTokenizer.getDictionaryEndIdx(i, mData.length, mData);
      int k = dictEnd;
      while (mData[k] <= ' ')
        k++;
      i = dictEnd;
      if (text(k, k + 6).equals("stream"))
      {
        isStream = true;
        int dataStart = k + 6;
        int length = -1;
        try
        {
          length = FormUtil.getLengthOfStream(text(start, dictEnd), mObjectStorage);
        }
        catch (Exception e)
        {
          // an indirect /Length not read yet: the stream ends at "endstream"
        }
        i = find("endstream", dataStart + Math.max(length, 0));
        if (length < 0 || i < 0 || i > dataStart + length + 4)
          i = find("endstream", dataStart);
      }
    }
    int end = find("endobj", i) + 6;
    if (end < 6)
      throw new IOException("No endobj after offset " + start);
    return isStream ? (Object)Arrays.copyOfRange(mData, start, end) : text(start, end);
  }

  private int find(String s, int from)
  {
    return FPUtil.indexOf(s, mData, from);
  }

  private String text(int start, int end) throws IOException
  {
    return new String(mData, start, Math.min(end, mData.length) - start, "iso-8859-1");
  }

  /**
   * Writes the whole document: the header with the version, every object in
   * use, a cross-reference table and a trailer with the root, the info, the
   * /Encrypt object when a security object is set, and the file ID.
   */
  public void write(OutputStream out) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    buf.write(getHeader());
    int size = ((Integer)mObjectNumbers.lastElement()).intValue() + 1;
    long[] offsets = new long[size];
    int[] gens = new int[size];
    for (int i = 0; i < mObjectNumbers.size(); i++)
    {
      int objNo = ((Integer)mObjectNumbers.elementAt(i)).intValue();
      Object object = mObjectStorage.get(mObjectNumbers.elementAt(i));
      if (!"n".equals(mAllocFlags.elementAt(i)) || object == null || "".equals(object))
        continue;
      offsets[objNo] = buf.size();
      gens[objNo] = ((Integer)mReuseNumbers.elementAt(i)).intValue();
      buf.write(object instanceof byte[] ? (byte[])object : ((String)object).getBytes("iso-8859-1"));
      buf.write('\n');
    }

    long xref = buf.size();
    StringBuffer tail = new StringBuffer("xref\n0 " + size + "\n");
    for (int n = 0; n < size; n++)
    {
      tail.append(offsets[n] > 0 ? String.format("%010d %05d n\r\n", offsets[n], gens[n])
                                 : "0000000000 65535 f\r\n");
    }
    appendTrailer(tail, size, -1, xref);
    buf.write(tail.toString().getBytes("iso-8859-1"));
    buf.writeTo(out);
  }

  /**
   * The header: the version and a comment of four bytes above 127.
   */
  protected byte[] getHeader()
  {
    return ("%PDF-" + mPDFVersion + "\n%\u00e2\u00e3\u00cf\u00d3\n").getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * Appends the trailer, with the root, the info, the /Encrypt object when a
   * security object is set, the file ID and, when prev is not negative, the
   * /Prev offset, then startxref with the offset of the section and %%EOF.
   */
  protected void appendTrailer(StringBuffer buf, int size, long prev, long xref)
  {
    buf.append("trailer\n<< /Size ").append(size).append(" /Root ").append(mTrailer.get("/Root"));
    if (mTrailer.get("/Info") != null)
      buf.append(" /Info ").append(mTrailer.get("/Info"));
    if (mSecurityObjectID != null)
      buf.append(" /Encrypt ").append(mSecurityObjectID).append(" 0 R");
    if (mFileID != null)
      buf.append(" /ID [").append(mFileID[0]).append(' ').append(mFileID[1]).append(']');
    if (prev >= 0)
      buf.append(" /Prev ").append(prev);
    buf.append(" >>\nstartxref\n").append(xref).append("\n%%EOF\n");
  }

  public Hashtable getObjectStorage()
  {
    return mObjectStorage;
  }

  public void setObjectStorage(Hashtable objectStorage)
  {
    mObjectStorage = objectStorage;
  }

  public Vector getObjectNumbers()
  {
    return mObjectNumbers;
  }

  public Vector getReuseNumbers()
  {
    return mReuseNumbers;
  }

  public Vector getAllocFlags()
  {
    return mAllocFlags;
  }

  /**
   * The object number of the catalog (the trailer's /Root).
   */
  public Integer getRootKey()
  {
    return Integer.valueOf(PDFObjectUtil.getObjectNumber((String)mTrailer.get("/Root")));
  }

  public boolean isEncrypted()
  {
    return mEncryptValue != null;
  }

  public String getEncryptValue()
  {
    return mEncryptValue;
  }

  /**
   * The number of the /Encrypt dictionary object, or null.
   */
  public Integer getSecurityObjectID()
  {
    return mSecurityObjectID;
  }

  /**
   * The object written as the trailer's /Encrypt; null writes none.
   */
  public void setSecurityObjectID(Integer securityObjectID)
  {
    mSecurityObjectID = securityObjectID;
  }

  public PDFObjectDictionary getPDFObjectDictionary()
  {
    return new PDFObjectDictionary(this);
  }
}
