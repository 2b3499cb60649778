package oracle.xdo.common.config;

import java.io.File;

/**
 * Where the configuration files are.
 */
public class ConfigLocation
{
  /** the default configuration, named by the system property xdo.config */
  public static final int DEFAULT = 0;

  /**
   * The path of the configuration of the kind, or null when none is set or
   * the file does not exist.
   */
  public static String getPath(int kind)
  {
    String path = (kind == DEFAULT) ? System.getProperty("xdo.config") : null;
    return (path != null && new File(path).isFile()) ? path : null;
  }
}
