package oracle.xdo.template.html.html2fo;

/**
 * An element that refers to another file, resolved against the document's base URL or base path.
 */
public interface ExternalFileReference
{
  public void setBaseURL(String baseURL);

  public void setBaseFilePath(String baseFilePath);
}
