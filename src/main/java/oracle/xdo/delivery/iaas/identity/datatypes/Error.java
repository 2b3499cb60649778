/*
 * Renders code and message as a JSON-like fragment and skips null fields: both give "code" : "C",
 * "message" : "M", and neither gives "".
 */
package oracle.xdo.delivery.iaas.identity.datatypes;

public class Error {
    public String code;
    public String message;

    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (code != null) {
            buf.append(((buf.length() > 0) ? ", " : "") + "\"code\" : \"" + code + "\"");
        }

        if (message != null) {
            buf.append(((buf.length() > 0) ? ", " : "") + "\"message\" : \"" + message + "\"");
        }

        return buf.toString();
    }
}
