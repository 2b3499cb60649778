package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Gson target for one uploaded part of a multipart upload.
 */
public class MultipartUploadPartSummary {
    public String etag;
}
