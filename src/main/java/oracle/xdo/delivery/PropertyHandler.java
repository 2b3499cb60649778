package oracle.xdo.delivery;

import java.util.Hashtable;

/**
 * Holds the properties of a delivery component. Property names are
 * "NAME:Type" strings, such as "HOST:String".
 */
public interface PropertyHandler
{
    public void addProperty(String pName, Object pValue);

    public Object getProperty(String pName);

    public Hashtable getProperties();

    public String getStringProperty(String pName);

    public int getIntegerProperty(String pName);

    public int getIntegerProperty(String pName, int pDefault);

    public long getLongProperty(String pName);

    public long getLongProperty(String pName, long pDefault);

    public boolean getBooleanProperty(String pName);
}
