package oracle.xdo.template.pdf.scalable;

import oracle.xdo.common.log.Logger;

/**
 * One object to be written: its number, generation, cross-reference flag
 * ('n' in use, 'f' free) and its text "n g obj ... endobj", as a String or
 * as bytes.
 */
public class PDFObjectInfo
{
  protected int mObjectNumber;
  protected int mGenerationNumber;
  protected char mFlag;
  protected Object mData;

  public void setObjectNumber(int objectNumber)
  {
    mObjectNumber = objectNumber;
  }

  public void setGenerationNumber(int generationNumber)
  {
    mGenerationNumber = generationNumber;
  }

  public void setFlag(char flag)
  {
    mFlag = flag;
  }

  public void setData(String data)
  {
    mData = data;
  }

  public void setData(byte[] data)
  {
    mData = data;
  }

  /**
   * The data parsed as an object, or null (logged) when it is none.
   */
  public PDFObject getPDFObject()
  {
    try
    {
      if (mData instanceof byte[])
        return new PDFObject((byte[])mData);
      return new PDFObject((String)mData);
    }
    catch (InstantiationException e)
    {
      Logger.log(e);
      return null;
    }
  }
}
