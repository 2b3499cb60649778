package oracle.xdo.template;

import java.io.InputStream;
import java.util.Properties;

import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;

/**
 * Holds the runtime properties of one processing run. Each setConfig call merges its entries into
 * the same table, later ones winning.
 */
public class PropertyManager
{
  private Properties mRuntimeProps = new Properties();
  private String mLocale = null;

  public PropertyManager()
  {
  }

  /**
   * Returns the live table, never null.
   */
  public Properties getRuntimeProperties()
  {
    return mRuntimeProps;
  }

  public void setConfig(Properties props)
  {
    if (props != null)
    {
      mRuntimeProps.putAll(props);
    }
  }

  /**
   * Merges the properties of a configuration file given as a stream.
   */
  public void setConfig(InputStream in)
  {
    setConfig(ConfigReader.read(in, mLocale));
  }

  /**
   * Merges the properties of the configuration file at path; a file that can't be read is logged.
   */
  public void setConfig(String path)
  {
    try
    {
      setConfig(ConfigReader.read(path, mLocale));
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
  }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }
}
