/*
 * Lists the property keys of an e-mail delivery request: three are required (the mail host, the
 * sender and the content type), and all the others, among them proxy, TLS, signing, attachment and
 * retry settings, are optional. Each key carries its value type after the colon, as in
 * "SMTP_FROM:String". Both getters return the static arrays themselves, not copies, so a caller
 * that writes into one changes it for every request.
 */
package oracle.xdo.delivery.smtp;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * A request to send a document by e-mail, created by
 * DeliveryManager.createRequest("smtp_email").
 */
public class SMTPDeliveryRequest extends AbstractDeliveryRequest
    implements SMTPPropertyDefinitions
{
    private static final String[] MANDATORY_PROPS =
    {
        HOST, "SMTP_FROM:String", "SMTP_CONTENT_TYPE:String"
    };

    /**
     * The key names alone fix how each value is read; their meanings are set out in
     * SMTPPropertyDefinitions.
     */
    private static final String[] OPTIONAL_PROPS =
    {
        PORT, USERNAME, PASSWORD, AUTHTYPE, PROXY_HOST, PROXY_PORT,
        "SMTP_SUBJECT:String", "SMTP_TO_RECIPIENTS:String", "SMTP_CC_RECIPIENTS:String",
        "SMTP_BCC_RECIPIENTS:String", "SMTP_REPLY_TO:String", "SMTP_CONTENT_FILENAME:String",
        "SMTP_CURRENT_DIRECTORY:String", "SMTP_CHARSET:String", "SMTP_CHARACTER_ENCODING:String",
        "SMTP_ENCODING:String", "SMTP_SECURE_CONNECTION:String", "SMTP_SSL_TRUST:String",
        "SMTP_SESSION_LOG_FILE:String", "SMTP_SENDER_PKCS12_FILE:String",
        "SMTP_SENDER_PKCS12_PASSWORD:String", "SMTP_RECEIVER_CERTIFICATES_FILE:String",
        "SMTP_TRANSPORT_PROVIDER_CLASSNAME:String", "SMTP_TRANSPORT_PROVIDER_VENDOR:String",
        "SMTP_TRANSPORT_PROVIDER_VERSION:String", "SMTP_ATTACHMENT:Attachment",
        "SMTP_ATTACHMENT_FIRST:Boolean", "SMTP_DISPOSITION_NOTIFICATION:Boolean",
        "SMTP_DELIVERY_STATUS_NOTIFICATION:Boolean", "SMTP_DIRECTORY_MAPPINGS:Hashtable",
        "SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream", "SMTP_CONNECTION_RETRY:Integer",
        "SMTP_CONNECTION_RETRY_INTERVAL:Integer", "TEMP_DIR:String"
    };

    public String[] getMandatoryProperties()
    {
        return MANDATORY_PROPS;
    }

    public String[] getOptionalProperties()
    {
        return OPTIONAL_PROPS;
    }
}
