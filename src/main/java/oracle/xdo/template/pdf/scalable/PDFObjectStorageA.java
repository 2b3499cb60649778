package oracle.xdo.template.pdf.scalable;

import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * The document-wide state of a PDF being changed in its file: the version
 * in its header, the trailer's file identifiers and the security handler
 * that encrypts what is written. An engine that works on a file sets
 * mRAF to it.
 */
public abstract class PDFObjectStorageA
{
  protected RandomAccessFile mRAF = null;
  protected String mPDFVersion = null;
  /** the /ID entries as PDF string tokens, e.g. "&lt;0a1b...&gt;" */
  protected String[] mFileID = null;
  protected PDFStandardSecurity mSecurityHandler = null;

  /**
   * The version, e.g. "1.4".
   */
  public String getPDFVersion()
  {
    return mPDFVersion;
  }

  public void setPDFVersion(String version)
  {
    mPDFVersion = version;
  }

  /**
   * Writes the version into the "%PDF-x.y" header of the file; a failure
   * is logged.
   */
  public void writePDFVersionToRAF()
  {
    try
    {
      byte[] head = new byte[(int)Math.min(1024, mRAF.length())];
      mRAF.seek(0);
      mRAF.readFully(head);
      int idx = new String(head, "iso-8859-1").indexOf("%PDF-");
      if (idx == -1)
        throw new IOException("No PDF header in the file.");
      mRAF.seek(idx + 5);
      mRAF.write(mPDFVersion.getBytes("iso-8859-1"));
    }
    catch (IOException e)
    {
      Logger.log(e);
    }
  }

  public String[] getFileID()
  {
    return mFileID;
  }

  public void setFileID(String[] fileID)
  {
    mFileID = fileID;
  }

  public void setSecurityHandler(PDFStandardSecurity security)
  {
    mSecurityHandler = security;
  }
}
