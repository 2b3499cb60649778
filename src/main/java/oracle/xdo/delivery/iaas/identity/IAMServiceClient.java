/*
 * Queries the identity service for compartments over signed HTTP GET requests, using the endpoint
 * and key settings passed to the IAASClient base. getCompartment fetches one compartment and
 * returns its name. listCompartments walks every page of a listing by following the opc-next-page
 * response header, collecting id/name pairs and optionally filtering by lifecycle state. Both
 * paths build the URL, log it, create the request, add the auth header and submit it through a new
 * HTTPClient, whose request is closed in a finally block. Any status other than 200 is logged and
 * thrown as an IAMServiceException built from the response.
 */
package oracle.xdo.delivery.iaas.identity;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;
import oracle.xdo.delivery.iaas.IAASClient;
import oracle.xdo.delivery.iaas.identity.datatypes.Compartment;

public class IAMServiceClient extends IAASClient {
    /**
     * Passes every setting straight to IAASClient without checking any of them here.
     */
    public IAMServiceClient(String url, String tenancyOCID, String userOCID, String pubKeyFingerprint,
            String privateKeyFilePath, String privateKeyPassphrase) {
        super(url, tenancyOCID, userOCID, pubKeyFingerprint, privateKeyFilePath, privateKeyPassphrase);
    }

    /**
     * Get compartment name for the specified compartment ID.
     */
    public String getCompartment(String compartmentId) throws oracle.xdo.delivery.DeliveryException {
        validateCommonParams();

        // An empty ID would leave the URL ending at the collection path, so null and "" are
        // rejected before any request is built.
        if ((compartmentId == null) || (compartmentId.isEmpty())) {
            throw new DeliveryException("Compartment ID is null or empty");
        }

        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());
        // No slash is inserted between the base URL and this segment, so the base must end in one
        // for the path to be well formed; the ID is appended as written.
        urlbuf.append("20160918/compartments/");
        urlbuf.append(compartmentId);

        String url = urlbuf.toString();
        String method = "GET";
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        HTTPRequest req = createHttpRequest(url, method);
 
        // Added once the URL and method are fixed on the request object.
        addAuthHeader(req);

        HTTPClient httpClient = new HTTPClient();

        String name = null;
        try {
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null) {
                throw new DeliveryException("Response is null");
            }

            // Only 200 counts as success; every other code, including other 2xx codes, is logged
            // and thrown.
            switch (res.getStatusCode()) {
            case 200:
                try {
                    if (res.getBody() != null) {
                        // Body bytes are decoded as UTF-8 and parsed by Gson into a Compartment,
                        // and only its name field is kept; if Gson yields null, the method returns
                        // null.
                        String bodyStr = new String(res.getBody(), "utf-8");
                        DeliveryUtil.log(this,
                                "Response status=" + res.getStatusCode() + ", message=" + res.getStatusMessage()
                                + ", body=" + bodyStr, 1, null);

                        Gson gson = new Gson();
                        Compartment compartment = gson.fromJson(bodyStr, Compartment.class);

                        if (compartment != null) {
                            name = compartment.name;
                        }
                    } else {
                        DeliveryUtil.log(this,
                                "Response status=" + res.getStatusCode() + ", message=" + res.getStatusMessage()
                                + ", body=null", 1, null);
                        // A 200 with no body returns null instead of throwing, so callers must
                        // treat null as "no name".
                        return null;
                    }
                } catch (UnsupportedEncodingException e) {
                    // The JVM must support UTF-8, so this branch is not expected to run; if it
                    // does, the error is logged and null is returned.
                    DeliveryUtil.log(this, e, 4, null);
                    return null;
                }
                break;
            default:
                DeliveryUtil.log(this,
                        "Request failed: status=" + res.getStatusCode() + ", reason=" + res.getStatusMessage(),
                        5, null);
                throw new IAMServiceException(res);
            }
        } finally {
            // Runs on the normal return, on the null-body return and on each throw, so the request
            // is closed on every exit from the try.
            httpClient.closeRequest();
        }

        return name;
    }

    /**
     * Get sub-compartments of a parent compartment.
     */
    public String[][] listCompartments(String compartmentId, Boolean active) throws oracle.xdo.delivery.DeliveryException {
        // With a null limit, no limit parameter is sent and page size is left to the service.
        return listCompartments(compartmentId, null, active);
    }

    /**
     * Repeats the list call until a response has no opc-next-page header, and feeds each token
     * back as the page parameter. With active true, only compartments whose lifecycleState is
     * ACTIVE are kept; with false, only those that are not; with null, all of them. For example,
     * pages [A ACTIVE, B DELETED] then [C ACTIVE] with active true give {{A.id, A.name}, {C.id,
     * C.name}}. If nothing matches, it returns a zero-length array.
     */
    protected String[][] listCompartments(String compartmentId, Integer limit, Boolean active) 
        throws oracle.xdo.delivery.DeliveryException {
        ArrayList<String[]> list = new ArrayList<>();
        String page = null;

        while (true) {
            HTTPResponse res = doListCompartments(compartmentId, limit, page, null, null);
            switch (res.getStatusCode()) {
            case 200:
                try {
                    if (res.getBody() != null) {
                        String bodyStr = new String(res.getBody(), "utf-8");
                        DeliveryUtil.log(this, "Response status=" + res.getStatusCode() + ", message=" + res.getStatusMessage() + ", body=" + bodyStr, 1, null);
                        Gson gson = new Gson();
                        // Each listing page is a JSON array, unlike the single object parsed by
                        // getCompartment.
                        Compartment[] compartments = gson.fromJson(bodyStr, Compartment[].class);
                        if (compartments != null) {
                            for (Compartment elem: compartments) {
                                if ((active != null) && (((active && !"ACTIVE".equals(elem.lifecycleState)) || ((!active && "ACTIVE".equals(elem.lifecycleState)))))) {
                                    continue;
                                }
                                list.add(new String[] {elem.id, elem.name});
                            }
                        }
                    } else {
                        DeliveryUtil.log(this, "Response status=" +
                                         res.getStatusCode() + ", message=" +
                                         res.getStatusMessage() + ", body=null",
                                         1, null);
                    }

                    // The token is read even when the body is null, so an empty page can still
                    // lead to the next one; a missing header ends the loop below.
                    page = res.getHeaderProperty("opc-next-page");
                } catch (UnsupportedEncodingException e) {
                    DeliveryUtil.log(this, e, 4, null);
                }
                break;
            default:
                DeliveryUtil.log(this, "Request failed: status=" + 
                                 res.getStatusCode() + ", reason=" + 
                                 res.getStatusMessage(),
                                 5, null);
                throw new IAMServiceException(res);
            }

            if (page == null) {
                break;
            }
        }

        return list.toArray(new String[0][0]);
    }

    /**
     * Send request to the service and return a HTTPResponse.
     *
     * compartmentId: The ID of the compartment.
     * limit: The maximum number of items to return (1 to 1000). Optional.
     * page: The page at which to start retrieving results. 
     * accessLevel: Valid values are ANY and ACCESSIBLE. Optional.
     * compartmentIdInSubtree: Set to true to also return the resources of all sub-compartments. Optional.
     */
    private HTTPResponse doListCompartments(String compartmentId, Integer limit, String page, String accessLevel, Boolean compartmentIdInSubtree) 
        throws oracle.xdo.delivery.DeliveryException {
        // Validate common parameters
        validateCommonParams();

        // Every check runs before the URL is built: limit must be 1 to 1000, a page token 1 to
        // 1024 characters long, and accessLevel exactly ANY or ACCESSIBLE. A null value skips both
        // its check and its query parameter.
        if ((compartmentId == null) || (compartmentId.isEmpty())) {
            throw new DeliveryException("Compartment ID is null or empty");
        }

        if ((limit != null) && ((limit < 1) || (limit > 1000))) {
            throw new DeliveryException("Limit must be in the range from 1 to 1000");
        }

        if ((page != null) && ((page.length() < 1) || (page.length() > 1024))) {
            throw new DeliveryException("Page value length must be in the range from 1 to 1024");
        }

        if ((accessLevel != null) && (!"ANY".equals(accessLevel)) && (!"ACCESSIBLE".equals(accessLevel))) {
            throw new DeliveryException("Access level must be ANY or ACCESSIBLE");
        }

        // Set the URL string
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());
        urlbuf.append("20160918/compartments/");
        // With limit 50 and page token T, the query becomes ?compartmentId=ID&limit=50&page=
        // followed by T URL-encoded as UTF-8; the other values are appended as written.
        urlbuf.append("?compartmentId=").append(compartmentId);
        if (limit != null) {
            urlbuf.append("&limit=");
            urlbuf.append(limit.toString());
        }
        if (page != null) {
            urlbuf.append("&page=");
            urlbuf.append(urlEncode(page.toString(), "UTF-8"));
        }
        if (accessLevel != null) {
            urlbuf.append("&accessLevel=");
            urlbuf.append(accessLevel);
        }
        // Sent only when true; false and null both leave it out. The one call in this class passes
        // null for this flag and for accessLevel.
        if ((compartmentIdInSubtree != null) && compartmentIdInSubtree) {
            urlbuf.append("&compartmentIdInSubtree=true");
        }

        String url = urlbuf.toString();
        String method = "GET";
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        HTTPRequest req = createHttpRequest(url, method);
 
        // Add the request headers
        addAuthHeader(req);

        // Submit the request
        HTTPClient httpClient = new HTTPClient();

        HTTPResponse res;
        try {
            // closeRequest runs in the finally block before the response is returned; the caller
            // then reads status, body and headers from the returned object.
            res = httpClient.submitRequest(req);
            if (res == null) {
                throw new DeliveryException("Response is null");
            }
        } finally {
            httpClient.closeRequest();
        }

        return res;
    }
}
