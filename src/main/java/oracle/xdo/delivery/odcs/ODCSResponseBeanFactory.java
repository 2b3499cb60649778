package oracle.xdo.delivery.odcs;

import java.util.List;

/**
 * ODCSResponseBeanFactory: the beans that the JSON replies of the document
 * cloud service are read into. Field names are the JSON keys.
 */
public class ODCSResponseBeanFactory
{
  /**
   * A folder listing: {"items":[...]}.
   */
  public static class ItemList
  {
    private List<ResourceDetails> items;

    public List<ResourceDetails> getItems()
    {
      return items;
    }
  }

  /**
   * One item of a listing; type is "folder" or "file".
   */
  public static class ResourceDetails
  {
    private String type;
    private String id;
    private String name;

    public String getType()
    {
      return type;
    }

    public String getId()
    {
      return id;
    }

    public String getName()
    {
      return name;
    }
  }

  /**
   * The file that an upload made.
   */
  public static class FileDetails extends ResourceDetails
  {
    private String parentID;

    public String getParentID()
    {
      return parentID;
    }
  }

  /**
   * The result of an upload: the file made and the HTTP status.
   */
  public static class StatusResponse
  {
    private FileDetails details;
    private int clientErrorCode;

    public void setDetails(FileDetails details)
    {
      this.details = details;
    }

    public FileDetails getDetails()
    {
      return details;
    }

    public void setClientErrorCode(int clientErrorCode)
    {
      this.clientErrorCode = clientErrorCode;
    }

    public int getClientErrorCode()
    {
      return clientErrorCode;
    }
  }
}
