package oracle.xdo.common.pdf.signature;

import oracle.xdo.template.pdf.scalable.PDFIncrementalEngine;

/**
 * The signature fields of the document that a PDFSignature signs, kept
 * with the engine that reads and changes them.
 */
public class SignatureFields
{
  private PDFIncrementalEngine mPDFEngine = null;

  public SignatureFields(PDFIncrementalEngine pdfEngine)
  {
    mPDFEngine = pdfEngine;
  }
}
