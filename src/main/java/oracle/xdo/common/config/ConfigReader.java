package oracle.xdo.common.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The Config file reader.
 *
 */
public class ConfigReader extends HandlerBase 
{
    /**
     * Parser states set by startElement; endElement does nothing, so a state and mKey stay until
     * the next recognised start tag.
     */
    private static final int ROOT       = 0;
    private static final int FONTS      = 1;
    private static final int FONT       = 2;
    private static final int TRUETYPE   = 3;
    private static final int TYPE1      = 4;
    private static final int PROPERTIES = 5;
    private static final int PROPERTY   = 6;
    private static final int CURRENCY_FORMATS = 7;
    private static final int CURRENCY   = 8;
    private static final int TYPE1CUSTOM = 9;
    private static final int XDK_SECURE_IO   = 10;    
    private static final int OTHER      = 999;

    private int mState        = OTHER;
    protected Properties mProps;
    private String mKey ;
    private String mLocale;
    /**
     * Set by each fonts, properties and currency-formats element and read by their child elements,
     * so children follow the last such group opened.
     */
    private boolean mLocaleMatched;
    /**
     * Shared by allow and prohibit elements so their keys never collide: the first is suffixed
     * "01", the next "02", whichever kind it is.
     */
    private int mXdkSecureCounter = 1;

    /**
     * A null locale falls back to the default locale string, so mLocale is never null.
     */
    public ConfigReader(String locale){
        if ( locale == null) {
          mLocale = LocaleUtil.getDefaultLocaleString();
        }
        else {
          mLocale = locale;
        }
        mProps  = new Properties();
    }

    /**
     * Writes go into the given table itself; update passes a clone so the caller's table is left
     * unchanged.
     */
    public ConfigReader(Properties props, String locale) {
        if ( locale == null) {
          mLocale = LocaleUtil.getDefaultLocaleString();
        }
        else {
          mLocale = locale;
        }
        mProps  = props;
    }

    public void startDocument () throws SAXException{
    }

    public void endDocument () throws SAXException{
    }

    /**
     * The check if the locale configured matches the user Locale
     *
     * @param userLocale - the user Locale e.g.de-AT
     * @param configLocale - the configured Locale. e.g.de
     *
     * @return true if the configLocale suits the userLocale
     */
    private boolean testLocale(String userLocale, String configLocale) {
        // Comparison ignores case; "DE-at" equals "de-AT".
        String user = userLocale.toLowerCase();
        String conf = configLocale.toLowerCase();

        if (user.equals(conf))
          return true;

        int userLen = user.length();
        int confLen = conf.length();
        // Only a config locale without '-' may match by prefix: conf "de" suits "de-AT", but conf
        // "de-AT" does not suit "de-AT-x". The prefix need not end at a '-'.
        if ( conf.indexOf('-') == -1 && userLen > confLen) {
          // conf is the bigger unit (language or language+country)
          // user is the smaller unit(country, language+country or language+country+variant)
          if ( user.startsWith(conf) ) {
            // user="de-AT", conf="de"
            return true;
          }
        }
        return false;
    }

    /**
     * A missing locales attribute matches every locale; the list is split on whitespace, so an
     * empty attribute matches none.
     */
    private boolean testLocales(String userLocale, String configLocales) {
        if ( configLocales == null)
            return true;

        StringTokenizer st = new StringTokenizer(configLocales);
        while (st.hasMoreTokens()) {
            String conf = st.nextToken();
            if (testLocale(userLocale, conf))
                return true;
        }
        return false;
    }

    /**
     * A missing attribute reads as null and is concatenated as "null", e.g. a font with no style
     * gives key "font.Arial.null.bold".
     */
    public void startElement (String name,  AttributeList atts)  throws SAXException{
        Properties props = new Properties();
        for (int i=0;i<atts.getLength();i++) {
            props.put(atts.getName(i), atts.getValue(i));
        }

        if (name.equals("config")) {
            mState = ROOT;
        }
        else if (name.equals("fonts")) {
            mState = FONTS;
            String locales = (String)props.get("locales");
            mLocaleMatched = testLocales(mLocale,locales);
        }
        else if (name.equals("font")) {
            // Only builds the key; the value comes from a following truetype or type1 element,
            // which reads mKey.
            if (mLocaleMatched) {
                mState = FONT;
                mKey = "font."+(String)props.get("family")+"."
                    +(String)props.get("style")+"."+(String)props.get("weight");
            }
        }
        // support for substitute attribute
        else if (name.equals("font-substitute")) {
           if (mLocaleMatched) {
               mState = FONT;
               mKey   = "font-substitute." + (String)props.get("name");
           }
        }
        else if (name.equals("truetype")) {
            if (mLocaleMatched) {
                mState = TRUETYPE;
                String path = (String)props.get("path");
                String ttcno = (String)props.get("ttcno");
                String val;
                // A collection index is appended in parentheses: path "a.ttc", ttcno "1" gives
                // "truetype.a.ttc(1)".
                if (ttcno != null) {
                  val = "truetype." +path+ "("+ttcno+")";
                }
                else {
                  val = "truetype."+path;
                }
                putFont(mKey, val);
            }
        }
        else if (name.equals("type1")) {
            if (mLocaleMatched) {
                mState = TYPE1;
                String fontName = (String)props.get("name");
                // A named font takes precedence; otherwise the pfb and pfm paths are packed into
                // one value.
                if (fontName != null) {
                  String val = "type1."+fontName;
                  putFont(mKey, val);
                }
                else {
                  String pfbPath = (String)props.get("pfb");
                  String pfmPath = (String)props.get("pfm");
                  String val = "type1custom."+
                               "pfb="+pfbPath+";"+
                               "pfm="+pfmPath;
                  putFont(mKey, val);
                }
            }
        }
        else if (name.equals("properties")) {
            mState = PROPERTIES;
            String locales = (String)props.get("locales");
            mLocaleMatched = testLocales(mLocale,locales);
        }
        else if (name.equals("property")) {
            if (mLocaleMatched) {
                mState = PROPERTY;
                mKey = (String)props.get("name");
            }
        }
        else if (name.equals("currency-formats")) {
          mState = CURRENCY_FORMATS;
          String locales = (String)props.get("locales");
          mLocaleMatched = testLocales(mLocale, locales);
        }
        else if (name.equals("currency")) {
          // currency format name-value pair
          mState = CURRENCY;
          // The mask attribute must be present, because Properties rejects a null value.
          if (mLocaleMatched) {
            String key = "currency-format." + (String)props.get("code");
            String val = (String)props.get("mask");
            mProps.put(key, val);
          }
        }
        else if (name.equals("xdk-secure-allow-access")) {
          // Not gated by mLocaleMatched, so these entries apply to every locale.
          mState = XDK_SECURE_IO;
          // need a unique key to use in temp map
          mKey = "xdk-secure-allow-access"+
                 StringUtil.IntToStrLPad(mXdkSecureCounter,2,'0');
          mXdkSecureCounter++;
        }
        else if (name.equals("xdk-secure-prohibit-access")) {
          mState = XDK_SECURE_IO;
          // need a unique key to use in temp map
          mKey = "xdk-secure-prohibit-access"+
                 StringUtil.IntToStrLPad(mXdkSecureCounter,2,'0');
          mXdkSecureCounter++;
        }
        else {
            // Unknown elements leave mState unchanged.
            Logger.log("ConfigReader: Unknown element:"+name, 1);
        }
    }

    public void endElement(String name) throws SAXException {
    }

    /**
     * Store fonts to properties. property is processed to support
     * wildcards for style, weight. If * is set for style and weight, it translates
     * to 4 entries normal.normal, normal.bold, italic.normal, italic.bold.
     *
     * If * is set for weight only, we need only two entries here normal, bold.
     *
     * @param key  key -> font.family.style.weight. Keys not starting with
     *             "font." are stored as is; invalid font keys are logged and skipped.
     * @param val value to be stored
     */
    public void putFont(String key, String val) {
      // Store the properties, as is, if its not a font, else perform preprocessing
      // of wildcarding of style, weight.

      if (!key.startsWith("font.")) {
        mProps.put(key, val);
        return;
      }

      String family = "";
      String style  = "";
      String weight = "";
 
      // A family containing '.' is split across tokens; a key with fewer than four tokens is
      // logged and dropped.
      StringTokenizer st = new StringTokenizer(key, ".");
      try {
        st.nextToken();        // Ignore font
        family = st.nextToken();
        style  = st.nextToken();
        weight = st.nextToken();
      }
      catch (NoSuchElementException ex) {
        Logger.log("Invalid font property: "+key+"="+val, 1);
        return;
      }

      // Expands wildcards: style "*" with weight "bold" writes normal.bold and italic.bold.
      if (style.equals("*") && weight.equals("*")) {
        // wildcard in style and weight
        mProps.put("font."+family+".normal.normal", val);
        mProps.put("font."+family+".italic.normal", val);
        mProps.put("font."+family+".normal.bold", val);
        mProps.put("font."+family+".italic.bold", val);
      }
      else
      if (style.equals("*")) {
        // wildcard in style
        mProps.put("font."+family+".normal."+weight, val);
        mProps.put("font."+family+".italic."+weight, val);
      }
      else
      if (weight.equals("*")) {
        // wildcard in weight
        mProps.put("font."+family+"."+style+".normal", val);
        mProps.put("font."+family+"."+style+".bold", val);
      }
      else {
        // non-wildcard
        mProps.put(key, val);
      }
    }

    /**
     * Each call overwrites the value under mKey, so if the parser splits one text node, only its
     * last chunk is kept.
     */
    public void characters(char ch[], int start, int len)  throws SAXException {
        if (mState == PROPERTY && mLocaleMatched){
            String val  =   new String(ch,start,len);
            if (mKey != null && val != null)
                mProps.put(mKey,val);
        }
        else if (mState == XDK_SECURE_IO  ){
            // Only these values are trimmed; property text is stored as given.
            String val  =   new String(ch,start,len);
            if (mKey != null && val != null)
                mProps.put(mKey,val.trim());
        }
    }

    /**
     * Reads entries from config xml file and loads into the properties and
     * return populated properties object
     * @param filepath - the input file path
     * @return loaded properties object
     */
    public static Properties read(String filepath, String locale) throws IOException {
        // get input stream and call
        InputStream in = new FileInputStream(filepath);
        // read(InputStream, String) catches parse errors, so the stream is closed once it opens.
        Properties props = read(in, locale);
        in.close();
        return props;
    }

    /**
     * Reads entries from config xml file given in the form of InputStream and
     * loads the entries into the properties and return
     *
     * @param in InputStream of the config xml file opened
     * @param locale the locale used to select matching entries
     * @return Properties constructed from the entries read; parse errors are
     *         logged and the entries read so far are returned.
     */
    public static Properties read(InputStream in, String locale) {
        // Does not close the stream; the caller owns it.
        SAXParser parser = XMLUtil.getSAXParser();

        // create the document handler
        ConfigReader handler = new ConfigReader(locale);

        // setup the parser
        parser.setValidationMode(false);
        parser.setDocumentHandler(handler);    // set doc handler event
        parser.setPreserveWhitespace(false);

        // Any failure is only logged; entries read before it are still returned.
        try {
            // now parser the xml file
            parser.parse(in);
        } catch( Exception e) {
            Logger.log(e);
        }

        return handler.mProps;
    }

    /**
     * Updates an existing properties with the properties stored in the given xml file
     *
     * @param props - original properties to be updated
     * @param filepath - the xml file to read
     *
     * @return a copy of the original properties updated with the file entries
     */
    public static Properties update(Properties props, String filepath, String locale) throws IOException {
        // get input stream and call
        InputStream in = new FileInputStream(filepath);
        Properties props_mod = update(props, in, locale);
        in.close();
        return props_mod;
    }

    /**
     * Copies only the table's own entries; defaults of a Properties are not enumerated by keys()
     * and are lost. Values are shared, not copied.
     */
    private static Properties cloneProps(Properties props) {
      Properties copy = new Properties();
      for (Enumeration e=props.keys(); e.hasMoreElements();) {
        Object key = e.nextElement();
        Object val = props.get(key);
        copy.put(key, val);
      }
      return copy;
    }

    /**
     * Updates an existing properties with the properties stored in the given inputstream.
     *
     * @param props - original properties to be updated
     * @param in - inputStream to read
     *
     * @return a copy of the original properties updated with the stream entries;
     *         parse errors are logged.
     */
    public static Properties update(Properties props, InputStream in, String locale) {
        // Unlike read, this builds its own parser and resolves external entities to empty input.
        SAXParser parser  = new SAXParser();
        
        // create the document handler
        Properties copy = cloneProps(props);
        ConfigReader handler = new ConfigReader(copy, locale);

        // setup the parser
        parser.setValidationMode(false);
        parser.setDocumentHandler(handler);    // set doc handler event
        parser.setPreserveWhitespace(false);
        // ignore external entities
        parser.setEntityResolver(new EntityResolver()
        {
            // Replaces every external entity with empty text and logs it, so the parse continues
            // without reading the entity.
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
            {
                Logger.log(this, "ConfigReader.update():: Illegal entity usage (ignored): publicId = " + publicId + ", systemId = " + systemId, 5);
                return new InputSource(new StringReader(""));
            }
        });

        try{
            parser.parse(in);
        } catch( Exception e) {
            Logger.log( e);
        }

        return handler.mProps;
    }

    public static Properties update( Properties props1, Properties props2)
    {
        // Neither argument is changed; on duplicate keys props2 wins.
        Properties props = cloneProps(props1);
        for ( Enumeration e=props2.keys();
              e.hasMoreElements(); ) {
          Object key = e.nextElement();
          Object val = props2.get(key);
          props.put(key, val);
        }
        return props;
    }

}
