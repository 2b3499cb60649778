package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * One part of a multipart commit: its number and the etag its upload returned.
 */
public class CommitMultipartUploadPartDetails {
    public int partNum;
    public String etag;
}
