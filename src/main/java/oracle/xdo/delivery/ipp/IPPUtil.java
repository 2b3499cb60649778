package oracle.xdo.delivery.ipp;

import java.net.URI;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.delivery.DeliveryException;

/**
 * Utility class for IPP related tasks.
 */
public class IPPUtil
{
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/delivery/ipp/IPPUtil.java /st_bipublisher_dv59/1 2020/08/05 15:52:10 devuser Exp $";


  private IPPUtil()
  {
  }


  /**
   * Gets list of all current printers on the given CUPS server
   * @param pCUPSHost CUPS host name or IP address.  Port 631 is assumed.
   */
  public static String[] getPrintersOnCUPS(String pCUPSHost)
  {
    return getPrintersOnCUPS(pCUPSHost, false);
  }

  public static String[] getPrintersOnCUPS(String pCUPSHost, boolean bUseProxy)
  {
    try
    {
      // Uses the default CUPS port 631 without SSL or a CA file. An empty result and a
      // DeliveryException both become null, so callers cannot tell "no printers" apart from a
      // failed lookup.
      IPPPrinter[] p = getPrintersOnCUPS(pCUPSHost, 631, bUseProxy);
      if (p == null || p.length == 0)
        return null;
      String[] printers = new String[p.length];
      for (int i = 0; i < p.length; i++)
        printers[i] = p[i].getUri();
      return printers;
    }
    catch (DeliveryException e)
    {
      return null;
    }
  }

  /**
   * Gets list of all current printers on the given CUPS server
   * @param pHost CUPS host name or IP address
   * @param pPort CUPS port number
   */
  public static IPPPrinter[] getPrintersOnCUPS(String pHost, int pPort)
    throws DeliveryException
  {
    return getPrintersOnCUPS(pHost, pPort, false);
  }

  public static IPPPrinter[] getPrintersOnCUPS(String pHost, int pPort, boolean bUseProxy)
    throws DeliveryException
  {
    return getPrintersOnCUPS(pHost, pPort, false, null, bUseProxy);
  }
  /**
   * Gets list of all current printers on the given CUPS server
   * @param pHost CUPS host name or IP address
   * @param pPort CUPS port number
   * @param bUseSSL Use SSL connection to CUPS
   * @param caCertFile The filename of CA certificate to verify the certificate of CUPS server. Can be null
   * @param bUseProxy whether to use system proxy
   * @throws DeliveryException
   */
  public static IPPPrinter[] getPrintersOnCUPS(String pHost, int pPort,
                                               boolean bUseSSL, String caCertFile, boolean bUseProxy)
    throws DeliveryException
  {
    IPPPrinter[] printers = null;
    IPPClient c = null;
    try
    {
      String url = "ipp://"+pHost+":"+pPort+"/printers";
      String httpurl = (bUseSSL?"https://":"http://")+pHost+":"+pPort+"/printers";
      IPPRequest ireq =
        new IPPRequest(256,
                       16386,
                       1,
                       "utf-8", "en", url, "GetPrinters");

      c = new IPPClient();
      c.setUseSystemProxy(bUseProxy);
      c.setUseSSL(bUseSSL);

      c.setCACertFile(caCertFile);

      c.openRequest(httpurl, ireq);
      IPPMessage ires = c.submitRequest();
      Vector v = ires.getPrinterAttributes();
      IPPAttribute attr = null;
      IPPPrinter p = null;
      Vector prs = new Vector();
      for (int i = 0; i < v.size(); i++)
      {
        attr = (IPPAttribute)v.elementAt(i);
        if ("printer-name".equals(attr.getName())
            || "printer-info".equals(attr.getName())
            || "printer-make-and-model".equals(attr.getName())
            || "printer-location".equals(attr.getName())
            || "printer-uri-supported".equals(attr.getName())
            || "printer-state".equals(attr.getName())
            )
        {
          // Attributes come grouped by a 1-based attribute set id, one set per printer. The list
          // is padded so that set n always maps to index n-1. If set ids skip a number, the
          // printers for the skipped ids keep empty fields.
          while (prs.size() < attr.getAttributeSetId())
          {
            prs.addElement(new IPPPrinter());
          }
          p = (IPPPrinter)prs.elementAt(attr.getAttributeSetId()-1);
          if (attr.getName().equalsIgnoreCase("printer-name"))
          {
            p.setName((String)attr.getValue());
          }
          else if (attr.getName().equalsIgnoreCase("printer-info"))
          {
            p.setInformation((String)attr.getValue());
          }
          else if (attr.getName().equalsIgnoreCase("printer-make-and-model"))
          {
            p.setModel((String)attr.getValue());
          }
          else if (attr.getName().equalsIgnoreCase("printer-location"))
          {
            p.setLocation((String)attr.getValue());
          }
          else if (attr.getName().equalsIgnoreCase("printer-uri-supported"))
          {
            if (bUseSSL)
            {
              URI uri= new URI((String)attr.getValue());
              p.setUri("https:"+uri.getSchemeSpecificPart());
            }
            else
              p.setUri((String)attr.getValue());
          }
          else if (attr.getName().equalsIgnoreCase("printer-state"))
          {
            // printer-state is read as an Integer. A value of any other type fails the cast and is
            // rethrown as a DeliveryException.
            p.setStatus(((Integer)attr.getValue()).intValue());
          }
        } // if
      } // for

      printers = new IPPPrinter[prs.size()];
      prs.copyInto(printers);
      return printers;
    }
    catch (Exception e)
    {
      throw new DeliveryException(e);
    }
    finally
    {
      // Errors while closing are ignored, including when the client was never created, so that
      // they do not replace the result or the exception already being thrown.
      try
      {
        c.closeRequest();
      }
      catch (Exception e)
      {
      }
      c = null;
    }
  }

  /**
   * Parses page range string.  String must be in the form:
   * <from>-<to> or <page number>.
   * Range must be separated by commas.
   * For example: 1-2,5,7,10-12
   * <b>Internal use</b>.
   *
   * @param pRangeStr String representing page ranges
   * @return array of page range pairs
   */
  static int[] parsePageRanges(String pRangeStr)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(pRangeStr, ",");
      // Each comma-separated token fills two slots, from and to, and a single page N is stored as
      // N,N. For example, "1-2,5" gives [1,2,5,5]. An empty string gives an empty array. The split
      // is at the first dash only, and the order of from and to is not checked. Any non-numeric
      // part, such as the empty side of "-3", makes the whole result null.
      int[] ranges = new int[st.countTokens()*2];

      String s = null;
      int idx = 0;
      while (st.hasMoreTokens())
      {
        s = st.nextToken();
        s = s.trim();
        if (s.indexOf("-") == -1)
        {
          ranges[idx++] = Integer.parseInt(s);
          ranges[idx++] = Integer.parseInt(s);
        }
        else
        {
          ranges[idx++] = Integer.parseInt(s.substring(0,s.indexOf("-")));
          ranges[idx++] = Integer.parseInt(s.substring(s.indexOf("-")+1));
        }
      }
      return ranges;
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }
}
