/*
 * A row group named thead, written as fo:table-header.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

public class THEAD extends TBODY
{
  public THEAD(Hashtable attrs, StyleSheetManager ssm)
  {
    super("thead", "fo:table-header", attrs, ssm);
  }
}
