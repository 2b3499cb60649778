/*
 * Carries identity-service failures as an IAASException, built empty, from a message, a cause, or
 * the failed HTTP response.
 */
package oracle.xdo.delivery.iaas.identity;

import oracle.xdo.delivery.http.HTTPResponse;
import oracle.xdo.delivery.iaas.IAASException;

public class IAMServiceException extends IAASException {
    public IAMServiceException() {
    }

    public IAMServiceException(String s) {
        super(s);
    }

    public IAMServiceException(Throwable e) {
        super(e);
    }

    public IAMServiceException(HTTPResponse hres) {
        super(hres);
    }
}
