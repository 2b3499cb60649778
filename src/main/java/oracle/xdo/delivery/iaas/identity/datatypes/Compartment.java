/*
 * Plain fields that Gson fills by name from compartment JSON; unknown keys are ignored and missing
 * ones keep defaults.
 */
package oracle.xdo.delivery.iaas.identity.datatypes;

import java.util.Map;

public class Compartment {
    public String  id;
    public String  compartmentId;
    public String  name;
    public String  description;
    public String  timeCreated;
    public String  lifecycleState;
    public boolean isAccessible;
    public Map<String, String> freeformTags;
    public Map<String, Map<String,String>> definedTags;
}
