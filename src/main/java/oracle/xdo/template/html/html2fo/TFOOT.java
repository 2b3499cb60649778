/*
 * A row group named tfoot, written as fo:table-footer.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

public class TFOOT extends TBODY
{
  public TFOOT(Hashtable attrs, StyleSheetManager ssm)
  {
    super("tfoot", "fo:table-footer", attrs, ssm);
  }
}
