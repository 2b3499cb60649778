package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Gson target for one object of an object listing; field names must match the JSON keys.
 */
public class ObjectSummary {
    public String name;
}
