/*
 * Writes an img as a self-closing fo:external-graphic, with width and height as content sizes. The
 * base URL or base path arrives later through the ExternalFileReference setters, and src is
 * resolved only in toString, so only values set before writing affect the result.
 */
package oracle.xdo.template.html.html2fo;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;

/**
 * Writes fo:external-graphic; a relative src is resolved against the base URL or base path.
 */
public class IMG extends FormattingObject implements ExternalFileReference
{
  private String mSrc;
  private String mBaseURL;
  private String mBaseFilePath;

  public IMG(Hashtable attrs, StyleSheetManager ssm)
  {
    super("img", attrs, ssm);
    mSrc = (String)attrs.get("src");
    if (attrs.containsKey("width"))
      setAttribute("content-width", Block.toLength((String)attrs.get("width")));
    if (attrs.containsKey("height"))
      setAttribute("content-height", Block.toLength((String)attrs.get("height")));
  }

  public void setBaseURL(String baseURL)
  {
    mBaseURL = baseURL;
  }

  public void setBaseFilePath(String baseFilePath)
  {
    mBaseFilePath = baseFilePath;
  }

  @Override
  public String toString()
  {
    if (mSrc == null || "none".equals(getAttribute("display")))
      return "";

    String src = mSrc;
    // Any colon, as after a scheme, marks src as absolute and leaves it unchanged.
    if (src.indexOf(':') == -1)
    {
      try
      {
        // A base URL takes precedence. The base path is joined by plain concatenation, so "/img/"
        // and "a.png" give the file /img/a.png. On failure the unresolved src is written.
        if (mBaseURL != null)
          src = new URL(new URL(mBaseURL), src).toString();
        else if (mBaseFilePath != null)
          src = new File(mBaseFilePath + src).toURI().toString();
      }
      catch (Exception e)
      {
        Logger.log("Failed to resolve image: src=" + mSrc + ",error=" + e.getMessage(), 4);
      }
    }
    setAttribute("src", "url('" + src + "')");
    return "<fo:external-graphic" + Block.writeAttributes(this) + "/>";
  }
}
