package oracle.xdo.delivery;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Base class for delivery components, providing common property
 *  management behaviors.
 *
 */
public abstract class DeliveryComponent implements PropertyHandler
{
    /*-static-----------------------------------------------------------------
     *  Resource Control System Identifier for this class or file
     *-----------------------------------------------------------------------*/
    public final static
    String RCS_ID = "$Header: xdo/src/oracle/xdo/delivery/DeliveryComponent.java /st_bipublisher_dv60/3 2020/12/15 00:16:18 devuser Exp $";

    /** Contains the properties associated with this delivery component */
    protected Hashtable mProps;

    public DeliveryComponent()
    {
        super();
        mProps = new Hashtable();
    }

    public DeliveryComponent(Hashtable pProperties)
    {
        super();
        // The given table is kept by reference, not copied, so changes made by the caller show up
        // here and the reverse.
        mProps = pProperties;
    }

    /**
     *  Adds a hashtable of values to the current property set for this
     *  delivery component.
     *  @param pProperties A hashtable of properties which must contain string
     *                     values for the property names.
     */
    public void addProperties(Hashtable pProperties)
    {
       this.addProperties(pProperties, true);
    }

    /**
     * Adds a hashtable of values to the current property set for this
     * delivery component.
     * @param pProperties A hashtable of properties which must contain string
     *                     values for the property names.
     * @param overwrite Whether the existing property should be overwritten.
     */
    public void addProperties(Hashtable pProperties, boolean overwrite) {
      if (pProperties != null) {
        // Keys are cast to String. A non-String key throws ClassCastException part way through,
        // after earlier keys were already copied.
        for (Enumeration e = pProperties.keys(); e.hasMoreElements(); ) {
          String key = (String) e.nextElement();
          // Hashtable holds no null values, so a non-null get means the key exists. With overwrite
          // false, existing values win.
          if (mProps.get(key) != null && !overwrite)
            continue;
          mProps.put(key, pProperties.get(key));
        }
      }
    }

    /**
     * Adds a single property. Null names or values are ignored.
     */
    public void addProperty(String pName, Object pValue)
    {
        // Hashtable.put throws NullPointerException on a null key or value, so such pairs are
        // dropped silently instead.
        if (pName != null && pValue != null)
        {
            mProps.put(pName, pValue);
        }
    }

    /**
     * Finds the requested property value.
     */
    public Object getProperty(String pName)
    {
        return mProps.get(pName);
    }

    /**
     * Returns the properties of this delivery component.
     */
    public Hashtable getProperties()
    {
        // The live table is returned, so edits by callers change this component's properties.
        return mProps;
    }

    /**
     * Completely resets the delivery properties to this delivery component.
     */
    protected void setProperties(Hashtable pProperties)
    {
        // A null argument keeps the current table rather than clearing it.
        if (pProperties != null)
        {
            mProps = pProperties;
        }
    }

    /**
     * Validates that the minimum set of properties are provided and that
     * any present property values are within acceptable logic ranges.
     * By default, the property values are not validated.
     */
    public void validateProperties()
      throws MissingRequiredPropertyException,
             InvalidPropertyValueException,
             UndefinedPropertyException
    {
    }

    /**
     * Returns the property as an integer.
     *
     */
    public int getIntegerProperty(String pName)
    {
        return (getIntegerProperty(pName, 0));
    }

    /**
     * Returns the property as an integer.
     *
     */
    public int getIntegerProperty(String pName, int pDefault)
    {
        int i = pDefault;
        Object obj = mProps.get(pName);
        if (obj != null)
        {
            // Only Integer and String values are read; a Long or any other type returns the
            // default. Parsing does not trim, so " 5" also gives the default.
            if (obj instanceof Integer)
            {
                i = ((Integer) obj).intValue();
            }
            else if (obj instanceof String)
            {
                try
                {
                    i = Integer.parseInt((String) obj);
                }
                catch (Exception e)
                { //NOTHING
                }
            }
        }
        return i;
    }

    /**
     * Returns the property as a long.
     *
     */
    public long getLongProperty(String pName)
    {
        return (getLongProperty(pName, 0));
    }

    /**
     * Returns the property as a long.
     *
     */
    public long getLongProperty(String pName, long pDefault)
    {
        long i = pDefault;
        Object obj = mProps.get(pName);
        if (obj != null)
        {
            if (obj instanceof Number)
            {
                // Any Number is accepted and narrowed, so a Double of 2.9 reads as 2.
                i = ((Number) obj).longValue();
            }
            else if (obj instanceof String)
            {
                try
                {
                    i = Long.parseLong((String) obj);
                }
                catch (Exception e)
                { //NOTHING
                }
            }
        }
        return i;
    }

    /**
     *  Common method for returning a boolean value for the desired property.
     *  If the property is not found, the default value of false is returned.
     */
    public boolean getBooleanProperty(String pName)
    {
        return (getBooleanProperty(pName, false));
    }

    /**
     *  Common method for returning a boolean value for the desired property.
     *  If the property is not found, the given default value is returned.
     */
    public boolean getBooleanProperty(String pName, boolean pDefault)
    {
        boolean b = pDefault;
        Object obj = mProps.get(pName);
        if (obj instanceof Boolean)
        {
            b = ((Boolean) obj).booleanValue();
        }
        else if (obj instanceof String)
        {
            // Strings other than true or false, in any case, leave the default; "yes" does not
            // count as true.
            if (((String) obj).equalsIgnoreCase("true"))
            {
                b = true;
            }
            else if (((String) obj).equalsIgnoreCase("false"))
            {
                b = false;
            }
        }
        return b;
    }

    /**
     *  Common method for returning a string value fo the desired property.
     *  If the property is not found, the return value will be null.
     */
    @Override
    public String getStringProperty(String pName)
    {
        // A non-String value, such as an Integer stored for PORT, makes this cast throw
        // ClassCastException.
        return (String) mProps.get(pName);
    }

    /**
     * Returns a printable listing of the properties, with password values masked.
     */
    String dumpProperties()
    {
        StringBuffer s = new StringBuffer();
        String name = null;
        String val = null;
        s.append("\n----\n");
        Enumeration e = mProps.keys();
        while (e.hasMoreElements())
        {
            name = (String) e.nextElement();
            if (mProps.get(name) instanceof String)
            {
                // Masking goes by substring of the name, so PROXY_PASSWORD:String is masked as
                // well.
                val = (String) mProps.get(name);
                // Suppress possible password output.
                if ((name.indexOf("PASSWORD") != -1) || (name.indexOf("PASSPHRASE") != -1)) {
                    val = "*****";
                }
                 s.append("[").append(name).append("] ").append("[").append(val).append("] \n");
            }
            else {
                // Non-String values are shown only by class name; their content is not printed.
                s.append("[").append(name).append("] ").append("[(").append(mProps.get(name).getClass().getName()).append("] \n");
            }
        }
        s.append("----\n");
        return (s.toString());
    }

    /**
     * Removes the property. There is no error if the property does not exist.
     */
    public void removeProperty(String pName)
    {
        mProps.remove(pName);
    }

    /**
     * Returns true if the property is a string that parses as an integer.
     */
    public boolean isIntegerProperty(String pName)
    {
        Object obj = mProps.get(pName);
        boolean isInteger = false;
        try
        {
            // Only String values count. A missing property or an Integer value makes the parse or
            // cast throw, giving false, even though getIntegerProperty would read that Integer.
            Integer.parseInt((String) obj);
            isInteger =  true;
        }
        catch (Exception e)
        { //NOTHING
        }
        return isInteger;
    }
}
