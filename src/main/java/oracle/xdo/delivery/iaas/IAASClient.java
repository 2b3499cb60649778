/*
 * Adds a signed Authorization header to HTTPS requests for an IAAS REST service, using an
 * RSA-SHA256 signature over a fixed set of header lines. The endpoint URL and credential
 * identifiers are held in fields set at construction. Callers get a request from
 * createHttpRequest, which fixes SSL, the timeout and the transfer mode. They then call
 * addAuthHeader after the method and URL, and for a body also the content type and length, have
 * been set on it. The private key text is read from its file on the first signing and kept in
 * mPrivateKeyStr for later calls; validateCommonParams checks that the required values are
 * present.
 */
package oracle.xdo.delivery.iaas;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.common.net.URLEncoder;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPRequest;
import oracle.xdo.delivery.http.HTTPUtil;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKey;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKeyFile;
import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPrivateKey;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;

/**
 * A helper class for creating OCI request header with "Authorization"
 */
public class IAASClient {
    
    protected String mURL;
    protected String mTenancyOCID;
    protected String mUserOCID;
    protected String mPublicKeyFingerprint;
    /**
     * The file is read only while mPrivateKeyStr is null; after the first successful read, or
     * after setPrivateKey, the path is no longer used.
     */
    protected String mPrivateKeyFilePath;
    protected String mPrivateKeyStr; //Private key data
    protected String mPrivateKeyPassphrase;
    
    /**
     * The timeout is in milliseconds. A value of -1 makes createHttpRequest skip both the timeout
     * and the Keep-alive header.
     */
    protected int mTimeout = 60000; //60sec
    
    /**
     * Leaves every field null, so a subclass must fill in the URL and credentials before
     * validateCommonParams will pass.
     */
    protected IAASClient() {
    }
    
    public IAASClient(String url, String tenancyOCID, String userOCID, String pubKeyFingerprint,
                      String privateKeyFilePath, String privateKeyPassphrase) {
        super();
        mURL = url;
        mTenancyOCID = tenancyOCID;
        mUserOCID = userOCID;
        mPublicKeyFingerprint = pubKeyFingerprint;
        mPrivateKeyFilePath = privateKeyFilePath;
        mPrivateKeyPassphrase = privateKeyPassphrase;
    }

    /**
     * Set the private key data directly instead of reading it from the file
     * @param privateKeyData
     */
    protected void setPrivateKey(String privateKeyData) {
        // Because addAuthHeader loads the key file only while this field is null, setting it here
        // means the file path is never read.
        mPrivateKeyStr = privateKeyData;
    }
    
    public void setTimeout(int timeout){
        mTimeout = timeout;
    }

    /**
     * Set Authorization header for requests without body
     * @param req
     */
    protected void addAuthHeader(HTTPRequest req) {
        addAuthHeader(req, null);
    }

    /**
     * Set Authorization header for requests which has body
     * @param req Request with Method and URL
     * @param body request body
     */
    protected void addAuthHeader(HTTPRequest req, byte[] body) {
        String method = req.getMethod();
        String url = req.getUrl();
        String queryString = HTTPUtil.getParameters(url);
        // The signed target is the path plus the query, if any. For example, a URL with path /a/b
        // and query k=v gives /a/b?k=v, while an empty query adds no '?'.
        String path = HTTPUtil.getPath(url)+ ((queryString==null || queryString.isEmpty())? "" : ("?"+queryString));//Path+QueryParams
        String host = HTTPUtil.getHost(url);
        int port = HTTPUtil.getPort(url);
        
        req.setUseFullURL(false);
               
        // The date is formatted once, in English and GMT as the service reads it, so the Date
        // header and the signed "date:" line are the same string.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = format.format(new Date());
        req.addRequestProperty("Date",dateString);

        DeliveryUtil.log(this,"addAuthHeader(): method=" + method + ",url=" + url + ",path=" + path + ",host=" + host+
                         ",date="+dateString,
                         1,
                         null);
        
        /*
                   Always signed: date (request-target) host
                   With a body, also signed: content-length content-type x-content-sha256
        */
        StringBuffer signingStrBuf = new StringBuffer();
        // The lines are joined with "\n" and have no trailing newline. Their order and names must
        // match the headers list written at 408-411, or the signature will not verify.
        signingStrBuf.append("date: ");
        signingStrBuf.append(dateString);
        signingStrBuf.append("\n");
        signingStrBuf.append("(request-target): ");
        signingStrBuf.append(method.toLowerCase()+" ");
        signingStrBuf.append(path);
        signingStrBuf.append("\n");
        signingStrBuf.append("host: ");
        signingStrBuf.append(host);
        // The port is added to the host line for any port other than 80. For example, port 8443
        // gives "host: h:8443".
        if(port!=80){
            signingStrBuf.append(":");
            signingStrBuf.append(HTTPUtil.getPort(url));
        }
        
        //For requests with a body
        if(body!=null){
            signingStrBuf.append("\n");
            DeliveryUtil.log(this,"body length="+body.length+", content-type="+req.getContentType()+", content-length="+req.getContentLength(),
                             1, null);
            // The body digest is both sent as the x-content-sha256 header and signed.
            // content-length is taken from the request, not from body.length, so the request's
            // length must already match the body.
            String contentSha256 = calculateSHA256(body);
            signingStrBuf.append("content-length: ");
            signingStrBuf.append(Long.toString(req.getContentLength()));
            signingStrBuf.append("\n");
            signingStrBuf.append("content-type: ");
            signingStrBuf.append(req.getContentType());
            signingStrBuf.append("\n");
            req.addRequestProperty("x-content-sha256", contentSha256);
            signingStrBuf.append("x-content-sha256: ");
            signingStrBuf.append(contentSha256);
        }
        
        String signingString = signingStrBuf.toString();
        DeliveryUtil.log(this,"signingString: "+signingString,
         1, null);

        FileInputStream is = null;
        try{
            // On the first call, the whole key file is read into memory and cached as text. Any
            // exception in this block, including an empty key file, is only logged, and the
            // request is then left without an Authorization header.
            if(mPrivateKeyStr==null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                is = new FileInputStream(mPrivateKeyFilePath);
                DeliveryUtil.readWrite(is, bos);
                byte[] ppk = bos.toByteArray();
                if(ppk==null || ppk.length==0) {
                    throw new DeliveryException("Private key file is empty");
                }
                mPrivateKeyStr = new String(ppk,"utf-8");
            }
            
	        String signature = signSHA256RSA(signingString, mPrivateKeyStr, mPrivateKeyPassphrase);
            DeliveryUtil.log(this,"signature="+signature, 1, null);

            // The value has the form: version, the signed header names, a keyId made of
            // tenancy/user/fingerprint, the algorithm, and the Base64 signature.
            StringBuffer authBuf = new StringBuffer();
            authBuf.append("version=\"1\",");
            if(body!=null){
                authBuf.append("headers=\"date (request-target) host content-length content-type x-content-sha256\",");
            } else {
                authBuf.append("headers=\"date (request-target) host\",");
            }
            authBuf.append("keyId=\"");
            authBuf.append(mTenancyOCID);
            authBuf.append("/");
            authBuf.append(mUserOCID);
            authBuf.append("/");
            authBuf.append(mPublicKeyFingerprint);
            authBuf.append("\",");
            authBuf.append("algorithm=\"rsa-sha256\",");
            authBuf.append("signature=\"");
            authBuf.append(signature);
            authBuf.append("\"");
            
            req.addRequestProperty("Authorization", "Signature "+authBuf.toString());
        } catch(Exception e) {
            DeliveryUtil.log(this,e.getMessage(), 4, null);
        } finally {
            if(is!=null) {
                try { is.close(); } catch(Exception e) { DeliveryUtil.log(this,e.getMessage(), 4, null); }
            }
        }
    }

    /**
     * Create HTTPRequest for IAAS
     * @param url
     * @param method
     * @return HTTPRequest for IAAS
     */
    protected HTTPRequest createHttpRequest(String url, String method) {
        // Every request built here uses SSL with the same unbuffered, non-chunked settings. A
        // timeout other than -1 is also advertised in a Keep-alive header.
        HTTPRequest hreq = new HTTPRequest(url, method);
        
        if(mTimeout!=-1) {
            hreq.setTimeout(mTimeout);
            hreq.addRequestProperty("Keep-alive", Integer.toString(mTimeout));
        }
        hreq.setUseSSL(true);
        DeliveryUtil.log(this, "createRequest(): Using SSL ",
                         1, null);
        hreq.setUseFullURL(false);
        hreq.setIsBuffered(false);
        hreq.setIsChunked(false);
        return hreq;
    }

    protected String getURL(){
        // A trailing slash is guaranteed so that callers can append relative paths directly.
        if(!mURL.endsWith("/"))
            return mURL+"/";
        
        return mURL;
    }
    
    /**
     * Validate common parameters
     * @throws DeliveryException
     */
    protected void validateCommonParams() throws DeliveryException {
        if(mURL==null || mURL.isEmpty()) 
              throw new DeliveryException("URL is null or empty");
        if(mTenancyOCID==null || mTenancyOCID.isEmpty() ) 
             throw new DeliveryException("Tenancy OCID is null or empty");
        if(mUserOCID==null || mUserOCID.isEmpty() ) 
            throw new DeliveryException("User OCID is null or empty");
        if(mPublicKeyFingerprint==null || mPublicKeyFingerprint.isEmpty() ) 
            throw new DeliveryException("Public Key Fingerprint is null or empty");
        // A private key is accepted from either source, so only a missing path combined with
        // missing key data fails.
        if((mPrivateKeyFilePath==null || mPrivateKeyFilePath.isEmpty()) && (mPrivateKeyStr==null || mPrivateKeyStr.isEmpty()))
            throw new DeliveryException("Private Key file path is null or empty");
    }

    /**
     * The key text is parsed as an SSH private key file and unlocked with the passphrase. It must
     * be an RSA key, because of the cast at 484.
     */
    private String signSHA256RSA(String input, String strPK, String passphrase) throws Exception {
        SshPrivateKeyFile file = SshPrivateKeyFile.parse(strPK.getBytes("UTF-8"));
        SshPrivateKey key = file.toPrivateKey(passphrase);
        byte[] s = ((SshRsaPrivateKey)key).generateSignature(input.getBytes(), "SHA256withRSA");
        
        //Skip the SSH format algorithm
        ByteArrayReader reader = new ByteArrayReader(s);
        String algorithm = reader.readString();
        byte[] data = new byte[(int)reader.readInt()];
        DeliveryUtil.log(this,"Private key algorithm: "+algorithm+", length="+data.length, 1, null);
        reader.read(data);
        
        return Base64Util.encode(data, false, false);
    }
    
    /**
     * Returns the Base64 SHA-256 digest of the body, or null after logging if the runtime has no
     * SHA-256 digest.
     */
    private String calculateSHA256(byte[] body) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(body);
            return Base64Util.encode(hash,false,false);
      } catch ( NoSuchAlgorithmException e ) {
          DeliveryUtil.log(this,e, 4, null);
      } 
        return null;
    }    


    protected String urlEncode(String url, String encoding){
        return URLEncoder.encode2(url, encoding);
    }
}
