package oracle.xdo.template.pdf.object.v6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;

/**
 * An indirect object "n g obj ... endobj" read as its dictionary: a table
 * from each key (with its slash) to the raw text of its value. An object
 * whose body is not a dictionary has no table.
 */
public class PDFDictionary
{
  protected Hashtable mDictionary = null;
  protected int mObjectNumber = 0;
  protected int mRevisionNumber = 0;

  public PDFDictionary()
  {
  }

  /**
   * Throws InstantiationException when the "n g obj" header or the
   * dictionary cannot be read.
   */
  public PDFDictionary(byte[] pdfObject) throws InstantiationException
  {
    try
    {
      int objIdx = FPUtil.indexOf("obj", pdfObject);
      StringTokenizer header = new StringTokenizer(new String(pdfObject, 0, objIdx, "iso-8859-1"));
      int count = header.countTokens();
      for (int i = 0; i < count - 2; i++)
        header.nextToken();
      mObjectNumber = Integer.parseInt(header.nextToken());
      mRevisionNumber = Integer.parseInt(header.nextToken());

      int i = objIdx + 3;
      while (i < pdfObject.length && (pdfObject[i] & 0xff) <= ' ')
        i++;
      if (i + 1 < pdfObject.length && pdfObject[i] == '<' && pdfObject[i + 1] == '<')
      {
        mDictionary = PDFObjectUtil.parseDictionary(pdfObject);
        if (mDictionary == null)
          mDictionary = new Hashtable();
      }
    }
    catch (Throwable t)
    {
      InstantiationException ie = new InstantiationException("Not a PDF object: " + t);
      ie.initCause(t);
      throw ie;
    }
  }

  public PDFDictionary(String pdfObject) throws InstantiationException
  {
    this(toBytes(pdfObject));
  }

  private static byte[] toBytes(String s)
  {
    try
    {
      return s.getBytes("iso-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The table of the dictionary, or null when the object is no dictionary.
   */
  public Object getAttributes()
  {
    return mDictionary;
  }

  public Object getAttributeValue(String key)
  {
    return mDictionary == null ? null : mDictionary.get(key);
  }

  /**
   * Sets the raw text of a value, e.g. ("/Producer", "(me)").
   */
  public void setAttribute(String key, String value)
  {
    mDictionary.put(key, value);
  }

  public Hashtable getDictionary()
  {
    return mDictionary;
  }

  public void setDictionary(Hashtable dictionary)
  {
    mDictionary = dictionary;
  }

  public Hashtable getClonedDictionary()
  {
    return mDictionary == null ? null : (Hashtable)mDictionary.clone();
  }

  public int getObjectNumber()
  {
    return mObjectNumber;
  }

  public int getRevisionNumber()
  {
    return mRevisionNumber;
  }

  /**
   * The dictionary as PDF text, "&lt;&lt;/Key value ... &gt;&gt;".
   */
  @Override
  public String toString()
  {
    return PDFObjectUtil.makeDictionary(mDictionary);
  }

  /**
   * As encrypt to a stream, at the file's pointer.
   */
  public int encrypt(PDFStandardSecurity security, RandomAccessFile raf)
  {
    return write(security, true, Channels.newOutputStream(raf.getChannel()));
  }

  /**
   * Writes the dictionary with each string in it, nested ones too,
   * encrypted for this object, and gives the number of bytes written.
   */
  public int encrypt(PDFStandardSecurity security, OutputStream out)
  {
    return write(security, true, out);
  }

  public int decrypt(PDFStandardSecurity security, OutputStream out)
  {
    return write(security, false, out);
  }

  private int write(PDFStandardSecurity security, boolean encrypt, OutputStream out)
  {
    try
    {
      byte[] data = cryptStrings(security, encrypt);
      out.write(data);
      return data.length;
    }
    catch (Throwable t)
    {
      Logger.log(t);
      return 0;
    }
  }

  /**
   * The dictionary text with its literal and hex strings encrypted or
   * decrypted, each kept in its form. The strings of a cross-reference
   * stream are never encrypted.
   */
  private byte[] cryptStrings(PDFStandardSecurity security, boolean encrypt) throws IOException
  {
    byte[] src = PDFObjectUtil.makeDictionary(mDictionary).getBytes("iso-8859-1");
    Object type = getAttributeValue("/Type");
    if (type != null && ((String)type).trim().equals("/XRef"))
      return src;

    ByteArrayOutputStream out = new ByteArrayOutputStream(src.length + 64);
    int end = src.length;
    for (int i = 0; i < end; )
    {
      byte b = src[i];
      boolean literal = (b == '(');
      if (!literal && b != '<')
      {
        out.write(b);
        i++;
        continue;
      }
      if (!literal && i + 1 < end && src[i + 1] == '<')
      {
        out.write(src, i, 2);
        i += 2;
        continue;
      }
      int e = literal ? PDFObjectTokenizer.getStringEndIdx(i, end, src)
                      : PDFObjectTokenizer.getHexaStringEndIdx(i, end, src);
      byte[] value = FPUtil.convertToByteArrayFromFileID(new String(src, i, e - i, "iso-8859-1"));
      value = encrypt ? security.encrypt(value, mObjectNumber, mRevisionNumber)
                      : security.decrypt(value, mObjectNumber, mRevisionNumber);
      if (literal)
      {
        out.write('(');
        out.write(PDFString.escape(value));
        out.write(')');
      }
      else
        out.write(("<" + PDFString.dump(value) + ">").getBytes("iso-8859-1"));
      i = e;
    }
    return out.toByteArray();
  }
}
