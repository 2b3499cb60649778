package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Gson target for one bucket of a bucket listing; field names must match the JSON keys.
 */
public class BucketSummary {
    public String name;
}
