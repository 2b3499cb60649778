package oracle.xdo.template.pdf.util;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.template.pdf.PDFParser;

/**
 * A live view of the object tables of a parser, for the helpers that read
 * and add objects. It keeps no state of its own.
 */
public class PDFObjectDictionary
{
  private PDFParser mParser = null;

  public PDFObjectDictionary(PDFParser parser)
  {
    mParser = parser;
  }

  public Hashtable getObjectStorage()
  {
    return mParser.getObjectStorage();
  }

  public Vector getObjectNumbers()
  {
    return mParser.getObjectNumbers();
  }

  public Vector getReuseNumbers()
  {
    return mParser.getReuseNumbers();
  }

  public Vector getAllocFlags()
  {
    return mParser.getAllocFlags();
  }
}
