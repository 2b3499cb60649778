package oracle.xdo.generator.pdf;

import java.util.Properties;

/**
 * Puts typed values into Properties as strings.
 */
public class PropsUtil {
  public static void putFloat(Properties props, String key, float value) {
    props.put(key, Float.toString(value));
  }

  public static void putBoolean(Properties props, String key, boolean value) {
    props.put(key, Boolean.toString(value));
  }

  public static void putInt(Properties props, String key, int value) {
    props.put(key, Integer.toString(value));
  }

  /** A null value is not put. */
  public static void putString(Properties props, String key, String value) {
    if (value != null) {
      props.put(key, value);
    }
  }
}
