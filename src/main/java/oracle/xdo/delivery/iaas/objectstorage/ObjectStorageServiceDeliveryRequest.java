package oracle.xdo.delivery.iaas.objectstorage;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.xdo.delivery.AbstractDeliveryRequest;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.InvalidPropertyValueException;
import oracle.xdo.delivery.MissingRequiredPropertyException;
import oracle.xdo.delivery.UndefinedPropertyException;

public class ObjectStorageServiceDeliveryRequest extends AbstractDeliveryRequest
    implements ObjectStorageServicePropertyDefinitions {
    /**
     * Connection, bucket and object name are required. validateProperties below may swap the key
     * file for key data.
     */
    private static final String[] MANDATORY_PROPS =
    {
        OSS_URL,
        OSS_TENANCY_OCID,
        OSS_USER_OCID,
        OSS_PUBLICKEY_FINGERPRINT,
        OSS_PRIVATEKEY_FILE,
        OSS_BUCKET_NAME,
        OSS_REMOTE_FILENAME
    };

    private static final String[] OPTIONAL_PROPS =
    {
        OSS_NAMESPACE_NAME,
        OSS_COMPARTMENT_ID,
        OSS_PRIVATEKEY_PASSPHRASE,
        OSS_REMOTE_DIRECTORY,
        OSS_TIMEOUT,
        OSS_SSE_CUSTOMER_KEY,
        OSS_OBJECT_METADATA,
        OSS_MULTIPART_UPLOAD_THRESHOLD
    };

    public ObjectStorageServiceDeliveryRequest() {
        super();
        // Defaults added at construction so they exist even when the caller never sets them.
        addProperty("ASYNC_CHECK_INTERVAL:Integer", 0);
        addProperty("ENCTYPE:String", "ssl");
    }

    public String[] getMandatoryProperties() {
        return MANDATORY_PROPS;
    }

    public String[] getOptionalProperties() {
        return OPTIONAL_PROPS;
    }
    
    /**
     * Test if the system can connect to the OCI object storage service with the current 
     * properties.  If the test if successful, this will return a true value.  Otherwise 
     * it will throw a DeliveryException indicating the cause of the failure.
     */
    public boolean testConnection() throws DeliveryException {
        DeliveryUtil.log(this, "testConnection(): Called", 1, getProperties());

        setDefaultServerProperties();

        // Validate the mandatory parameters required for connecting to the service
        String[] params = { OSS_URL, 
                            OSS_TENANCY_OCID,
                            OSS_USER_OCID,
                            OSS_PUBLICKEY_FINGERPRINT,
                            OSS_PRIVATEKEY_FILE };

        // Only connection settings are checked; bucket and remote file name are not needed to
        // reach the service.
        validateProperties(params);

        // Test if we can connect to the object storage service with the specified properties
        ObjectStorageServiceDeliveryRequestHandler handler =
            (ObjectStorageServiceDeliveryRequestHandler)this.mHandler;
        // Assumes the attached handler is the object storage handler; any other handler fails the
        // cast.
        return handler.testConnection(this);
    }

    /**
     * Override the default to support scenario where either a key file or
     * key data is passed.  Only one of these is needed
     */
    protected void validateProperties(String[] props) throws MissingRequiredPropertyException, InvalidPropertyValueException, UndefinedPropertyException {
        // Copied because Arrays.asList is fixed-size and shares the caller's array, so remove/add
        // on it would throw.
        ArrayList<String> propList = new ArrayList<String>(Arrays.asList(props));
        // Key data replaces the key file only when the file is unset and data is set. With both
        // set, the file stays required; with neither, the missing-property error names the file.
        if ((mProps.get(OSS_PRIVATEKEY_FILE) == null) && (mProps.get(OSS_PRIVATEKEY_DATA) != null)) {
            propList.remove(OSS_PRIVATEKEY_FILE);
            propList.add(OSS_PRIVATEKEY_DATA);
        }
        super.validateProperties(propList.toArray(new String[0]));
    }
}
