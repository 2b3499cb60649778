package oracle.xdo.template.fo.xml2xsd;

import java.util.LinkedHashMap;

/**
 * The element paths of an XML document, each once, in the order they first occur.
 */
public class DataModel
{
  private final LinkedHashMap<String, ItemData> mItems = new LinkedHashMap<String, ItemData>();

  /**
   * Counts one more element at the path.
   */
  void addItem(String xpath, boolean isRoot)
  {
    ItemData item = mItems.get(xpath);
    if (item == null)
    {
      item = new ItemData(xpath, isRoot);
      mItems.put(xpath, item);
    }
    item.mUsageCount++;
  }

  public ItemData[] getAllItems()
  {
    return mItems.values().toArray(new ItemData[mItems.size()]);
  }
}
