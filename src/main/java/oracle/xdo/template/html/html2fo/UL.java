package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * An unordered list. Its list-style-type is handed to each item as it is added, because
 * ListBlock takes it off the list before the items are written.
 */
public class UL extends ListBlock
{
  public UL(Hashtable attrs, StyleSheetManager ssm)
  {
    super("ul", attrs, ssm);
    String type = (String)attrs.get("type");
    if (type != null)
      setAttribute("list-style-type", type.toLowerCase());
  }

  @Override
  public void addContent(Object obj)
  {
    super.addContent(obj);
    if (obj instanceof LI)
      ((LI)obj).setAttribute("list-style-type", getAttribute("list-style-type"), false);
  }
}
