/*
 * An exception for a failed service call that keeps the HTTP status and, when the response body
 * parses, a JSON error object. getCode and getMessage prefer the parsed error and fall back to the
 * HTTP status.
 */
package oracle.xdo.delivery.iaas;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPResponse;

public class IAASException extends DeliveryException {
    
    protected oracle.xdo.delivery.iaas.identity.datatypes.Error mError;
    
    protected int mStatusCode;
    protected String mStatusMessage;
    
    public IAASException() {
    }

    public IAASException(String s) {
        super(s);
    }
    
    public IAASException(Throwable e){
        super(e);
    }
    
    /**
     * A non-empty body is parsed as a JSON Error. Without one, or when the body is not JSON (such
     * as a gateway's HTML page), the code and message fall back to the HTTP status.
     */
    public IAASException(HTTPResponse hres) {
        super("Status code="+hres.getStatusCode()+", messasge="+hres.getStatusMessage());
        mStatusCode = hres.getStatusCode();
        mStatusMessage = hres.getStatusMessage();
        byte[] body = hres.getBody();
        String bodyStr = null;
        if(body!=null){
            try{ bodyStr = new String(body, "UTF-8"); } catch(UnsupportedEncodingException e){ DeliveryUtil.log(this, e, 4, null); }
        }
        if(bodyStr!=null && !bodyStr.isEmpty()) {
            try{ mError = new Gson().fromJson(bodyStr, oracle.xdo.delivery.iaas.identity.datatypes.Error.class); } catch(JsonParseException e){ DeliveryUtil.log(this, e, 4, null); }
        }
            
    }

    public String getCode() {
        // The error's own code is used only if it parses as an int. For example, a code of
        // "NotFound" with HTTP status 404 returns "404".
        return mError!=null && isNumeric(mError.code) ? mError.code : mStatusCode+"";
    }

    public String getMessage(){
        // This overrides Throwable's message, so the text passed to super is not returned. Once a
        // body has parsed, the error's message is returned even if it is null.
        if(mError!=null) return mError.message;
        return mStatusMessage;
    }

    public int getStatusCode(){
        return mStatusCode;
    }
    
    public String getStatusMessage(){
        return mStatusMessage;
    }
    
    /**
     * A value counts as numeric only if Integer.parseInt accepts it, so "-1" passes but a number
     * outside the int range does not.
     */
    private static boolean isNumeric(String s){
        if(s==null || s.isEmpty()) return false;
    
        try
        {
          Integer.parseInt(s);
        }
        catch (NumberFormatException er)
        {
          return false;
        }
        return true;
    }
}
