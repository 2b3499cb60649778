package oracle.xdo.delivery.iaas.objectstorage;

import oracle.xdo.delivery.http.HTTPResponse;
import oracle.xdo.delivery.iaas.IAASException;

public class ObjectStorageServiceException extends IAASException {
    public ObjectStorageServiceException() {
    }

    public ObjectStorageServiceException(String s) {
        super(s);
    }

    public ObjectStorageServiceException(Throwable e) {
        super(e);
    }

    /**
     * Built from a failed HTTP response. The request handler parses getCode() as an integer
     * status.
     */
    public ObjectStorageServiceException(HTTPResponse hres) {
        super(hres);
    }
}
