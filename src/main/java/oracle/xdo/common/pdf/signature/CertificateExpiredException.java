package oracle.xdo.common.pdf.signature;

/**
 * The signer's certificate is no longer valid.
 */
public class CertificateExpiredException extends Exception
{
  public CertificateExpiredException()
  {
    super();
  }
}
