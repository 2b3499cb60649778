package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * The hash table of the common classes.
 */
public class HashTable extends Hashtable
{
}
