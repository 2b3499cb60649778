/*
 * Holds the document title and producer for the generator's objects to read; setters replace the
 * values.
 */
package oracle.xdo.generator.pdf;

/**
 * The document information that the generator's objects read.
 */
public class PDFInfo {
  /**
   * Both values stay null until set.
   */
  private String mTitle = null;
  private String mProducer = null;

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setProducer(String producer) {
    mProducer = producer;
  }

  public String getProducer() {
    return mProducer;
  }
}
