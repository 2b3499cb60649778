package oracle.xdo.delivery.iaas.objectstorage.datatypes;

/**
 * Gson target for a multipart upload; timeCreated is kept as the text sent, e.g.
 * "2024-01-31T12:00:00.000Z".
 */
public class MultipartUpload {
    public String uploadId;
    public String object;
    public String timeCreated;
}
