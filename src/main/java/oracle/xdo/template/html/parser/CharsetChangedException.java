package oracle.xdo.template.html.parser;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Thrown by HTMLReader when the document declares a charset other than the one it is being read
 * with. The reader that catches it can read the document again with getDocumentCharset().
 */
public class CharsetChangedException extends IOException
{
  private Charset mCharset;

  public CharsetChangedException(Charset readCharset, Charset documentCharset)
  {
    super("Document charset " + documentCharset.name() + " differs from " + readCharset.name());
    mCharset = documentCharset;
  }

  public Charset getDocumentCharset()
  {
    return mCharset;
  }
}
