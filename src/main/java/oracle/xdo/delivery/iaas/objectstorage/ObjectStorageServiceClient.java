/*
 * Wraps a REST object storage service: each public operation checks its arguments, builds a URL
 * from getURL() plus the path segments n/{namespace}/b/{bucket}/o or /u, signs the request with
 * the inherited addAuthHeader, and sends it through a fresh HTTPClient that is closed in a finally
 * block. A status outside each operation's accepted set is logged and turned into an
 * ObjectStorageServiceException. Listings loop over private doList helpers, following either the
 * opc-next-page response header or the nextStartWith field until it is null, and merge every page
 * into one array. Multipart uploads need a set order of calls: createMultipartUpload returns an
 * upload ID, uploadPart returns one etag per numbered part, and commitMultipartUpload or
 * abortMultipartUpload ends the upload. Connection and key settings come either from the
 * constructor arguments or from DeliveryRequest properties, and they live in fields inherited from
 * IAASClient.
 */
package oracle.xdo.delivery.iaas.objectstorage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.io.BoundInputStream;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPResponse;
import oracle.xdo.delivery.iaas.IAASClient;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.BucketSummary;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.CommitMultipartUploadDetails;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.CommitMultipartUploadPartDetails;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.ListObjects;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.MultipartUpload;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.MultipartUploadPartSummary;
import oracle.xdo.delivery.iaas.objectstorage.datatypes.ObjectSummary;

/**
 * Holds no state of its own: every setting it reads (URL, tenancy, user, fingerprint, key path or
 * key data, passphrase, timeout) lives in IAASClient fields, and each call builds a new
 * HTTPRequest and HTTPClient.
 */
public class ObjectStorageServiceClient extends IAASClient 
{
	/**
	 * Hands the explicit endpoint and key settings straight to the IAASClient constructor, which
	 * stores them for later signing and URL building.
	 */
	public ObjectStorageServiceClient(
        String url, String tenancyOCID, String userOCID,
        String pubKeyFingerprint, String privateKeyFilePath, 
        String privateKeyPassphrase)
	{
		super(url, tenancyOCID, userOCID, pubKeyFingerprint, privateKeyFilePath, privateKeyPassphrase);
	}
    
    /**
     * Implicitly runs the no-argument superclass constructor and then fills the inherited fields
     * from the request's properties, so a setting missing from the request keeps whatever value
     * the superclass gives it.
     */
    public ObjectStorageServiceClient(DeliveryRequest request)
    {
        setProperties(request);
    }
    
    /**
     * Copies each setting only when its property key is present, so an absent key never overwrites
     * a value that is already set. The keys must match the strings here exactly, including the
     * ":String" and ":Integer" type suffixes.
     */
    protected void setProperties(DeliveryRequest request)
    {
        if (request.getProperty("URI:String") != null)
            mURL = request.getStringProperty("URI:String");
        
        if (request.getProperty("OSS_TENENCY_OCID:String") != null)
            mTenancyOCID = request.getStringProperty("OSS_TENENCY_OCID:String");
            
        if (request.getProperty("OSS_USER_OCID:String") != null)
            mUserOCID = request.getStringProperty("OSS_USER_OCID:String");
            
        if (request.getProperty("OSS_PUBLICKEY_FINGERPRINT:String") != null)
            mPublicKeyFingerprint = request.getStringProperty("OSS_PUBLICKEY_FINGERPRINT:String");
            
        if (request.getProperty("OSS_PRIVATEKEY_FILE:String") != null)
            mPrivateKeyFilePath = request.getStringProperty("OSS_PRIVATEKEY_FILE:String");
            
        // Key material passed inline as text. It is stored in the same field that setPrivateKey
        // fills, as an alternative to the file path.
        if (request.getProperty("OSS_PRIVATEKEY_DATA:String") != null)
            mPrivateKeyStr = request.getStringProperty("OSS_PRIVATEKEY_DATA:String");

        if (request.getProperty("OSS_PRIVATEKEY_PASSPHRASE:String") != null)
            mPrivateKeyPassphrase = request.getStringProperty("OSS_PRIVATEKEY_PASSPHRASE:String");

        // Read with getIntegerProperty, so this key must carry an Integer rather than a String.
        if (request.getProperty("TIMEOUT:Integer") != null)
            mTimeout = request.getIntegerProperty("TIMEOUT:Integer");
    }

    /**
     * Stores the key text as given in mPrivateKeyStr. No file is read and no parsing is done here.
     */
    @Override
    protected void setPrivateKey(String privateKeyData)
    {
        mPrivateKeyStr = privateKeyData;
    }
    
    /**
     * Fetches the namespace name with a GET on "n/" and returns it, or null when a 200 reply has
     * no body or cannot be decoded. A non-empty compartmentId is added as a query parameter and
     * appended as is, without the urlEncode step that path segments get.
     */
    public String getNamespace(String compartmentId) throws DeliveryException
    {
        validateCommonParams();
        
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());
        // "n/" is appended directly after getURL() with no separator added here, so the base URL
        // decides whether the path joins correctly.
        urlbuf.append("n/");
        
        if (compartmentId != null && !compartmentId.isEmpty())
            urlbuf.append("?").append("compartmentId=").append(compartmentId);
        
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);
        
        HTTPRequest req = createHttpRequest(url, method);
        addAuthHeader(req);
        
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Sends the signed GET. A null reply is treated as a failure and turned into a
            // DeliveryException.
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            // body
                            if (res.getBody() != null)
                            {
                                // The body bytes are read as UTF-8 before JSON parsing.
                                String bodyStr = new String(res.getBody(), "utf-8");
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);

                                Gson gson = new Gson();
                                // The body is a JSON string literal, so Gson strips the quotes and
                                // unescapes it; for example a body of "\"abc\"" yields abc.
                                return gson.fromJson(bodyStr, String.class);
                            }
                            else
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            // The decoding failure is only logged. Control then falls through to
                            // the break and the method returns null instead of throwing.
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        // Any status other than 200 becomes an ObjectStorageServiceException built
                        // from the response, so the caller can inspect the failing status.
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            // Runs on both the return and the throw paths, so the connection is released even when
            // parsing or status handling fails.
            httpClient.closeRequest();
        }
        
        // Reached only after a 200 reply with no body or one that could not be decoded.
        return null;
    }
    
    public String[] listBuckets(String namespace, String compartmentId) throws DeliveryException
    {
        // Passes a null limit, so no limit parameter is sent and the service chooses the page
        // size.
        return listBuckets(namespace, compartmentId, null);
    }
    
    /**
     * Collects bucket names across every page: starting with no page token, it calls
     * doListBuckets, adds the name of each BucketSummary in the body, and repeats with the
     * opc-next-page header value until that header is absent. Returns an empty array when no
     * bucket is listed.
     */
    protected String[] listBuckets(String namespace, String compartmentId, Integer limit) throws DeliveryException
    {
        ArrayList<String> list = new ArrayList<String>();
        
        String page = null;
        for (;;)
        {
            // Query list of buckets
            HTTPResponse res = doListBuckets(namespace, compartmentId, limit, page);
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            // body
                            if (res.getBody() != null)
                            {
                                String bodyStr = new String(res.getBody(), "utf-8");
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);
                                
                                Gson gson = new Gson();
                                // Only the name field of each summary is kept. A body that parses
                                // to null adds nothing but still lets paging continue.
                                BucketSummary[] summary = gson.fromJson(bodyStr, BucketSummary[].class);
                                
                                if (summary != null)
                                {
                                    for (BucketSummary elem : summary)
                                        list.add(elem.name);
                                }
                            }
                            else
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                            
                            // next page
                            page = res.getHeaderProperty("opc-next-page");
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        // A failure on any page aborts the whole listing, and names gathered from
                        // earlier pages are discarded.
                        throw new ObjectStorageServiceException(res);
                    }
            }
            
            if (page == null)
                break;
        }
        
        // The list keeps page order, then the order of items within each page.
        return list.toArray(new String[0]);
    }

    /**
     * Sends one page request for the bucket listing and returns the response without checking its
     * status. The compartment ID is required, the limit must be 1 to 1000, and the page token must
     * be 1 to 1024 characters; each breach throws before any network call.
     */
    private HTTPResponse doListBuckets(String namespace, String compartmentId, Integer limit, String page) throws DeliveryException
    {
        validateCommonParams();
        
        // Compartment ID is required.
        if (compartmentId == null || compartmentId.isEmpty())
            throw new DeliveryException("Compartment ID is null or empty");
            
        // Check limit
        if (limit != null)
        {
            // The Integer is unboxed for this range check. A limit of 0 or 1001 is rejected, while
            // null skips the check entirely.
            if (limit < 1 || limit > 1000)
                throw new DeliveryException("Limit must be in the range from 1 to 1000");
        }
        
        // Page value length must be in [1, 1024]
        if (page != null)
        {
            if (page.length() < 1 || page.length() > 1024)
                throw new DeliveryException("Page value length must be in the range from 1 to 1024");
        }
        
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        // Only the namespace is passed through urlEncode; it is not checked for null or empty
        // here, unlike in the other helpers.
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
 
        // Append query conditions: compartmentId, limit and page
        urlbuf.append("?").append("compartmentId=").append(compartmentId);
        
        if (limit != null)
            urlbuf.append("&").append("limit=").append(limit.toString());
        
        if (page != null)
            urlbuf.append("&").append("page=").append(urlEncode(page.toString(), "UTF-8"));
        
        // url
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        addAuthHeader(req);
        
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            // closeRequest in the finally block runs before the caller reads status, headers and
            // body from this response.
            return res;
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    public String[] listObjects(String namespace, String bucketName, String prefix) throws DeliveryException
    {
        // Lists object names directly under the prefix, with no limit parameter sent.
        return listObjects(namespace, bucketName, prefix, null);
    }
    
    /**
     * Pages through the object listing using the nextStartWith value as the next start parameter
     * and gathers each object's name. The "/" delimiter asks the service to group deeper names
     * into prefixes; listPrefixes reads those prefixes from the same kind of query.
     */
    protected String[] listObjects(String namespace, String bucketName, String prefix, Integer limit) throws DeliveryException
    {
        ArrayList<String> list = new ArrayList<String>();
        
        String start = null;
        do
        {
            // List objects
            ListObjects objList = doListObjects(namespace, bucketName, prefix, start, null, limit, "/");

            // Cleared before each response is read, so a null result or a missing objects array
            // stops the do-while loop instead of repeating the same start value.
            start = null;
            if (objList != null && objList.objects != null)
            {
                for (ObjectSummary elem : objList.objects)
                {
                    list.add(elem.name);
                }
                
                // Set only inside this block, so paging ends as soon as a page has no objects
                // array, even if that page lists prefixes.
                start = objList.nextStartWith;
            }
        }
        while (start != null);
        
        return list.toArray(new String[0]);
    }

    public String[] listPrefixes(String namespace, String bucketName, String prefix) throws DeliveryException
    {
        return listPrefixes(namespace, bucketName, prefix, null);
    }

    /**
     * Runs the same paged query as listObjects but collects the prefixes array. Unlike
     * listObjects, it still follows nextStartWith when a page has prefixes but no objects.
     */
    protected String[] listPrefixes(String namespace, String bucketName, String prefix, Integer limit) throws DeliveryException
    {
        ArrayList<String> list = new ArrayList<String>();
        
        String start = null;
        do
        {
            // List objects
            ListObjects objList = doListObjects(namespace, bucketName, prefix, start, null, limit, "/");

            start = null;
            // A page with a null prefixes array adds nothing but can still supply nextStartWith.
            if (objList != null)
            {
                if (objList.prefixes != null)
                {
                    for (String elem : objList.prefixes)
                    {
                        list.add(elem);
                    }
                }
                
                start = objList.nextStartWith;
            }
        }
        while (start != null);
        
        return list.toArray(new String[0]);
    }
    
    /**
     * Runs one GET on the bucket's /o listing and returns the parsed ListObjects, or null when a
     * 200 reply has no usable body. Every query parameter is optional: null or empty strings and a
     * null limit are left out, and the rest are joined with "&".
     */
    private ListObjects doListObjects(String namespace, String bucketName, String prefix, String start, String end, Integer limit, String delimiter) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
            
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/o");
 
        // Append query conditions
        StringBuffer parambuf = new StringBuffer();
        
        // For example, prefix "reports/", no start or end, limit 100 and delimiter "/" give
        // "?prefix=…&limit=100&delimiter=…", with the prefix and delimiter passed through
        // urlEncode.
        if (prefix != null && !prefix.isEmpty())
            parambuf.append("prefix=").append(urlEncode(prefix, "UTF-8"));
        
        if (start != null && !start.isEmpty())
        {
            if (parambuf.length() > 0)
                parambuf.append("&");
                
            parambuf.append("start=").append(urlEncode(start, "UTF-8"));
        }
        
        if (end != null && !end.isEmpty())
        {
            if (parambuf.length() > 0)
                parambuf.append("&");
                
            parambuf.append("end=").append(urlEncode(end, "UTF-8"));
        }
        
        if (limit != null)
        {
            if (parambuf.length() > 0)
                parambuf.append("&");
                
            parambuf.append("limit=").append(limit.toString());
        }
        
        if (delimiter != null && !delimiter.isEmpty())
        {
            if (parambuf.length() > 0)
                parambuf.append("&");
                
            parambuf.append("delimiter=").append(urlEncode(delimiter, "UTF-8"));
        }
        
        // The "?" is added only when at least one parameter was written, so a bare listing URL
        // ends in "/o".
        if (parambuf.length() > 0)
        {
            urlbuf.append("?").append(parambuf.toString());
        }
        
        // url
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        addAuthHeader(req);
        
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            // body
                            if (res.getBody() != null)
                            {
                                String bodyStr = new String(res.getBody(), "utf-8");
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);

                                Gson gson = new Gson();
                                // Gson fills ListObjects from the JSON, including objects,
                                // prefixes and nextStartWith, which the paging loops above rely
                                // on.
                                return gson.fromJson(bodyStr, ListObjects.class);
                            }
                            else
                                DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
        
        // The callers read a null result as an empty final page.
        return null;
    }
    
    public void putObject(String namespace, String bucketName, String objectName, InputStream in, long length, String contentType, String contentLanguage, String contentEncoding, Hashtable metadata) throws DeliveryException
    {
        // The same upload with no customer-provided encryption key, so no SSE-C headers are sent.
        putObject(namespace, bucketName, objectName, in, length, contentType, contentLanguage, contentEncoding, null, metadata);
    }
    
    /**
     * Uploads the whole object in one PUT to n/{ns}/b/{bucket}/o/{object}. Namespace, bucket,
     * object name, a positive length and a stream are required. The stream is wrapped with the
     * declared length and that length is also sent as Content-Length, so the caller's length must
     * match the bytes meant to be stored. Only a 200 reply counts as success.
     */
    public void putObject(String namespace, String bucketName, String objectName, InputStream in, long length, String contentType, String contentLanguage, String contentEncoding, String ssecKey, Hashtable metadata) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Length is required.
        if (length <= 0)
            throw new DeliveryException("Length over 0 must be specified");

        // Input stream is required.
        if (in == null)
            throw new DeliveryException("Input stream is null");

        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/o/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        
        // url
        String url = urlbuf.toString();
        String method = "PUT";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set up body
        in = new BoundInputStream(in, length);
        
        // Set content type
        if (contentType != null && !contentType.isEmpty())
            req.setContentType(contentType);
            
        // Content-Language and Content-Encoding are sent only when non-empty; a null or empty
        // value leaves the header out.
        if (contentLanguage != null && !contentLanguage.isEmpty())
            req.addRequestProperty("Content-Language", contentLanguage);
        
        if (contentEncoding != null && !contentEncoding.isEmpty())
            req.addRequestProperty("Content-Encoding", contentEncoding);
  
        // Add meta properties
        if (metadata != null)
        {
            // Each metadata entry becomes an "opc-meta-" header. Keys that encodeMetadataKey
            // rejects are skipped silently; for example, key "Report Name" with value "Q1" becomes
            // the header opc-meta-Report_Name: Q1.
            Iterator iter = metadata.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next().toString();
                // The key and value are turned into strings with toString, so any object type can
                // be stored as metadata.
                String value = metadata.get(key).toString();
                
                String encodedKey = encodeMetadataKey(key);
                
                // Skip not valid metadata key
                if (encodedKey != null)
                    req.addRequestProperty("opc-meta-" + encodedKey, encodeMetadataValue(value));
            }
        }
        
        // SSE-C
        addSSECProperties(req, ssecKey);
        
        // Set up body
        req.setBody(in);
        // Uses the caller's length, not a count of the bytes actually read from the stream.
        req.setContentLength(length);
        
        // Set up Authorization header
        addAuthHeader(req);

        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            // Only 200 is accepted for a PUT. Any other status, including other 2xx codes, throws.
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            // The caller's input stream is passed on as the body; this method does not close it
            // itself.
            httpClient.closeRequest();
        }
    }

    public void getObject(String namespace, String bucketName, String objectName, OutputStream out) throws DeliveryException
    {
        // A whole-object download with no range and no encryption key.
        getObject(namespace, bucketName, objectName, null, null, null, out);
    }
    
    public void getObject(String namespace, String bucketName, String objectName, String ssecKey, OutputStream out) throws DeliveryException
    {
        // A whole-object download of an object stored with a customer-provided key, which must be
        // the same base64 key used at upload.
        getObject(namespace, bucketName, objectName, null, null, ssecKey, out);
    }
    
    public void getObject(String namespace, String bucketName, String objectName, Long start, Long end, OutputStream out) throws DeliveryException
    {
        // A byte-range download without SSE-C; either bound may be null.
        getObject(namespace, bucketName, objectName, start, end, null, out);
    }
    
    /**
     * Streams the object, or a byte range of it, into out through submitRequest(req, out). It
     * accepts 200, 206 and 304 and throws on anything else. The output stream is written to but
     * not closed here.
     */
    public void getObject(String namespace, String bucketName, String objectName, Long start, Long end, String ssecKey, OutputStream out) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Output stream is required.
        if (out == null)
            throw new DeliveryException("Output stream is null");

        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/o/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        
        // url
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        addAuthHeader(req);

        // The Range header is sent only when at least one bound is given: start 0 and end 99 give
        // bytes=0-99, start 100 alone gives bytes=100-, and end 500 alone gives bytes=-500.
        if (start != null || end != null)
        {
            StringBuffer rangeBuf = new StringBuffer();
            
            if (start != null)
            {
                rangeBuf.append(start).append("-");
            }
            
            if (end != null)
            {
                // With no start, a leading "-" is written first, so the end value acts as a suffix
                // length rather than an end offset.
                if (rangeBuf.length() == 0)
                    rangeBuf.append("-");
                
                rangeBuf.append(end.longValue());
            }
            
            req.addRequestProperty("range", "bytes="+rangeBuf.toString());
        }
        
        // SSE-C
        addSSECProperties(req, ssecKey);
        
        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req, out);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                // 206 is the reply to a range request, so it has to be accepted along with a plain
                // 200.
                case 206:
                case 304:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    /**
     * Starts a multipart upload without SSE-C and returns the upload ID.
     */
    public String createMultipartUpload(String namespace, String bucketName, String objectName, String contentType, String contentLanguage, String contentEncoding, Hashtable metadata) throws DeliveryException
    {
        return createMultipartUpload(namespace, bucketName, objectName, contentType, contentLanguage, contentEncoding, null, metadata);
    }
    
    /**
     * Starts a multipart upload with a POST to n/{ns}/b/{bucket}/u and a JSON body. It returns the
     * uploadId parsed from a 200 reply, which uploadPart, commitMultipartUpload and
     * abortMultipartUpload all need. It returns null only if the reply cannot be decoded, and
     * throws on any other status.
     */
    public String createMultipartUpload(String namespace, String bucketName, String objectName, String contentType, String contentLanguage, String contentEncoding, String ssecKey, Hashtable metadata) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u");
        
        // url
        String url = urlbuf.toString();
        String method = "POST";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set content type
        req.setContentType("application/json");

        // Set up body
        HashMap<String, Object> bodyMap = new HashMap<String, Object>();
        // "object" is always present. The content fields are added only when non-empty, so a
        // minimal body is {"object":"a.pdf"}.
        bodyMap.put("object", objectName);
        
        if (contentType != null && !contentType.isEmpty())
            bodyMap.put("contentType", contentType);
            
        if (contentLanguage != null && !contentLanguage.isEmpty())
            bodyMap.put("contentLanguage", contentLanguage);

        if (contentEncoding != null && !contentEncoding.isEmpty())
            bodyMap.put("contentEncoding", contentEncoding);
        
        // Add meta properties
        if (metadata != null)
        {
            // Unlike putObject, metadata is sent inside the JSON body, but each key still carries
            // the "opc-meta-" prefix and the same key and value encoding.
            HashMap<String,String> metadataMap = new HashMap<String,String>();
            
            Iterator iter = metadata.keySet().iterator();
            while (iter.hasNext())
            {
                String key = iter.next().toString();
                String value = metadata.get(key).toString();
                
                String encodedKey = encodeMetadataKey(key);
                
                // Skip not valid metadata key
                if (encodedKey != null)
                    metadataMap.put("opc-meta-" + encodedKey, encodeMetadataValue(value));
            }
            
            // The metadata entry is left out entirely when every key was rejected, instead of
            // sending an empty object.
            if (metadataMap.size() > 0)
            {
                bodyMap.put("metadata", metadataMap);
            }
        }

        // SSE-C
        addSSECProperties(req, ssecKey);

        // Serialize Map object
        Gson gson = new Gson();
        // A raw HashMap type token; Gson serialises the nested metadataMap as a JSON object within
        // the body.
        Type gsonType = new TypeToken<HashMap>(){}.getType();
        String gsonString = gson.toJson(bodyMap, gsonType);

        DeliveryUtil.log(this, "Request body: " + gsonString, 1, null);
        
        byte[] body = null;
        try
        {
            // The JSON text is encoded as UTF-8 once, and this single byte array serves as both
            // the request body and the input to addAuthHeader.
            body = gsonString.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException mee)
        {
            DeliveryUtil.log(this, mee, 4, null);
        }
        req.setBody(new ByteArrayInputStream(body));
        
        // Set up Authorization header
        addAuthHeader(req, body);

        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            // body
                            String bodyStr = new String(res.getBody(), "utf-8");
                            DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);

                            // Deserialize JSON string in body
                            MultipartUpload mpu = gson.fromJson(bodyStr, MultipartUpload.class); 
                            // Only the uploadId is returned; the other MultipartUpload fields in
                            // the reply are dropped.
                            return mpu.uploadId;
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
        
        // Reached only when decoding the 200 body fails.
        return null;
    }

    public String uploadPart(
        String namespace, 
        String bucketName, 
        String objectName, 
        String uploadId,
        int    uploadPartNum, 
        InputStream in,
        long length
    ) throws DeliveryException
    {
        // Uploads one part with no SSE-C key.
        return uploadPart(namespace, bucketName, objectName, null, uploadId, uploadPartNum, in, length);
    }
        
    /**
     * PUTs one part of a multipart upload and returns the etag header of the 200 reply, which may
     * be null if the header is absent. Part numbers must be 1 to 10000, and the length must be
     * positive and is sent as Content-Length. Callers must keep each returned etag in part-number
     * order for commitMultipartUpload.
     */
    public String uploadPart(
        String namespace, 
        String bucketName, 
        String objectName, 
        String ssecKey,
        String uploadId,
        int    uploadPartNum, 
        InputStream in,
        long length
    ) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Upload ID is required.
        if (uploadId == null || uploadId.isEmpty())
            throw new DeliveryException("Upload ID is null or empty");
            
        // Upload part number 1 - 10000
        if (uploadPartNum < 1 || uploadPartNum > 10000)
            throw new DeliveryException("Upload part number must be in the range from 1 to 10000");
            
        // Input stream is required.
        if (in == null)
            throw new DeliveryException("Input stream is null");
            
        // Length is required.
        if (length <= 0)
            throw new DeliveryException("Length over 0 must be specified");

        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        urlbuf.append("?");
        urlbuf.append("uploadId=");
        // The upload ID is appended as is, with no urlEncode. For example, object a.pdf, upload U1
        // and part 3 give ".../u/a.pdf?uploadId=U1&uploadPartNum=3".
        urlbuf.append(uploadId);
        urlbuf.append("&uploadPartNum=");
        urlbuf.append(Integer.toString(uploadPartNum));
        
        // url
        String url = urlbuf.toString();
        String method = "PUT";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);

        // Set up body
        in = new BoundInputStream(in, length);
        // The bounded wrapper is the body, so the part is read only up to the stated length.
        req.setBody(in);
        req.setContentLength(length);

        // Set up Authorization header
        addAuthHeader(req);

        // SSE-C
        addSSECProperties(req, ssecKey);

        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        
                        // return etag properties
                        return res.getHeaderProperty("etag");
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
    }

    /**
     * Finishes a multipart upload by POSTing the list of parts to commit as JSON. The etags array
     * must be non-empty and its order matters: position i is committed as part number i + 1. Parts
     * must therefore have been uploaded as 1, 2, 3… with etags stored at the matching index. Only
     * a 200 reply counts as success.
     */
    public void commitMultipartUpload(String namespace, String bucketName, String objectName, String uploadId, String[] etags) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Upload ID is required.
        if (uploadId == null || uploadId.isEmpty())
            throw new DeliveryException("Upload ID is null or empty");
            
        // Etags are required.
        if (etags == null || etags.length == 0)
            throw new DeliveryException("Etags is null or its size is 0");
            
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        urlbuf.append("?");
        urlbuf.append("uploadId=");
        urlbuf.append(uploadId);
        
        // url
        String url = urlbuf.toString();
        String method = "POST";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set content type
        req.setContentType("application/json");
        
        // Set up body
        CommitMultipartUploadDetails details = new CommitMultipartUploadDetails();
        
        // One entry per etag. For example, {"e1","e2"} becomes partsToCommit [{partNum:1,
        // etag:"e1"}, {partNum:2, etag:"e2"}].
        details.partsToCommit = new CommitMultipartUploadPartDetails[etags.length];
        for (int i = 0; i < etags.length; i++)
        {
            details.partsToCommit[i] = new CommitMultipartUploadPartDetails();
            details.partsToCommit[i].partNum = i + 1;
            details.partsToCommit[i].etag = etags[i];
        }
        
        // Serialize JSON
        Gson gson = new Gson();
        // Gson writes the JSON names from the fields of CommitMultipartUploadDetails and
        // CommitMultipartUploadPartDetails.
        String gsonString = gson.toJson(details, CommitMultipartUploadDetails.class);
        
        DeliveryUtil.log(this, "Request body: " + gsonString, 1, null);
        
        byte[] body = null;
        try
        {
            body = gsonString.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException mee)
        {
            DeliveryUtil.log(this, mee, 4, null);
        }
        
        // The same byte array is passed to addAuthHeader below, so the body and the value used for
        // signing come from one serialisation.
        req.setBody(new ByteArrayInputStream(body));
        
        // Set up Authorization header
        addAuthHeader(req, body);

        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    /**
     * Cancels a multipart upload with a DELETE on its /u/{object}?uploadId= URL. Only 204 is
     * treated as success, so a 200 or 404 reply throws.
     */
    public void abortMultipartUpload(String namespace, String bucketName, String objectName, String uploadId) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Upload ID is required.
        if (uploadId == null || uploadId.isEmpty())
            throw new DeliveryException("Upload ID is null or empty");
            
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        urlbuf.append("?");
        urlbuf.append("uploadId=");
        urlbuf.append(uploadId);
        
        // url
        String url = urlbuf.toString();
        String method = "DELETE";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
  
        // Set up Authorization header
        addAuthHeader(req);

        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            // Submit request
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 204:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
            
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
        
    public String[] listMultipartUploads(String namespace, String bucketName, String objectName, Date createdBefore) throws DeliveryException
    {
        // Lists matching upload IDs with no page-size limit.
        return listMultipartUploads(namespace, bucketName, objectName, createdBefore, null);
    }
    
    /**
     * Gathers upload IDs across all pages and filters them on the client side. An upload is kept
     * when objectName is null or equals its object exactly, and when it was not created after
     * createdBefore. Uploads whose timeCreated is missing or cannot be parsed are kept, because
     * the filter is skipped or the parse error is only logged.
     */
    protected String[] listMultipartUploads(String namespace, String bucketName, String objectName, Date createdBefore, Integer limit) throws DeliveryException
    {
        ArrayList<String> result = new ArrayList<String>();
        String page = null;
        
        for (;;)
        {
            HTTPResponse res = doListMultipartUploads(namespace, bucketName, objectName, limit, page);
            
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            // Unlike listBuckets, the body is not checked for null before it is
                            // decoded.
                            String bodyStr = new String(res.getBody(), "utf-8");
                            DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);
                            
                            Gson gson = new Gson();
                            MultipartUpload[] mpu = gson.fromJson(bodyStr, MultipartUpload[].class);
                            
                            if (mpu != null)
                            {
                                for (MultipartUpload m : mpu)
                                {
                                    // check object name
                                    if (objectName != null && !(objectName.equals(m.object)))
                                        continue;
                                    
                                    // check timeCreated
                                    if (createdBefore != null && m.timeCreated != null)
                                    {
                                        // The date pattern expects millisecond UTC timestamps
                                        // ending in a literal Z. A new formatter is made per item
                                        // because SimpleDateFormat instances are not thread-safe.
                                        SimpleDateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        dfmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        try
                                        {
                                            Date d = dfmt.parse(m.timeCreated);
                                            // Only strictly later creation times are skipped, so
                                            // an upload created exactly at createdBefore is kept.
                                            if (d.compareTo(createdBefore) > 0)
                                                continue;
                                        }
                                        catch (ParseException pe)
                                        {
                                            DeliveryUtil.log(this, pe, 4, null);
                                        }
                                    }
                                    
                                    // Reached for uploads that pass both filters, or when a filter
                                    // could not be applied.
                                    result.add(m.uploadId);
                                }
                            }
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        
                        // A missing opc-next-page header ends the loop below.
                        page = res.getHeaderProperty("opc-next-page");
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
            
            if (page == null)
                break;
        }
        
        return result.toArray(new String[0]);
    }
    
    /**
     * Requests one page of the bucket's multipart uploads and returns the raw response. Namespace
     * and bucket are required, with the same limit and page-length ranges as the bucket listing.
     * No object name goes into the URL, so all filtering by object happens in the caller.
     */
    private HTTPResponse doListMultipartUploads(String namespace, String bucketName, String objectName, Integer limit, String page) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Limit only accepts 1 - 1000
        if (limit != null)
        {
            if (limit < 1 || limit > 1000)
                throw new DeliveryException("Limit must be in the range from 1 to 1000");
        }
        
        //  1 <= page value length <= 1024
        if (page != null)
        {
            if (page.length() < 1 || page.length() > 1024)
                throw new DeliveryException("Page value length must be in the range from 1 to 1024");
        }
        
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u");
 
        // Append query conditions
        StringBuffer param = new StringBuffer();
        
        // With limit 10 and page p2 the URL ends "/u?limit=10&page=p2". With neither, no "?" is
        // added.
        if (limit != null)
        {
            param.append("limit=").append(limit.toString());
        }
        
        if (page != null)
        {
            if (param.length() > 0)
                param.append("&");
                
            param.append("page=").append(urlEncode(page.toString(), "UTF-8"));
        }
        
        if (param.length() > 0)
        {
            urlbuf.append("?").append(param.toString());
        }

        // url
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);
        
        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set up Authorization header
        addAuthHeader(req);
        
        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            return res;
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    public String[] listMultipartUploadParts(String namespace, String bucketName, String objectName, String uploadId) 
        throws DeliveryException
    {
        // Returns the etags of every uploaded part, with no page-size limit.
        return listMultipartUploadParts(namespace, bucketName, objectName, uploadId, null);
    }
    
    /**
     * Follows opc-next-page across all pages and collects the etag of each part summary in the
     * order the service returns them. Any non-200 page aborts the whole listing with an exception.
     */
    protected String[] listMultipartUploadParts(String namespace, String bucketName, String objectName, String uploadId, Integer limit) 
        throws DeliveryException
    {
        ArrayList<String> result = new ArrayList<String>();
        String page = null;
        
        for (;;)
        {
            HTTPResponse res = doListMultipartUploadParts(namespace, bucketName, objectName, uploadId, limit, page);
            switch (res.getStatusCode())
            {
                case 200:
                    {
                        try
                        {
                            String bodyStr = new String(res.getBody(), "utf-8");
                            DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body="+bodyStr, 1, null);
                            
                            Gson gson = new Gson();
                            MultipartUploadPartSummary[] mps = gson.fromJson(bodyStr, MultipartUploadPartSummary[].class);
                            
                            if (mps != null)
                            {
                                for (MultipartUploadPartSummary s : mps)
                                {
                                    // Only the etag is kept, so the part number of each entry is
                                    // not returned to the caller.
                                    result.add(s.etag);
                                }
                            }
                        }
                        catch (UnsupportedEncodingException uee)
                        {
                            DeliveryUtil.log(this, uee, 4, null);
                        }
                        
                        page = res.getHeaderProperty("opc-next-page");
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
            
            if (page == null)
                break;
        }
        
        return result.toArray(new String[0]);
    }
    
    /**
     * Requests one page of an upload's parts and returns the raw response unchecked. Namespace,
     * bucket, object and upload ID are required, and limit and page are range-checked as in the
     * other list helpers.
     */
    private HTTPResponse doListMultipartUploadParts(String namespace, String bucketName, String objectName, String uploadId, Integer limit, String page) 
        throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");
            
        // Upload ID is required.
        if (uploadId == null || uploadId.isEmpty())
            throw new DeliveryException("Upload ID is null or empty");
        
        // Limit only accepts 1 - 1000
        if (limit != null)
        {
            if (limit < 1 || limit > 1000)
                throw new DeliveryException("Limit must be in the range from 1 to 1000");
        }
        
        //  1 <= page value length <= 1024
        if (page != null)
        {
            if (page.length() < 1 || page.length() > 1024)
                throw new DeliveryException("Page value length must be in the range from 1 to 1024");
        }
        
        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/u/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        urlbuf.append("?");
        urlbuf.append("uploadId=");
        urlbuf.append(uploadId);
        
        // uploadId always opens the query string, so limit and page can be added with a leading
        // "&".
        if (limit != null)
        {
            urlbuf.append("&limit=").append(limit.toString());
        }
        
        if (page != null)
        {
            urlbuf.append("&page=").append(urlEncode(page.toString(), "UTF-8"));
        }
        
        // url
        String url = urlbuf.toString();
        String method = "GET";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set up Authorization header
        addAuthHeader(req);
        
        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            return res;
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    public long getObjectSize(String namespace, String bucketName, String objectName) throws DeliveryException
    {
        // Looks up the size of an object stored without a customer key.
        return getObjectSize(namespace, bucketName, objectName, null);
    }
    
    /**
     * Returns the size from the HEAD reply's content-length header: 0 when the header is absent,
     * -1 when the service answers 404, and the parsed value otherwise. A non-numeric header
     * becomes a DeliveryException, and any other service error is rethrown.
     */
    public long getObjectSize(String namespace, String bucketName, String objectName, String ssecKey) throws DeliveryException
    {
        try
        {
            HTTPResponse res = doHeadObject(namespace, bucketName, objectName, ssecKey);
            String val = res.getHeaderProperty("content-length");
            if (val == null)
                return 0;
            
            try
            {
                return Long.parseLong(val);
            }
            catch (NumberFormatException nfe)
            {
                throw new DeliveryException(nfe);
            }
        }
        catch (ObjectStorageServiceException osse)
        {
            // The error code is compared as the string "404", so a missing object is reported as
            // -1 instead of an exception.
            if (osse.getCode().equals("404"))
                return -1;
                
            throw osse;
        }
    }
    
    /**
     * Sends a HEAD request for the object, with SSE-C headers when a key is given, and returns the
     * response on 200 or 304; any other status throws ObjectStorageServiceException, which
     * getObjectSize catches.
     */
    private HTTPResponse doHeadObject(String namespace, String bucketName, String objectName, String ssecKey) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");

        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/o/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        
        // url
        String url = urlbuf.toString();
        String method = "HEAD";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);
        
        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set up Authorization header
        addAuthHeader(req);
        
        // SSE-C
        addSSECProperties(req, ssecKey);
        
        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
                
            switch (res.getStatusCode())
            {
                case 200:
                case 304:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        return res;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    /**
     * Removes one object with a DELETE on its /o/ URL. Only 204 counts as success, so a missing
     * object surfaces as an ObjectStorageServiceException. No SSE-C headers are sent.
     */
    public void deleteObject(String namespace, String bucketName, String objectName) throws DeliveryException
    {
        validateCommonParams();
        
        // Namespace is required.
        if (namespace == null || namespace.isEmpty())
            throw new DeliveryException("Namespace is null or empty");
            
        // Bucket Name is required.
        if (bucketName == null || bucketName.isEmpty())
            throw new DeliveryException("Bucket name is null or empty");
        
        // Object Name is required.
        if (objectName == null || objectName.isEmpty())
            throw new DeliveryException("Object name is null or empty");

        // Create url
        StringBuffer urlbuf = new StringBuffer();
        urlbuf.append(getURL());

        urlbuf.append("n/");
        urlbuf.append(urlEncode(namespace, "UTF-8"));
        urlbuf.append("/b/");
        urlbuf.append(urlEncode(bucketName, "UTF-8"));
        urlbuf.append("/o/");
        urlbuf.append(urlEncode(objectName, "UTF-8"));
        
        // url
        String url = urlbuf.toString();
        String method = "DELETE";
        
        DeliveryUtil.log(this, "Request URL: " + method + " " + url, 1, null);

        // Create request
        HTTPRequest req = createHttpRequest(url, method);
        
        // Set up Authorization header
        addAuthHeader(req);
        
        // HTTP client
        HTTPClient httpClient = new HTTPClient();

        try
        {
            HTTPResponse res = httpClient.submitRequest(req);
            if (res == null)
                throw new DeliveryException("Response is null");
            
            switch (res.getStatusCode())
            {
                case 204:
                    {
                        DeliveryUtil.log(this, "Response status="+res.getStatusCode()+", message="+res.getStatusMessage()+", body=null", 1, null);
                        break;
                    }
                default:
                    {
                        DeliveryUtil.log(this, "Request failed: status="+res.getStatusCode()+", reason="+res.getStatusMessage(), 5, null);
                        throw new ObjectStorageServiceException(res);
                    }
            }
        }
        finally
        {
            httpClient.closeRequest();
        }
    }
    
    /**
     * Adds customer-provided encryption headers only when ssecKey is non-empty; a null or empty
     * key sends none. The key must be base64 text: it is sent as given, and the SHA-256 digest of
     * its decoded bytes is sent base64-encoded alongside the fixed algorithm name AES256.
     */
    private void addSSECProperties(HTTPRequest req, String ssecKey) throws DeliveryException
    {
        if (ssecKey != null && !ssecKey.isEmpty())
        {
            req.addRequestProperty("opc-sse-customer-algorithm", "AES256");
            req.addRequestProperty("opc-sse-customer-key", ssecKey);
    
            byte[] keydata = Base64Util.decode(ssecKey);
            
            try
            {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                // The digest is taken over the decoded key bytes, not over the base64 text sent in
                // the previous header.
                byte[] digest = md.digest(keydata);
                String encoded = Base64Util.encode(digest, false, false);
                
                req.addRequestProperty("opc-sse-customer-key-sha256", encoded);
            }
            catch (NoSuchAlgorithmException nsae)
            {
                // An unavailable SHA-256 implementation is reported as a DeliveryException, and
                // the request goes no further.
                throw new DeliveryException(nsae);
            }
        }
    }
    
    /**
     * Turns a metadata key into a header-safe form or returns null to drop it. Null or blank keys
     * are dropped, each run of whitespace becomes one underscore, and any remaining character
     * outside the printable ASCII range 0x21 to 0x7E rejects the key. For example, "  my key "
     * becomes "_my_key_", while a key containing é returns null.
     */
    private static String encodeMetadataKey(String key)
    {
        if (key == null)
            return null;
            
        // A blank key is caught before the replacement, since otherwise "   " would turn into "_"
        // and pass.
        if ("".equals(key.trim()))
            return null;
        
        // Key may consist of ASCII chars only.
        // Replace all contiguous whitespace chars with single underscore.
        key = key.replaceAll("\\s+", "_");
        
        // Keys with chars outside the printable ASCII range are rejected.
        boolean encodeKey = false;
        for (int i = 0; i < key.length(); i++)
        {
            char ch = key.charAt(i);
            // Control characters not matched by \s and all non-ASCII characters fail here, so the
            // whole key is rejected rather than escaped.
            if (ch < '\u0021' || ch > '\u007E')
                return null;
        }
        
        if (encodeKey)
        {
            try
            {
                key = URLEncoder.encode(key, "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                // ignore...
            }
        }
        
        return key;
    }
    
    /**
     * Prepares a metadata value: null becomes "" and other values are trimmed. A value holding any
     * character above 0x7E is URL-encoded as UTF-8, while pure ASCII passes through unchanged,
     * spaces included. For example, "café menu" becomes "caf%C3%A9+menu".
     */
    private static String encodeMetadataValue(String value)
    {
        if (value == null)
            value = "";
        else 
            value = value.trim();
        
        boolean encodeValue = false;
        for (int i = 0; i < value.length(); i++)
        {
            char ch = value.charAt(i);
            // Only characters above 0x7E trigger encoding, so ASCII control characters and spaces
            // stay as they are.
            if (ch > '\u007E')
            {
                encodeValue = true;
                break;
            }
        }
        
        if (encodeValue)
        {
            try
            {
                value = URLEncoder.encode(value, "UTF-8");
            }
            catch (UnsupportedEncodingException uee)
            {
                // ignore, just return the original value.
            }
        }
        
        return value;
    }
}
