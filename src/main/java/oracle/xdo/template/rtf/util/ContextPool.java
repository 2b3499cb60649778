package oracle.xdo.template.rtf.util;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import oracle.xml.parser.v2.XMLDocument;

/**
 * Tables kept for each template document by kind (47: the document variables); a table is made
 * empty on first use and lives as long as its document.
 */
public class ContextPool
{
  private static final Map<XMLDocument, Hashtable<Integer, Properties>> sPool =
    new WeakHashMap<XMLDocument, Hashtable<Integer, Properties>>();

  public static synchronized Object getContext(XMLDocument doc, int kind)
  {
    return sPool.computeIfAbsent(doc, d -> new Hashtable<Integer, Properties>())
      .computeIfAbsent(kind, k -> new Properties());
  }
}
