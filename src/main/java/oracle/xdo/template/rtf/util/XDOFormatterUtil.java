package oracle.xdo.template.rtf.util;

/**
 * Base of the formatters that templates call through xdoxslt functions.
 */
public class XDOFormatterUtil
{
  public XDOFormatterUtil()
  {
  }
}
