package oracle.xdo.template.fo.xml2xsd;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import oracle.xdo.XDORuntimeException;

/**
 * File helpers of the XML to schema analysis.
 */
public class Utils
{
  /**
   * The file URL of a file name, relative names against the working directory.
   */
  public static URL fileNameToURL(String fileName)
  {
    try
    {
      return new File(fileName).getAbsoluteFile().toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new XDORuntimeException(e.getMessage());
    }
  }
}
