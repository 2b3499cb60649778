/*
 * A data cell named td; TableCell does all the writing.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

public class TD extends TableCell
{
  public TD(Hashtable attrs, StyleSheetManager ssm)
  {
    super("td", attrs, ssm);
  }
}
