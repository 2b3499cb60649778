package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * A header cell; the default stylesheet makes it bold and centred.
 */
public class TH extends TableCell
{
  public TH(Hashtable attrs, StyleSheetManager ssm)
  {
    super("th", attrs, ssm);
  }
}
