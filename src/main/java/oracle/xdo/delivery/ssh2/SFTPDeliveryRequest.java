/*
 * Lists the property keys of an SFTP delivery request: host, user name and remote file name are
 * required, and the rest, covering login, remote directory, temporary naming, algorithm choices
 * and proxy settings, are optional. The getters hand back the static arrays themselves, not
 * copies.
 */
package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * A request to put a document on an SFTP server, created by
 * DeliveryManager.createRequest("sftp").
 */
public class SFTPDeliveryRequest extends AbstractDeliveryRequest
    implements SFTPPropertyDefinitions {

    private static final String[] MANDATORY_PROPS = {
        SFTP_HOST,
        SFTP_USERNAME,
        SFTP_REMOTE_FILENAME
    };

    private static final String[] OPTIONAL_PROPS = {
        SFTP_PORT, SFTP_AUTH_TYPE, SFTP_PASSWORD, SFTP_PRIVATE_KEY_FILE,
        SFTP_PRIVATE_KEY_PASSWORD, SFTP_REMOTE_DIRECTORY, SFTP_FILE_PERMISSION,
        SFTP_ADD_PARTEXT_IN_TRANSFER, SFTP_TEMPORARY_FILENAME, SFTP_HOSTKEY_FINGERPRINT,
        SFTP_KEX_ALGORITHMS, SFTP_HOSTKEY_ALGORITHMS, SFTP_ENCRYPTION_ALGORITHMS,
        SFTP_MAC_ALGORITHMS, SFTP_PROXY_HOST, SFTP_PROXY_PORT, SFTP_PROXY_AUTHTYPE,
        SFTP_PROXY_USERNAME, SFTP_PROXY_PASSWORD
    };

    public String[] getMandatoryProperties() {
        return MANDATORY_PROPS;
    }

    public String[] getOptionalProperties() {
        return OPTIONAL_PROPS;
    }
}
