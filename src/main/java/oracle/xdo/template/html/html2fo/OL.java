package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * An ordered list: type 1, a, A, i or I, numbered from start.
 */
public class OL extends ListBlock
{
  private static final String[] TYPES = {"decimal", "lower-alpha", "upper-alpha", "lower-roman",
                                         "upper-roman"};

  int mStart = 1;

  public OL(Hashtable attrs, StyleSheetManager ssm)
  {
    super("ol", attrs, ssm);
    String type = (String)attrs.get("type");
    if (type != null && type.length() == 1 && "1aAiI".indexOf(type) != -1)
      setAttribute("list-style-type", TYPES["1aAiI".indexOf(type)]);
    try
    {
      mStart = Integer.parseInt(((String)attrs.get("start")).trim());
    }
    catch (Exception e)
    {
      // no start, or not a number
    }
  }
}
