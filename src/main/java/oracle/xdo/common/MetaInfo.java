package oracle.xdo.common;

/**
 * Holds meta information about XDO.
 *
 */
public class MetaInfo
{
    /**
     * string indicates product name of XDO.
     */
    private static final String PRODUCT        = "Oracle Analytics Publisher";

    /**
     * Holds only the number; VERSION prefixes it with PRODUCT, so changing it changes both
     * getVersion and getVersionShort.
     */
    private static final String VERSION_SHORT =  "12.2.7.4.0";
    /**
     * string indicates major version of XDO.
     */
    private static final String VERSION        = PRODUCT + " " + VERSION_SHORT;

    /**
     * string indicates release year of XDO.
     */
    private static final String YEAR           = "2023";

    /**
     * gets product name of XDO.
     * @return string indicates product name of XDO.
     */
    public static String getProduct()
    {
        return PRODUCT;
    }
    /**
     * gets version of XDO.
     * @return string indicates major version name of XDO.
     */
    public static String getVersion()
    {
        // Returns the product name and the short version joined by one space, unlike
        // getVersionShort, which returns the number alone.
        return VERSION;
    }
    /**
     * gets short version of XDO.
     * @return string indicates major version number of XDO.
     */
    public static String getVersionShort()
    {
        return VERSION_SHORT;
    }
    /**
     * gets release year of XDO.
     * @return string indicates release year of XDO.
     */
    public static String getYear()
    {
        return YEAR;
    }

    /**
     * Does nothing.
     * @param args command line arguments
     */
    public static void main(String[] args)
    {
    }
}
