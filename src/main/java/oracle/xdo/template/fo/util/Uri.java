package oracle.xdo.template.fo.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers for template locations.
 */
public class Uri
{
  /**
   * The URL that the string names, or, when it is no URL, the URL of the file or directory
   * path (relative paths against the working directory). "." gives the working directory.
   */
  public static URL createURL(String uri) throws IOException
  {
    try
    {
      return new URL(uri);
    }
    catch (MalformedURLException e)
    {
      return new File(uri).getCanonicalFile().toURI().toURL();
    }
  }
}
