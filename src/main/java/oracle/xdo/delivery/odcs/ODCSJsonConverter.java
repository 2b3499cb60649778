package oracle.xdo.delivery.odcs;

import java.io.StringReader;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import oracle.xdo.delivery.DeliveryException;

/**
 * ODCSJsonConverter: turns the JSON replies of the document cloud service
 * into the beans of {@link ODCSResponseBeanFactory}. Keys without a field
 * are skipped.
 */
public class ODCSJsonConverter
{
  private Gson gson = new Gson();

  private boolean strict = false;

  /**
   * @param strict true to accept only well-formed JSON; false also reads
   *        unquoted names and strings, single quotes and comments
   */
  public ODCSJsonConverter(boolean strict)
  {
    this.strict = strict;
  }

  /**
   * Reads the JSON text as an object of the given class.
   */
  public Object converttoObject(String json, Class cls)
    throws DeliveryException
  {
    try {
      JsonReader reader = new JsonReader(new StringReader(json));
      reader.setLenient(!strict);
      return gson.getAdapter(cls).read(reader);
    } catch (Exception e) {
      throw new DeliveryException(e);
    }
  }
}
