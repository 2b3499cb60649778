package oracle.xdo.template.online.dms.common;

import java.util.logging.Logger;

/**
 * Hands out the loggers of the formula packages.
 */
public class DMSLoggerManager
{
  public static Logger getLogger(String name)
  {
    return Logger.getLogger(name);
  }
}
