package oracle.xdo.common.ooxml;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.Utils;

/**
 * StAX helpers for the OOXML parts.
 */
public class StAXUtil
{
  /**
   * The attributes of the current start element, keyed by local name.
   */
  public static Properties getAttributes(XMLStreamReader reader)
  {
    Properties props = new Properties();
    for (int i = 0; i < reader.getAttributeCount(); i++)
    {
      String value = reader.getAttributeValue(i);
      if (value != null)
        props.put(reader.getAttributeLocalName(i), value);
    }
    return props;
  }

  /**
   * Closes the reader and the stream under it, if there are any, and logs a
   * failure instead of throwing it.
   */
  public static void safeClose(XMLStreamReader reader, InputStream in)
  {
    if (reader != null)
    {
      try
      {
        reader.close();
      }
      catch (XMLStreamException e)
      {
        Logger.log(e, 1);
      }
    }
    Utils.safeClose(in);
  }
}
