package oracle.xdo.common.pdf.signature;

/**
 * The type of the PDF signing API; PDFSignature implements it.
 */
public interface PDFSignatureIF
{
}
