package oracle.xdo.delivery.ipp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import oracle.xdo.delivery.DeliveryException;

/**
 * An IPP reply, read from the binary encoding of RFC 8010: version, status
 * code, request id and the attribute groups, of which the printer groups are
 * kept.
 */
public class IPPMessage
{
  static final int OPERATION_ATTRIBUTES_TAG = 0x01;
  static final int END_OF_ATTRIBUTES_TAG = 0x03;
  static final int PRINTER_ATTRIBUTES_TAG = 0x04;
  static final int INTEGER = 0x21;
  static final int ENUM = 0x23;
  static final int TEXT_WITH_LANGUAGE = 0x35;
  static final int NAME_WITH_LANGUAGE = 0x36;
  static final int NAME = 0x42;
  static final int URI = 0x45;
  static final int CHARSET = 0x47;
  static final int NATURAL_LANGUAGE = 0x48;

  int mStatusCode;
  private Vector mPrinterAttributes = new Vector();

  IPPMessage(byte[] pBytes) throws DeliveryException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(pBytes));
    try
    {
      in.readUnsignedShort(); // version
      mStatusCode = in.readUnsignedShort();
      in.readInt(); // request id
      int group = 0;
      int printers = 0;
      IPPAttribute attr = null;
      for (int tag = in.readUnsignedByte(); tag != END_OF_ATTRIBUTES_TAG; tag = in.readUnsignedByte())
      {
        if (tag < 0x10)
        {
          // a delimiter starts the next group
          group = tag;
          if (group == PRINTER_ATTRIBUTES_TAG)
            printers++;
          attr = null;
          continue;
        }
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        byte[] value = new byte[in.readUnsignedShort()];
        in.readFully(value);
        // An attribute without a name holds the next value of the one before (1setOf).
        if (name.length > 0)
        {
          attr = new IPPAttribute(new String(name, StandardCharsets.UTF_8), printers);
          if (group == PRINTER_ATTRIBUTES_TAG)
            mPrinterAttributes.addElement(attr);
        }
        if (attr != null)
          attr.mValues.addElement(decode(tag, value));
      }
    }
    catch (IOException e)
    {
      throw new DeliveryException("Malformed IPP message: " + e);
    }
  }

  private static Object decode(int pTag, byte[] pValue)
  {
    ByteBuffer b = ByteBuffer.wrap(pValue);
    if ((pTag == INTEGER || pTag == ENUM) && pValue.length == 4)
      return Integer.valueOf(b.getInt());
    if (pTag == TEXT_WITH_LANGUAGE || pTag == NAME_WITH_LANGUAGE)
    {
      // the language, then the text, each with its length
      int language = b.getShort();
      b.position(2 + language);
      return new String(pValue, 4 + language, b.getShort(), StandardCharsets.UTF_8);
    }
    if (pTag >= 0x40 && pTag < 0x60)
      return new String(pValue, StandardCharsets.UTF_8);
    return pValue;
  }

  /**
   * Returns the attributes of all printer groups, as IPPAttributes in the
   * order sent; each one's set id is the number of its printer.
   */
  public Vector getPrinterAttributes()
  {
    return mPrinterAttributes;
  }
}
