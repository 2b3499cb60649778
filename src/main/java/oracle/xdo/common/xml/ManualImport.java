package oracle.xdo.common.xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.util.Utils;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inlines the stylesheets that an XSL stylesheet imports or includes: each xsl:import and
 * xsl:include element is replaced by the top-level content of the stylesheet it names, with
 * that stylesheet's own imports inlined first. Hrefs are resolved against the base URL, and
 * those of an inlined stylesheet against its own URL.
 */
public class ManualImport
{
  private final Properties mProps;
  private final URL mBaseURL;

  /**
   * @param props config data
   * @param baseURL the URL that relative hrefs are resolved against
   */
  public ManualImport(Properties props, URL baseURL)
  {
    mProps = props;
    mBaseURL = baseURL;
  }

  /**
   * @param doc the stylesheet, changed in place
   * @return how many stylesheets were inlined
   */
  public int doImport(Document doc) throws XDOException
  {
    ArrayList<Element> imports = new ArrayList<Element>();
    for (String tag : new String[]{"xsl:import", "xsl:include"})
    {
      NodeList list = doc.getElementsByTagName(tag);
      for (int i = 0; i < list.getLength(); i++)
      {
        imports.add((Element) list.item(i));
      }
    }

    int count = 0;
    for (Element imp : imports)
    {
      InputStream in = null;
      try
      {
        URL url = new URL(mBaseURL, imp.getAttribute("href"));
        in = url.openStream();
        DOMParser parser = XMLUtil.getDOMParser();
        parser.setPreserveWhitespace(true);
        parser.parse(in);
        Document sub = parser.getDocument();
        count += 1 + new ManualImport(mProps, url).doImport(sub);

        Node parent = imp.getParentNode();
        for (Node n = sub.getDocumentElement().getFirstChild(); n != null;
             n = n.getNextSibling())
        {
          parent.insertBefore(doc.importNode(n, true), imp);
        }
        parent.removeChild(imp);
      }
      catch (XDOException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new XDOException(e);
      }
      finally
      {
        Utils.safeClose(in);
      }
    }
    return count;
  }
}
