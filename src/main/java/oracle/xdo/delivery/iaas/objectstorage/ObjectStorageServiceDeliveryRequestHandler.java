/*
 * Uploads a delivery request's content stream as one object into an object storage bucket. It
 * first resolves the namespace, asking the service when the request has none and storing the
 * result back. It then builds the object name from the trimmed remote directory and file name, and
 * works out the content length. Content up to the threshold goes in one put; larger content is
 * split into parts through a create, upload and commit sequence. Failures set the request's status
 * and message before the exception is rethrown. testConnection reuses the namespace lookup as its
 * check.
 */
package oracle.xdo.delivery.iaas.objectstorage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Delivery request handler for OCI object storage service 
 */
public class ObjectStorageServiceDeliveryRequestHandler implements DeliveryRequestHandler {
    /**
     * Equals 5,368,709,120 bytes; serves both as the default threshold and as its upper cap.
     */
    private static final long MAX_MULTIPART_UPLOAD_THRESHOLD = 5L * 1024L * 1024L * 1024L; // 5GB

    public void submitRequest(DeliveryRequest pRequest) throws DeliveryException {
        ObjectStorageServiceDeliveryRequest request = null;
        try {
            request = (ObjectStorageServiceDeliveryRequest)pRequest;
            request.setStatus(15);

            DeliveryUtil.log(this, "submitRequest(): Called", 1, request.getProperties());

            String compartmentId = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_COMPARTMENT_ID);
            ObjectStorageServiceClient client = new ObjectStorageServiceClient(request);

            // If namespace name is not given, get it from the service
            String namespace = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_NAMESPACE_NAME);
            // An absent or empty namespace is fetched from the service, using the compartment ID
            // when one is set, and then saved as a request property.
            if ((namespace == null) || (namespace.isEmpty())) {
                namespace = client.getNamespace(compartmentId);

                // Save namespace name as request property
                request.addProperty(ObjectStorageServicePropertyDefinitions.OSS_NAMESPACE_NAME, namespace);
            }

            String bucket = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_BUCKET_NAME);
            String remoteDirectory = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_REMOTE_DIRECTORY);
            String remoteFileName = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_REMOTE_FILENAME);

            DeliveryUtil.log(this, "submitRequest(): Request properties : bucket="+bucket+", remoteDirectory="+remoteDirectory+", remoteFileName="+remoteFileName, 1, request.getProperties());

            // Remove the leading and trailing slashes ("/") of the remoteDirectory and remoteFileName properties, if any
            while ((remoteDirectory != null) && remoteDirectory.startsWith("/")) {
                remoteDirectory = remoteDirectory.substring(1);
            }
            // Together with the loop above, strips every leading and trailing slash while leaving
            // inner ones, so "//a/b/" becomes "a/b"; the file name loops below do the same,
            // turning "/out.pdf" into "out.pdf".
            while ((remoteDirectory != null) && remoteDirectory.endsWith("/")) {
                remoteDirectory = remoteDirectory.substring(0, remoteDirectory.length()-1);
            }
            while ((remoteFileName != null) && remoteFileName.startsWith("/")) {
                remoteFileName = remoteFileName.substring(1);
            }
            while ((remoteFileName != null) && remoteFileName.endsWith("/")) {
                remoteFileName = remoteFileName.substring(0, remoteFileName.length()-1);
            }

            DeliveryUtil.log(this, "submitRequest(): Updated properties : bucket="+bucket+", remoteDirectory="+remoteDirectory+", remoteFileName="+remoteFileName, 1, request.getProperties());

            // Put object
            String objectName = ((remoteDirectory != null && !remoteDirectory.isEmpty()) ? remoteDirectory + "/" : "") + remoteFileName;

            // Directory and file name are joined with one slash, so "a/b" and "out.pdf" give
            // "a/b/out.pdf"; a null or empty directory leaves only the file name.
            DeliveryUtil.log(this, "submitRequest(): Request properties : bucket="+bucket+", objectName="+objectName, 1, request.getProperties());

            InputStream is = (InputStream) request.getProperty("CONTENT:InputStream");
            long length = -1;
            if (request.getProperty("CONTENT_LENGTH:Long") != null) {
                length = request.getLongProperty("CONTENT_LENGTH:Long");
            }
            // A missing, zero or negative CONTENT_LENGTH falls back to the stream's available()
            // count.
            if (length <= 0) {
                length = is.available();
            }
            String contentType = request.getStringProperty("CONTENT_TYPE:String");
            String contentLanguage = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_CONTENT_LANGUAGE);
            String contentEncoding = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_CONTENT_ENCODING);
            String ssecKey = request.getStringProperty(ObjectStorageServicePropertyDefinitions.OSS_SSE_CUSTOMER_KEY);
            Hashtable metadata = (Hashtable) request.getProperty(ObjectStorageServicePropertyDefinitions.OSS_OBJECT_METADATA);

            // The customer key is masked as **** in the log, and a null metadata table logs as an
            // empty string.
            DeliveryUtil.log(this, "submitRequest(): Uploading object : available input="+is.available()+", length="+length+", contentType="+contentType+", contentLanguage="+contentLanguage+", contentEncoding="+contentEncoding+", sseCustomerKey="+((ssecKey != null) ? "****" : null)+", metadata="+((metadata != null) ? metadata.toString() : ""), 1, request.getProperties());

            // Use multi-part upload if content size exceeds some threshold
            long threshold = request.getLongProperty(ObjectStorageServicePropertyDefinitions.OSS_MULTIPART_UPLOAD_THRESHOLD, MAX_MULTIPART_UPLOAD_THRESHOLD);
            // A larger configured value is cut down to the cap, so neither a single put nor any
            // part exceeds 5 GiB.
            if (threshold > MAX_MULTIPART_UPLOAD_THRESHOLD) {
                threshold = MAX_MULTIPART_UPLOAD_THRESHOLD;
            }

            // Content exactly at the threshold still goes in one put; only strictly larger content
            // is split.
            if (length <= threshold) {
                client.putObject(namespace, bucket, objectName, is, length, contentType, contentLanguage, contentEncoding, ssecKey, metadata);
            } else {
                String uploadId = client.createMultipartUpload(namespace, bucket, objectName, contentType, contentLanguage, contentEncoding, ssecKey, metadata);

                // Upload the parts
                ArrayList<String> etags = new ArrayList<String>();
                long len = length;
                int i = 0;
                // Part numbers start at 1, each part reads its bytes from the same stream in turn,
                // and ETags are kept in upload order for the commit. With length 12 and threshold
                // 5, parts 1 and 2 carry 5 each and len ends at 2.
                for (; len >= threshold; len -= threshold) {
                    etags.add(client.uploadPart(namespace, bucket, objectName, ssecKey, uploadId, ++i, is, threshold));
                }

                // Sends the remainder as the last part, as with part 3 of size 2 in the example
                // above; this is skipped when length is an exact multiple, as with 10 and
                // threshold 5, which gives two full parts.
                if (len > 0) {
                    etags.add(client.uploadPart(namespace, bucket, objectName, ssecKey, uploadId, ++i, is, len));
                }
  
                // Commit the part list
                client.commitMultipartUpload(namespace, bucket, objectName, uploadId, etags.toArray(new String[0]));
            }

            // Reached only after the put, or the commit, returns without throwing.
            request.setStatus(0);
            DeliveryUtil.log(this, "submitRequest(): Upload completed", 1, request.getProperties());
        } catch (ObjectStorageServiceException ose) {
            DeliveryUtil.log(this, ose, 4, request.getProperties());

            // The service error code is parsed as an integer: 500 and above sets status 12, 400 to
            // 499 sets status 16, and lower codes leave the status unchanged. The message is set
            // and the exception rethrown in every case.
            if (Integer.parseInt(ose.getCode()) >= 500) {
                request.setStatus(12);
            } else if (Integer.parseInt(ose.getCode()) >= 400) {
                request.setStatus(16);
            }

            request.setStatusMessage(ose.getMessage());
            throw ose;
        } catch (DeliveryException de) {
            DeliveryUtil.log(this, de, 4, request.getProperties());
            // Any other DeliveryException gets status 19 and a message prefixed "Failed : Internal
            // error : ".
            request.setStatus(19);
            request.setStatusMessage("Failed : Internal error : " + de.getMessage());
            throw de;
        } catch (Throwable e) {
            // pRequest, since request is still null when the cast failed
            DeliveryUtil.log(this, e, 4, pRequest.getProperties());
            pRequest.setStatus(19);
            pRequest.setStatusMessage("Failed : Internal error : " + e.getMessage());
            // Wrapping keeps the method within its declared DeliveryException.
            throw new DeliveryException(e);
        }

        // Reached only on success, because every catch branch rethrows.
        DeliveryUtil.log(this, "submitRequest(): Exiting submitRequest()", 1, request.getProperties());
    }

    /**
     * Has no body; the status is set inside submitRequest instead.
     */
    public void updateRequestStatus(DeliveryRequest pRequest)
        throws DeliveryException {
    }

    /**
     * Checks connectivity through a namespace lookup with no compartment ID; any failure comes out
     * as an exception, so a normal return is always true. The namespace found is stored on the
     * request, which lets a later submitRequest on that same request skip its own lookup.
     */
    public boolean testConnection(DeliveryRequest pRequest) throws DeliveryException {
        ObjectStorageServiceDeliveryRequest request = (ObjectStorageServiceDeliveryRequest)pRequest;
        DeliveryUtil.log(this, "testConnection(): Called", 1, request.getProperties());

        // Call the namespace get API to verify the connection
        DeliveryUtil.log(this, "testConnection(): Try calling namespace get API to test connection", 1, request.getProperties());
        ObjectStorageServiceClient client = new ObjectStorageServiceClient(request);
        String namespace = client.getNamespace(null);

        // Save namespace name as request property
        request.addProperty(ObjectStorageServicePropertyDefinitions.OSS_NAMESPACE_NAME, namespace);
        DeliveryUtil.log(this, "testConnection(): Successfully called container listing API.  namespace=" + namespace, 1, request.getProperties());

        return true;
    }
}
