package oracle.xdo.delivery.ssh2;

import oracle.xdo.delivery.CommonPropertyDefinitions;

/**
 *  The interface SFTPPropertyDefinitions defines properties used by SFTP
 */

public interface SFTPPropertyDefinitions extends CommonPropertyDefinitions{

    /**
     * SFTP Host to connect
     */
    public static final String SFTP_HOST = "SFTP_HOST:String";

    /**
     * SFTP Port number
     */
    public static final String SFTP_PORT = "SFTP_PORT:Integer";

    /**
     * SFTP User
     */
    public static final String SFTP_USERNAME = "SSH_USERNAME:String";

    /**
     * SFTP Password
     */
    public static final String SFTP_PASSWORD = "SFTP_PASSWORD:String";

    /**
     * SFTP Remote Directory
     */
    public static final String SFTP_REMOTE_DIRECTORY =
        "SFTP_REMOTE_DIRECTORY:String";

    /**
     * SFTP Remote File Name
     */
    public static final String SFTP_REMOTE_FILENAME =
        "SFTP_REMOTE_FILENAME:String";

    /**
     * SFTP File Permission
     */
    public static final String SFTP_FILE_PERMISSION =
        "SFTP_FILE_PERMISSION:Integer";

    /**
     * SFTP Authentication type
     */
    public static final String SFTP_AUTH_TYPE =
        "SFTP_AUTH_TYPE:Integer";

    /**
     * SFTP Authentication type Password
     */
    public static final String SFTP_AUTH_TYPE_PASSWORD = "2";

    /**
     * SFTP Authentication type PublicKey
     */
    public static final String SFTP_AUTH_TYPE_PUBLIC_KEY = "1";

    /**
     * SFTP Private Key File
     */
    public static final String SFTP_PRIVATE_KEY_FILE =
        "SSH_PRIVATEKEY_FILE:String";

    /**
     * SFTP Private Key Password
     */
    public static final String SFTP_PRIVATE_KEY_PASSWORD =
        "SSH_PRIVATEKEY_PASSWORD:String";

    /**
     * SFTP Method
     */
    public static final String SFTP_METHOD = "SFTP_METHOD:String";

    /**
     * Add PartExt In Transfer
     */
    public static final String SFTP_ADD_PARTEXT_IN_TRANSFER =
        "ADD_PARTEXT_IN_TRANSFER:String";

    /**
     * Proxy Host
     */
    public static final String SFTP_PROXY_HOST = "PROXY_HOST:String";

    /**
     * Proxy Port
     */
    public static final String SFTP_PROXY_PORT = "PROXY_PORT:Integer";

    /**
     * Proxy Authentication Type
     */
    public static final String SFTP_PROXY_AUTHTYPE =
        "PROXY_AUTHTYPE:String";

    /**
     * Proxy User
     */
    public static final String SFTP_PROXY_USERNAME = "PROXY_USERNAME:String";

    /**
     * Proxy Password
     */
    public static final String SFTP_PROXY_PASSWORD = "PROXY_PASSWORD:String";

     /**
     * Temporary File Name
     */
    public static final String SFTP_TEMPORARY_FILENAME =
        "TEMPORARY_FILENAME:String";

    /**
     * SFTP Host key Fingerprint
     */
    public static final String SFTP_HOSTKEY_FINGERPRINT =
        "SFTP_HOSTKEY_FINGERPRINT:String";    

    /**
     * SFTP KEX Algorithms
     */
    public static final String SFTP_KEX_ALGORITHMS =
        "SFTP_KEX_ALGORITHMS:String";

    /**
     * SFTP Host key Algorithms
     */
    public static final String SFTP_HOSTKEY_ALGORITHMS =
        "SFTP_HOSTKEY_ALGORITHMS:String";

    /**
     * SFTP Encryption Algorithms
     */
    public static final String SFTP_ENCRYPTION_ALGORITHMS =
        "SFTP_ENCRYPTION_ALGORITHMS:String";

    /**
     * SFTP MAC Algorithms
     */
    public static final String SFTP_MAC_ALGORITHMS =
        "SFTP_MAC_ALGORITHMS:String";
    
    /**
     * SFTP Server SSH version
     */
    public static final String SFTP_SERVER_SSH_VERSION =
        "SFTP_SERVER_SSH_VERSION:String";


}
