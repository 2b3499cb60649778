package oracle.xdo.template.pdf;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The tables of a parsed PDF document. mObjectNumbers, mReuseNumbers
 * (generations) and mAllocFlags ("n" in use, "f" free, "o" in an object
 * stream) run in parallel, in ascending object number; mObjectStorage maps
 * each object number (Integer) to the object's text, a String, or its
 * bytes for a stream.
 */
public class PDFParser
{
  protected Hashtable mObjectStorage = new Hashtable();
  protected Vector mObjectNumbers = new Vector();
  protected Vector mReuseNumbers = new Vector();
  protected Vector mAllocFlags = new Vector();
  /** the /ID entries as PDF string tokens, e.g. "&lt;0a1b...&gt;" */
  protected String[] mFileID = null;
  /** the trailer's /Encrypt value, e.g. "12 0 R", or null */
  protected String mEncryptValue = null;
  protected Integer mSecurityObjectID = null;

  public Hashtable getObjectStorage()
  {
    return mObjectStorage;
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

  public String[] getFileID()
  {
    return mFileID;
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
}
