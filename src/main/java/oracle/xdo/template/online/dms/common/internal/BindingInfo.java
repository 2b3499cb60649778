package oracle.xdo.template.online.dms.common.internal;

/**
 * The field a template element is bound to and the index of the field in the view that feeds it.
 * The sort order and priority that the binding passes are read by nothing and not kept.
 */
public class BindingInfo
{
  String mBindingSelect = null;
  int mViewFieldIndex = -1;

  public BindingInfo(String bindingSelect, String sortOrder, int sortPriority)
  {
    mBindingSelect = bindingSelect;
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
