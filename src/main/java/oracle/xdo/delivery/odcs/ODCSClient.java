package oracle.xdo.delivery.odcs;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ResourceDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

/**
 * ODCSClient: lists the folders and items of a document cloud service and
 * uploads files to it.
 */
public interface ODCSClient
{
  /**
   * Returns the top level folders of the user: folder name to folder id.
   */
  public Map<String,String> getItemDetailsByUser() throws DeliveryException;

  /**
   * Returns the folders and files in the folder, or the top level items when
   * folderId is null or empty.
   */
  public List<ResourceDetails> getResourceDetailsList(String folderId)
    throws DeliveryException;

  /**
   * Uploads the data as a file of the given name into the folder parentId.
   */
  public StatusResponse uploadFile(InputStream dataStream, String fileType,
                                   String fileName, String parentId)
    throws DeliveryException;

  /**
   * Uploads a local file under the given name into the folder parentId.
   */
  public StatusResponse uploadFile(File data, String fileType,
                                   String fileName, String parentId)
    throws DeliveryException;
}
