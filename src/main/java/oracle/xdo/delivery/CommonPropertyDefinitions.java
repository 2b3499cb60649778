package oracle.xdo.delivery;

/**
 * Many delivery components require a common set of properties. To avoid the
 * necessity for each component to redefine property values, these definitions
 * are moved to a common location. Components should use this interface for
 * property name definitions.
 * 
 */
public interface CommonPropertyDefinitions {

	/**
	 * In theory, the host property might be specified as dotted IP without any
	 * host name.
	 */
	public static final String HOST = "HOST:String"; //$NON-NLS-1$

	/**
	 *  The port number may not actually be used by all handlers.
	 */
	public static final String PORT = "PORT:Integer"; //$NON-NLS-1$

	/**
	 * Each key string ends in a colon and a type name. The whole string, suffix included, is the
	 * lookup key, so a key with a different suffix is a different property.
	 */
	public static final String URI = "URI:String"; //$NON-NLS-1$

	public static final String AUTHTYPE = "AUTHTYPE:String"; //$NON-NLS-1$
	
	/**
	 * The AUTHTYPE_ constants are values stored under AUTHTYPE, not keys, so they carry no type
	 * suffix.
	 */
	public static final String AUTHTYPE_NONE = "none"; //$NON-NLS-1$
	
    public static final String AUTHTYPE_BASIC = "basic"; //$NON-NLS-1$

	public static final String AUTHTYPE_DIGEST = "digest"; //$NON-NLS-1$
		
    public static final String AUTHTYPE_PASSWORD = "password"; //$NON-NLS-1$

	public static final String AUTHTYPE_PRIVATE_KEY = "privatekey"; //$NON-NLS-1$

	public static final String USERNAME = "USERNAME:String"; //$NON-NLS-1$

	public static final String PASSWORD = "PASSWORD:String"; //$NON-NLS-1$

	public static final String PROXY_HOST = "PROXY_HOST:String"; //$NON-NLS-1$

	public static final String PROXY_PORT = "PROXY_PORT:Integer"; //$NON-NLS-1$

	public static final String PROXY_AUTHTYPE = "PROXY_AUTHTYPE:String"; //$NON-NLS-1$

	public static final String PROXY_USERNAME = "PROXY_USERNAME:String"; //$NON-NLS-1$

	public static final String PROXY_PASSWORD = "PROXY_PASSWORD:String"; //$NON-NLS-1$

	/**
	 * Lookup matches the string AUTHOR_UPDATE:String, not the constant name UPDATE_AUTHOR.
	 * Changing the string breaks values already stored under it.
	 */
	public static final String UPDATE_AUTHOR = "AUTHOR_UPDATE:String"; //$NON-NLS-1$

	public static final String ENCTYPE = "ENCTYPE:String"; //$NON-NLS-1$
	
	/**
	 * ENCTYPE_NONE and AUTHTYPE_NONE share the value "none"; only the key that holds them tells
	 * them apart.
	 */
	public static final String ENCTYPE_NONE = "none"; //$NON-NLS-1$
	
    public static final String ENCTYPE_SSL = "ssl"; //$NON-NLS-1$

	/**
	 * Used for specify the character encoding to encode the URL.
	 */
	public static final String URL_CHARACTER_ENCODING = "URL_CHARACTER_ENCODING:String"; //$NON-NLS-1$

	public static final String TIMEOUT = "TIMEOUT:Integer"; //$NON-NLS-1$

	public static final String LOG_INSTANCE = "LOG_INSTANCE:XDOLog"; //$NON-NLS-1$

	/*
	 * Mime Types
	 */
	public static final String CONTENT_TYPE_PDF = "application/pdf"; //$NON-NLS-1$
	
	/**
	 * These MIME strings are values rather than property keys, so they have no type suffix.
	 */
	public static final String CONTENT_TYPE_POSTSCRIPT = "application/postscript"; //$NON-NLS-1$
	
	public static final String CONTENT_TYPE_RTF = "application/rtf"; //$NON-NLS-1$

	public static final String CONTENT_TYPE_OCTETSTREAM = "application/octet-stream"; //$NON-NLS-1$

	public static final String CONTENT_TYPE_EXCEL = "application/vnd.ms-excel"; //$NON-NLS-1$
	
    public static final String CONTENT_TYPE_XML = "text/xml"; //$NON-NLS-1$
	
    public static final String CONTENT_TYPE_TEXT = "text/plain"; //$NON-NLS-1$

	public static final String FILTER = "FILTER:String"; //$NON-NLS-1$
	
	public static final String FILTER_TIMEOUT = "FILTER_TIMEOUT:Integer"; //$NON-NLS-1$
	
	public static final String IGNORE_FILTER_ERROR = "IGNORE_FILTER_ERRRO:Boolean"; //$NON-NLS-1$

	public static final String FILTER_OUTPUT_CONTENT_TYPE = "FILTER_OUTPUT_CONTENT_TYPE:String"; //$NON-NLS-1$

	public static final String COPIES = "COPIES:Integer"; //$NON-NLS-1$

	public static final String SIDES = "SIDES:String"; //$NON-NLS-1$

	public static final String SIDES_ONE_SIDED = "one-sided"; //$NON-NLS-1$

	public static final String SIDES_TWO_SIDED_LONG_EDGE = "two-sided-long-edge"; //$NON-NLS-1$

	public static final String SIDES_TWO_SIDED_SHORT_EDGE = "two-sided-short-edge"; //$NON-NLS-1$
	
	/**
	 * SIDES_DUPLEX and SIDES_TUMBLE repeat the long-edge and short-edge strings. Either name
	 * stores the same value, and code comparing values cannot tell which name was used.
	 */
	public static final String SIDES_DUPLEX = "two-sided-long-edge"; //$NON-NLS-1$
	public static final String SIDES_TUMBLE = "two-sided-short-edge"; //$NON-NLS-1$

	public static final String ORIENTATIONS = "ORIENTATIONS:String"; //$NON-NLS-1$
	
	/**
	 * ORIENTATIONS is keyed as a String while these two constants are ints; the string forms
	 * follow separately.
	 */
	public static final int ORIENTATIONS_PORTRAIT = 3;

	public static final int ORIENTATIONS_LANDSCAPE = 4;

	public static final String ORIENTATIONS_PORTRAIT_STRING = "portrait"; //$NON-NLS-1$

	public static final String ORIENTATIONS_LANDSCAPE_STRING = "landscape"; //$NON-NLS-1$

	public static final String MEDIA = "MEDIA:String"; //$NON-NLS-1$
	
	/**
	 * Tray names and paper sizes share the single MEDIA key, so one value selects either a tray or
	 * a size.
	 */
	public static final String MEDIA_TRAY1 = "Tray1"; //$NON-NLS-1$

    public static final String MEDIA_TRAY2 = "Tray2"; //$NON-NLS-1$

    public static final String MEDIA_TRAY3 = "Tray3"; //$NON-NLS-1$
    
    public static final String MEDIA_LETTER = "Letter"; //$NON-NLS-1$

    public static final String MEDIA_LEGAL = "Legal"; //$NON-NLS-1$
    
    public static final String MEDIA_A3 = "A3"; //$NON-NLS-1$
    
    public static final String MEDIA_A4 = "A4"; //$NON-NLS-1$
    
    public static final String MEDIA_A5 = "A5"; //$NON-NLS-1$
    
    public static final String MEDIA_B4 = "B4"; //$NON-NLS-1$
    
    public static final String MEDIA_B5 = "B5"; //$NON-NLS-1$

	/**
	 * This is the page ranges specification.
	 */
	public static final String PAGE_RANGES = "PAGE_RANGES:String"; //$NON-NLS-1$

  /**
  * This is the content-type of stream output.
  */
  public static final String CONTENT_TYPE = "CONTENT_TYPE:String"; //$NON-NLS-1$

  /**
   *  Property for determining if temporary extension will be appended during file transfer
   */
  public static final String ADD_PARTEXT_IN_TRANSFER = "ADD_PARTEXT_IN_TRANSFER:String"; //$NON-NLS-1$
  
  /**
   *  The actual filename to be stored during transfer.
   */
  public static final String TEMPORARY_FILENAME = "TEMPORARY_FILENAME:String"; //$NON-NLS-1$
}
