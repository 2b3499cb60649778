package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Gson target for one page of an object listing: the objects, the prefixes that the delimiter
 * folds deeper names into, and the first name of the next page (null on the last page).
 */
public class ListObjects {
    public ObjectSummary[] objects;
    public String[] prefixes;
    public String nextStartWith;
}
