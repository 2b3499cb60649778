package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;

/**
 * The font element: an inline with the face, size (1 to 7, or relative to 3) and colour given.
 */
public class FONT extends Inline
{
  private static final String[] SIZES = {"7.5pt", "10pt", "12pt", "13.5pt", "18pt", "24pt", "36pt"};

  public FONT(Hashtable attrs, StyleSheetManager ssm)
  {
    super("font", attrs, ssm);
    setAttribute("font-family", (String)attrs.get("face"));
    setAttribute("color", (String)attrs.get("color"));

    String size = (String)attrs.get("size");
    if (size != null)
    {
      try
      {
        size = size.trim();
        int n = Integer.parseInt(size.startsWith("+") ? size.substring(1) : size);
        if (size.startsWith("+") || size.startsWith("-"))
          n += 3;
        setAttribute("font-size", SIZES[Math.max(1, Math.min(7, n)) - 1]);
      }
      catch (NumberFormatException e)
      {
        // not a size
      }
    }
  }
}
