/*
 * Maps bar code type names to encoder methods found by reflection, and exposes them through the
 * XDOBarcodeEncoder interface under the vendor ID "Libre". The static block fills ENCODERS once,
 * when the class loads. isSupported and encode both trim and lowercase the requested type before
 * the lookup, so " Code39 " and "code39" select the same entry.
 */
package oracle.xdo.template.rtf.util;

import java.lang.reflect.Method;
import java.util.Hashtable;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.rtf.util.barcode.LibreBarCode128;
import oracle.xdo.template.rtf.util.barcode.LibreBarCode39;

public class LibreBarcodeEncoder implements XDOBarcodeEncoder
{
    public static final String BARCODE_VENDOR_ID =
    "Libre";

    public static final Hashtable ENCODERS =
    new Hashtable(10);

    /**
     * All entries are added in order inside one try block. If a getMethod call throws, that entry
     * and every later one are missing, and the error is only logged.
     */
    static
    {
      try
      {
        Class[] clazz =
        {"".getClass()};

        ENCODERS.put("code128a",
                     LibreBarCode128.class.getMethod("code128a", clazz));

        ENCODERS.put("code128b",
                     LibreBarCode128.class.getMethod("code128b", clazz));

        ENCODERS.put("code128c",
                     LibreBarCode128.class.getMethod("code128c", clazz));

        ENCODERS.put("code128auto",
                     LibreBarCode128.class.getMethod("code128auto", clazz));

        ENCODERS.put("code39",
                     LibreBarCode39.class.getMethod("code39", clazz));

        ENCODERS.put("code39mod43",
                     LibreBarCode39.class.getMethod("code39mod43", clazz));
        ENCODERS.put("postnet",
                     XDOBarcodeUtil.class.getMethod("postnet", clazz));
      }
      catch (Exception e)
      {
        Logger.log(e, 5);
      }
    }

    public LibreBarcodeEncoder()
    {

    }

    /**
     * Gets the Vendor ID with this encoder. Vendor ID should be unique for each
     * different vendor.
     * @return vendor id for this encoder
     */
    public String getVendorID()
    {
      return BARCODE_VENDOR_ID;
    }

    public boolean isSupported(String type)
    {
      if (type != null)
        return ENCODERS.containsKey(type.trim().toLowerCase());
      return false;
    }

    /**
     * Encodes the data into the type specified in the argument.
     * @param data
     * @param type
     * @return encoded bar code
     */
    public String encode(String data, String  type)
    {
      if (data == null || type == null)
        return data;

      try
      {
        Method m =  (Method) ENCODERS.get(type.trim().toLowerCase());
        if (m == null)
          return data;

        // A reflection or encoder failure is caught below and, like an unknown type, returns the
        // original data unchanged.
        return (String) m.invoke(this, new Object[]{ data });
      }
      catch (Exception e)
      {
        Logger.log(e, 5);
      }

      return data;
    }
}
