package oracle.xdo.template.pdf.object;

import oracle.xdo.template.pdf.util.FPUtil;

/**
 * A content stream object being written: operators a line each, and the
 * object text with its header, /Length and stream.
 */
public class Contents
{
  private String mHeader = null;
  private StringBuffer mContents = new StringBuffer();

  /**
   * @param header the object header, e.g. "0 0 obj"
   */
  public Contents(String header)
  {
    mHeader = header;
  }

  public void addContent(String content)
  {
    mContents.append(content).append('\n');
  }

  public void beginText()
  {
    addContent("BT");
  }

  public void endText()
  {
    addContent("ET");
  }

  /**
   * Shows the text (a PDF string, e.g. "(12)") starting at x y.
   */
  public void drawText(String x, String y, String text)
  {
    addContent(x + " " + y + " Td");
    addContent(text + " Tj");
  }

  /**
   * Shows the text with the text matrix (a b c d e f).
   */
  public void drawTransformedText(float[] matrix, String text)
  {
    addContent(FPUtil.generateTm(matrix));
    addContent(text + " Tj");
  }

  @Override
  public String toString()
  {
    return mHeader + "\r\n<< /Length " + mContents.length() + " >>\r\nstream\r\n" + mContents
           + "\r\nendstream\r\nendobj\r\n";
  }
}
