package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Body of a multipart commit: {"partsToCommit":[{"partNum":1,"etag":"..."}]}.
 */
public class CommitMultipartUploadDetails {
    public CommitMultipartUploadPartDetails[] partsToCommit;
}
