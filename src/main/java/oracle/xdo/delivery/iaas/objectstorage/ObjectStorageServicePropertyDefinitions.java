/*
 * Defines the property keys that object storage delivery requests are read and validated by. Each
 * key has the form NAME:Type, and the handler reads each value as the type its key names, for
 * example casting the metadata to a Hashtable and reading the threshold as a long. The URL and
 * timeout keys lack the OSS_ prefix.
 */
package oracle.xdo.delivery.iaas.objectstorage;

import oracle.xdo.delivery.CommonPropertyDefinitions;

/**
 * Interface for property definitions for OCI object storage service 
 */
public interface ObjectStorageServicePropertyDefinitions extends CommonPropertyDefinitions {
    public static final String OSS_URL = "URI:String";
    public static final String OSS_TENANCY_OCID = "OSS_TENENCY_OCID:String";
    public static final String OSS_USER_OCID = "OSS_USER_OCID:String";
    public static final String OSS_COMPARTMENT_ID = "OSS_COMPARTMENT_ID:String";
    public static final String OSS_PUBLICKEY_FINGERPRINT = "OSS_PUBLICKEY_FINGERPRINT:String";
    public static final String OSS_PRIVATEKEY_FILE = "OSS_PRIVATEKEY_FILE:String"; // required
    /**
     * The request's validateProperties swaps the file key for this one when no file is set and
     * data is, so either one meets the requirement.
     */
    public static final String OSS_PRIVATEKEY_DATA= "OSS_PRIVATEKEY_DATA:String";  // required (required param = either PRIVATEKEY_FILE or PRIVATEKEY_DATA)
    public static final String OSS_PRIVATEKEY_PASSPHRASE = "OSS_PRIVATEKEY_PASSPHRASE:String"; // optional
    public static final String OSS_NAMESPACE_NAME = "OSS_NAMESPACE_NAME:String";
    public static final String OSS_BUCKET_NAME = "OSS_BUCKET_NAME:String";
    public static final String OSS_REMOTE_DIRECTORY = "OSS_REMOTE_DIRECTORY:String"; // optional
    public static final String OSS_REMOTE_FILENAME = "OSS_REMOTE_FILENAME:String";
    public static final String OSS_TIMEOUT = "TIMEOUT:Integer";  // optional
    public static final String OSS_OBJECT_METADATA = "OSS_OBJECT_METADATA:Hashtable"; // optional
    public static final String OSS_CONTENT_LANGUAGE = "OSS_CONTENT_LANGUAGE:String"; // optional
    public static final String OSS_CONTENT_ENCODING = "OSS_CONTENT_ENCODING:String"; // optional
    public static final String OSS_SSE_CUSTOMER_KEY = "OSS_SSE_CUSTOMER_KEY:String"; // optional
    /**
     * The handler defaults this to 5 GiB and clamps larger values to that.
     */
    public static final String OSS_MULTIPART_UPLOAD_THRESHOLD = "OSS_MULTIPART_UPLOAD_THRESHOLD:Long"; // optional
}
