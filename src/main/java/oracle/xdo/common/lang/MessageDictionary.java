package oracle.xdo.common.lang;

import java.util.Enumeration;

/**
 * A dictionary of messages looked up by key.
 */
public abstract class MessageDictionary
{
  /**
   * Returns all the keys of this dictionary.
   */
  public abstract Enumeration getKeys();

  /**
   * Returns the message object held under the key in this dictionary, or null.
   */
  public abstract Object getLocalObject(String key);
}
