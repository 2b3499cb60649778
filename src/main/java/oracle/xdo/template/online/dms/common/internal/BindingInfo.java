package oracle.xdo.template.online.dms.common.internal;

/**
 * The field a template element is bound to, its sort order and priority, and the index of the
 * field in the view that feeds it.
 */
public class BindingInfo
{
  String mBindingSelect = null;
  String mSortOrder = null;
  int mSortPriority = 0;
  int mViewFieldIndex = -1;

  public BindingInfo(String bindingSelect, String sortOrder, int sortPriority)
  {
    mBindingSelect = bindingSelect;
    mSortOrder = sortOrder;
    mSortPriority = sortPriority;
  }

  public String getBindingSelect()
  {
    return mBindingSelect;
  }

  public void setViewFieldIndex(int viewFieldIndex)
  {
    mViewFieldIndex = viewFieldIndex;
  }

  public int getViewFieldIndex()
  {
    return mViewFieldIndex;
  }
}
