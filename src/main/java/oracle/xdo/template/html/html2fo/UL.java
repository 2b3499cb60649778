/*
 * An unordered list; its HTML type attribute becomes list-style-type.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * An unordered list.
 */
public class UL extends ListBlock
{
  public UL(Hashtable attrs, StyleSheetManager ssm)
  {
    super("ul", attrs, ssm);
    String type = (String)attrs.get("type");
    // For example, type="DISC" gives disc; without a type nothing is set.
    if (type != null)
      setAttribute("list-style-type", type.toLowerCase());
  }
}
