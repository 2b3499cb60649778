package oracle.xdo.delivery.smtp;

import oracle.xdo.delivery.CommonPropertyDefinitions;

/**
 * The properties of an e-mail delivery request; SMTPDeliveryRequest lists
 * them all. AUTHTYPE takes JavaMail mechanism names such as "LOGIN PLAIN";
 * the recipient keys take comma lists; SMTP_SECURE_CONNECTION is ssl,
 * starttls or starttls_required, and SMTP_SSL_TRUST (hosts, or "*") applies
 * to ssl; SMTP_DIRECTORY_MAPPINGS:Hashtable maps URL prefixes of HTML images
 * to directories; SMTP_CONNECTION_RETRY_INTERVAL:Integer is in milliseconds.
 */
public interface SMTPPropertyDefinitions extends CommonPropertyDefinitions
{
}
