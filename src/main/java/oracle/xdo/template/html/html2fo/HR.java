/*
 * Turns an hr into an fo:block holding one rule fo:leader; width and size give the leader length
 * and rule thickness, with bare numbers read as px and defaults of 100% and 1px.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * A horizontal rule: a block holding a rule leader of the width and size given.
 */
public class HR extends FormattingObject
{
  /**
   * Leader properties, kept apart so they are written on fo:leader and not on the block.
   */
  private Hashtable mLeader = new Hashtable();

  public HR(Hashtable attrs, StyleSheetManager ssm)
  {
    super("hr", attrs, ssm);
    String width = (String)attrs.get("width");
    String size = (String)attrs.get("size");
    mLeader.put("leader-pattern", "rule");
    mLeader.put("leader-length", width != null ? Block.toLength(width) : "100%");
    mLeader.put("rule-thickness", size != null ? Block.toLength(size) : "1px");
    setAttribute("text-align", (String)attrs.get("align"));
  }

  @Override
  public String toString()
  {
    if ("none".equals(getAttribute("display")))
      return "";
    return "<fo:block" + Block.writeAttributes(this) + "><fo:leader" + getAttributesString(mLeader)
           + "/></fo:block>";
  }
}
