package oracle.xdo.template.fo.xml2xsd;

/**
 * One distinct element path of an XML document and how often it occurs there.
 */
public class ItemData implements Comparable<ItemData>
{
  private final String mXPath;
  private final boolean mIsRoot;
  int mUsageCount = 0;

  ItemData(String xpath, boolean isRoot)
  {
    mXPath = xpath;
    mIsRoot = isRoot;
  }

  /**
   * The path from the document element, of qualified names: "/ROWSET/ROW/NAME".
   */
  public String getXPath()
  {
    return mXPath;
  }

  /**
   * True for the document element.
   */
  public boolean isRoot()
  {
    return mIsRoot;
  }

  /**
   * How many elements of the document have this path.
   */
  public int getUsageCount()
  {
    return mUsageCount;
  }

  /**
   * Orders items by their path.
   */
  public int compareTo(ItemData other)
  {
    return mXPath.compareTo(other.mXPath);
  }
}
