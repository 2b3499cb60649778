package oracle.xdo.template.online.dms.formula.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats the formula messages in the default locale.
 */
public class MessageUtil
{
  static final String BUNDLE = "oracle.xdo.template.online.dms.formula.util.resources.MessageResources";

  /**
   * @param key a key of the MessageResources bundles, e.g. "UNMATCHED_PAIR"
   * @param args the values of the pattern's placeholders
   */
  public static String format(String key, Object... args)
  {
    return MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), args);
  }
}
