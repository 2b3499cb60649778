package oracle.xdo.template.pdf.scalable;

import java.io.IOException;

/**
 * Opens a PDF file to be changed in place.
 */
public class PDFReader
{
  private String mFileName = null;

  public PDFReader(String fileName)
  {
    mFileName = fileName;
  }

  /**
   * Reads the document; the engine writes its changes to the same file.
   */
  public PDFIncrementalEngine parseGenericPDF() throws IOException
  {
    return new PDFIncrementalEngine(mFileName);
  }
}
