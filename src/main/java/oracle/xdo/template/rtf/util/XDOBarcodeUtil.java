/*
 * Provides bar code support for RTF templates. It builds XSLT value-of elements that call the
 * xdoxslt format and register functions, keeps a per-context table of vendor encoders, and itself
 * acts as the default encoder. registerVendor fills a vendors Hashtable stored in the ContextCache
 * entry for a context key. encodeBarcode later looks up the requested vendor there and hands off
 * to its encode method, so registration must come before encoding for the same key. Type names map
 * to reflective methods in the static ENCODERS table, including a postnet check digit routine that
 * LibreBarcodeEncoder also uses.
 */
package oracle.xdo.template.rtf.util;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.MetaInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xdo.template.rtf.XSLFOConstants;
import oracle.xdo.template.rtf.util.barcode.BarCode128;
import oracle.xdo.template.rtf.util.barcode.BarCode39;
import oracle.xdo.template.rtf.util.barcode.BarCodeUPC;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Extends native XDO formatter to
 * support bar code formatting.
 */
public class XDOBarcodeUtil
  extends XDOFormatterUtil
  implements XDOBarcodeEncoder, XSLFOConstants
{
  public static final String FORMAT_BARCODE_FUNC_NAME
    = "xdoxslt:format_barcode";
  public static final String REGISTER_BARCODE_VENDOR_FUNC_NAME
    = "xdoxslt:register_barcode_vendor";

  public static final String BARCODE_VENDOR_ID =
    MetaInfo.getProduct();

  public static final String BARCODE_VENDOR_ID_MONOTYPE =
  "Monotype";

  /**
   * Key under which the vendors table is stored inside a context's Hashtable. registerVendor and
   * encodeBarcode must use the same key.
   */
  public static final Integer BARCODE_VENDORS_KEY =
    new Integer(41);

  public static final Hashtable ENCODERS =
    new Hashtable(10);

  /**
   * Shared instance registered as both the default vendor and the Monotype vendor, so both IDs
   * resolve to the same encoder.
   */
  public final static XDOBarcodeUtil mUtility = new XDOBarcodeUtil();
  public final static LibreBarcodeEncoder mLibreEncoder = new LibreBarcodeEncoder();

  /**
   * The getMethod calls run in one try block. A failure leaves that type and every later one out
   * of ENCODERS, and the exception is only logged.
   */
  static
  {
    try
    {
      Class[] clazz = {"".getClass()};

      ENCODERS.put("code128a",
                   BarCode128.class.getMethod("code128a", clazz));
      
      ENCODERS.put("code128b",
                   BarCode128.class.getMethod("code128b", clazz));
      
      ENCODERS.put("code128c",
                   BarCode128.class.getMethod("code128c", clazz));
      
      ENCODERS.put("code128auto",
                   BarCode128.class.getMethod("code128auto", clazz));
      
      ENCODERS.put("code39",
                   BarCode39.class.getMethod("code39", clazz));
      
      ENCODERS.put("code39mod43",
                   BarCode39.class.getMethod("code39mod43", clazz));
      ENCODERS.put("upca",
                   BarCodeUPC.class.getMethod("upca", clazz));
      
      ENCODERS.put("upce",
                   BarCodeUPC.class.getMethod("upce", clazz));
      
      ENCODERS.put("postnet",
                   mUtility.getClass().getMethod("postnet", clazz));
      
    }
    catch (Exception e)
    {
      Logger.log(e, 5);
    }
  }

  public XDOBarcodeUtil()
  {

  }

  public String toString()
  {
    return "Barcode Encoder: " + getVendorID();
  }

  /**
   * Gets the Vendor ID with this encoder. Vendor ID should be unique for each
   * different vendor.
   * @return vendor id for this encoder
   */
  public final String getVendorID()
  {
    return BARCODE_VENDOR_ID;
  }


  /**
   * Checks if the type is supported by the vendor.
   * @param type bar code type
   * @return true if supported.
   */
  public final boolean isSupported(String type)
  {
    if (type != null)
      return ENCODERS.containsKey(type.trim().toLowerCase());
    return false;
  }

  public final static String encodeBarcode( final String ctxkey,
                                           String insvalue,
                                           String type,
                                           String vendor)
  {
    final Hashtable ht =
      (Hashtable)ContextCache.getContext(ctxkey);

    if (vendor.equals("")) 
      vendor = BARCODE_VENDOR_ID;

    final Hashtable vendors =
      (Hashtable)ht.get(BARCODE_VENDORS_KEY);

    // An empty vendor name first falls back to the default ID. If the vendor is not registered, or
    // does not support the type, the input value is returned unchanged instead of raising an
    // error.
    if (vendors.containsKey(vendor))
    {
      final XDOBarcodeEncoder encoder =
        (XDOBarcodeEncoder)vendors.get(vendor);
      if (encoder.isSupported(type))
        return ((XDOBarcodeEncoder)vendors.get(vendor))
          .encode(insvalue, type);
    } 

    return insvalue;
  }

  /**
   * Registers the built-in bar code vendors for the given context.
   * @param ctxkey context key
   */                             
  public final static void registerVendor(final String ctxkey)
  {
    // Register default vendor
    registerVendor( ctxkey, mUtility.getVendorID(), mUtility);
    // register monotype
    registerVendor( ctxkey, BARCODE_VENDOR_ID_MONOTYPE, mUtility );
    // register open source
    registerVendor(ctxkey, mLibreEncoder.getVendorID(), mLibreEncoder);
  } 

  public final static void registerVendor(final String ctxkey,
                                          String vendorid,
                                          String classname)
  {
    try
    {
      if (vendorid == null ||
          classname == null)
        return ;

      // The context class loader is used so that encoder classes visible to the current thread's
      // loader can be found. newInstance requires the class to have a public no-argument
      // constructor.
      ClassLoader cLoad = Thread.currentThread().getContextClassLoader();
      final XDOBarcodeEncoder encoder =
        (XDOBarcodeEncoder)Class.forName(classname,true,cLoad).newInstance();

      // A blank vendor ID falls back to the ID the encoder reports for itself. Any load or cast
      // failure is logged and nothing is registered.
      if (("").equals(vendorid.trim())) 
        vendorid = encoder.getVendorID();

      registerVendor(ctxkey, vendorid, encoder);
    }
    catch (Exception e)
    {
      Logger.log(e, 5);
    }
  }

  private final static void registerVendor(final String ctxkey,
                                                String vendorid,
                                                XDOBarcodeEncoder encoder)
  {
    final Hashtable ht =
      (Hashtable)ContextCache.getContext(ctxkey);

    Hashtable vendors =
      (Hashtable)ht.get(BARCODE_VENDORS_KEY);

    // The vendors table is created on the first registration for a context. Registering an
    // existing ID replaces the earlier encoder.
    if (vendors == null)
    {
      vendors = new Hashtable(5);
      ht.put(BARCODE_VENDORS_KEY, vendors);
    }

    vendors.put(vendorid, encoder);
  }

  public static final Element createFormatBarcodeElement(XMLDocument doc,
                                                         Element orig)
  {
    final Properties docvarprop =
      (Properties)ContextPool.getContext(doc, 47);
    String vendorId = orig.getAttribute("vendor-id");
    if (vendorId.trim().equals(""))
    {
      // Wrapped in single quotes so the ID becomes an XPath string literal in the generated select
      // expression.
      vendorId = "'" + BARCODE_VENDOR_ID + "'";
    }
    
    return FOTemplate.createXSLValueOfElement(doc,
      constructSelectStatement(FORMAT_BARCODE_FUNC_NAME,
                               orig.getAttribute("select"),
                               orig.getAttribute("format"), vendorId ));
  }

  public static final Element
    createRegisterBarcodeVendorElement(XMLDocument doc,
                             Element orig)
  {
    String vendorId = orig.getAttribute("vendor-id");
    // Passes an empty XPath string literal when no vendor-id attribute is set.
    if (vendorId.trim().equals("")) vendorId = "''";
    return FOTemplate.createXSLValueOfElement(doc,
                                              constructSelectStatement(
                                                REGISTER_BARCODE_VENDOR_FUNC_NAME,
                                                orig.getAttribute("select"),
                                                vendorId, null ));
  }

  /**
   * Builds an XPath call whose first argument is always the $_XDOXSLTCTX variable. For example,
   * ("xdoxslt:format_barcode", "DATA", "'code39'", "'Libre'") gives
   * xdoxslt:format_barcode($_XDOXSLTCTX,DATA,'code39','Libre'). A null param3 drops the third
   * argument and its comma. Arguments are inserted verbatim, so callers must pass ready-made XPath
   * expressions.
   */
  public static final String constructSelectStatement(String funcName,
                                                           String param1,
                                                           String param2,
                                                           String param3)
  {
    StringBuffer sb = new StringBuffer(100);
    sb.append(funcName).append("($")
      .append("_XDOXSLTCTX")
      .append(",")
      .append(param1)
      .append(",")
      .append(param2);

    if (param3 != null)
    {
      sb.append(",")
        .append(param3);
    }

    sb.append(")");
    return sb.toString();
  }

  /**
   * Encodes the data into the type specified in the argument.
   * @param data
   * @param type
   * @return encoded bar code
   */
  public final String encode(String data, String type)
  {
    if (data == null || type == null)
      return data;

    try
    {
      // The type is matched ignoring case and surrounding whitespace. A missing entry or a
      // reflection failure returns the data unchanged.
      final Method m =
        (Method) ENCODERS.get(type.trim().toLowerCase());
      if (m == null)
        return data;

      return (String) m.invoke(this, new Object[]{data});
    }
    catch (Exception e)
    {
      Logger.log(e, 5);
    }

    return data;
  }

  /**
   * Keeps only the digits of src and appends a check digit that brings the digit sum up to a
   * multiple of 10.
   */
  public static final String postnet(String src)
  {
    char[] cs = src.toCharArray();
    StringBuffer sb = new StringBuffer(cs.length);
    int c, total = 0;

    for (int i = 0; i < cs.length; i++)
    {
      c = cs[i];

      if (c >= '0' && c <= '9')
      {
        total += c - '0';
        sb.append((char) c);
      }
    }

    // For example, for "12345" the sum is 15 and 10 - 15 % 10 = 5, giving "123455". A sum already
    // divisible by 10 gives 10, which is reset to 0.
    total = 10 - total % 10;
    if (total == 10) total = 0;
    sb.append((char)('0' + total));

    return sb.toString();
  }
}
