/*
 * Delivers one document to an SFTP server inside a single call to submitRequest: it builds the SSH
 * transport, directly or through an HTTP proxy, applies the algorithm lists and host key
 * fingerprint, starts the transport, logs in, opens the sftp subsystem, writes the file and
 * optionally renames it and sets its permission. The status is 15 while this runs, then 0 on
 * success, 17 when login is refused and 19 for any other failure; the transport is stopped in the
 * finally block on every path. updateRequestStatus does nothing, since submitRequest settles the
 * status itself.
 */
package oracle.xdo.delivery.ssh2;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.sftp.FileAttributes;
import oracle.xdo.delivery.ssh2.sftp.SftpClient;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKeyFile;
import oracle.xdo.delivery.ssh2.userauth.AuthenticationClient;
import oracle.xdo.delivery.ssh2.userauth.PasswordAuthenticationClient;
import oracle.xdo.delivery.ssh2.userauth.PublicKeyAuthenticationClient;
import oracle.xdo.delivery.ssh2.userauth.SSHAuthenticationException;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * Puts the request's CONTENT stream on an SFTP server: opens the SSH session (directly or
 * through an HTTP proxy), logs in with a password or an RSA key, and writes the remote file,
 * under a temporary name first when one is asked for.
 */
public class SFTPDeliveryRequestHandler implements DeliveryRequestHandler,
                                                    SFTPPropertyDefinitions {

    public void submitRequest(DeliveryRequest pRequest) throws DeliveryException {
        SFTPDeliveryRequest request = (SFTPDeliveryRequest)pRequest;
        TransportProtocolClient tpc = null;
        request.setStatus(15);
        DeliveryUtil.log(this, "submitRequest(): Called", 1, request.getProperties());
        try {
            String host = request.getStringProperty(SFTP_HOST);
            // The SSH port defaults to 22 and, further down, the proxy port to 80.
            int port = request.getIntegerProperty(SFTP_PORT, 22);
            // Only the presence of a proxy host picks the proxy path; the proxy user, password and
            // auth type may each be null.
            if (request.getProperty(SFTP_PROXY_HOST) != null) {
                tpc = new TransportProtocolClient(host, port,
                                                  request.getStringProperty(SFTP_PROXY_HOST),
                                                  request.getIntegerProperty(SFTP_PROXY_PORT, 80),
                                                  request.getStringProperty(SFTP_PROXY_USERNAME),
                                                  request.getStringProperty(SFTP_PROXY_PASSWORD),
                                                  request.getStringProperty(SFTP_PROXY_AUTHTYPE));
            } else {
                tpc = new TransportProtocolClient(host, port);
            }
            // Absent properties pass null to these setters; all five are applied before
            // startTransportProtocol.
            tpc.setKexList(request.getStringProperty(SFTP_KEX_ALGORITHMS));
            tpc.setPKAlgoList(request.getStringProperty(SFTP_HOSTKEY_ALGORITHMS));
            tpc.setEncryptAlgoList(request.getStringProperty(SFTP_ENCRYPTION_ALGORITHMS));
            tpc.setMACAlgoList(request.getStringProperty(SFTP_MAC_ALGORITHMS));
            tpc.setHostKeyFingerprint(request.getStringProperty(SFTP_HOSTKEY_FINGERPRINT));
            tpc.startTransportProtocol();
            // The server's SSH version is written back into the request, where the caller can read
            // it after the call.
            request.addProperty(SFTP_SERVER_SSH_VERSION, tpc.getServerSSHVersion());

            // SFTP_AUTH_TYPE is keyed as an Integer, but its values are the strings "1" and "2";
            // getIntegerProperty reads both forms. Password login unless "1".
            String user = request.getStringProperty(SFTP_USERNAME);
            AuthenticationClient auth;
            if (request.getIntegerProperty(SFTP_AUTH_TYPE) ==
                Integer.parseInt(SFTP_AUTH_TYPE_PUBLIC_KEY)) {
                PublicKeyAuthenticationClient pkac =
                    new PublicKeyAuthenticationClient(tpc.getMessageProcessor());
                pkac.setUserName(user);
                pkac.setService("ssh-connection");
                // The whole key file is read and parsed, then decrypted with
                // SFTP_PRIVATE_KEY_PASSWORD, which is null when the property is absent.
                pkac.setKey(SshPrivateKeyFile.parse(Files.readAllBytes(Paths.get(
                    request.getStringProperty(SFTP_PRIVATE_KEY_FILE))))
                    .toPrivateKey(request.getStringProperty(SFTP_PRIVATE_KEY_PASSWORD)));
                auth = pkac;
            } else {
                PasswordAuthenticationClient pac =
                    new PasswordAuthenticationClient(tpc.getMessageProcessor());
                pac.setUserName(user);
                pac.setService("ssh-connection");
                pac.setPassword(request.getStringProperty(SFTP_PASSWORD));
                auth = pac;
            }
            // A refused login becomes an SSHAuthenticationException, which the first catch reports
            // as status 17.
            if (!tpc.authenticate(auth)) {
                throw new SSHAuthenticationException("The server refused user " + user);
            }

            ConnectionClient cc = new ConnectionClient(tpc.getMessageProcessor());
            SftpClient sftp = tpc.startSFTPClient(cc);
            if (sftp == null) {
                // A refused subsystem falls to the general catch and ends with status 19.
                throw new SshException("The server refused the sftp subsystem");
            }
            String dir = request.getStringProperty(SFTP_REMOTE_DIRECTORY);
            // The directory and the file name are joined with one slash, e.g. "out" and "r.pdf"
            // give "out/r.pdf"; without a directory the name stands alone.
            dir = dir == null ? "" : dir + "/";
            String target = dir + request.getStringProperty(SFTP_REMOTE_FILENAME);
            // The document goes up under the temporary name, or the name with ".part", and is
            // renamed when complete. A version 3 rename does not overwrite, so an older target is
            // removed first.
            String temp = request.getStringProperty(SFTP_TEMPORARY_FILENAME);
            if (temp != null) {
                // A given temporary name is placed in the same directory and wins over the ".part"
                // flag; with only the flag, "out/r.pdf" is written as "out/r.pdf.part".
                temp = dir + temp;
            } else if (request.getBooleanProperty(SFTP_ADD_PARTEXT_IN_TRANSFER)) {
                temp = target + ".part";
            }
            // The content stream is read by put but not closed here.
            InputStream in = (InputStream)request.getProperty("CONTENT:InputStream");
            DeliveryUtil.log(this, "submitRequest(): Putting " + target +
                             (temp != null ? " by way of " + temp : ""), 1, request.getProperties());
            if (temp != null) {
                // The old target is removed only after the upload has finished, so it stays in
                // place if the put fails.
                sftp.put(new UnsignedInteger32(1), temp, in);
                sftp.rm(new UnsignedInteger32(100), target);
                sftp.rename(new UnsignedInteger32(101), temp, target, new UnsignedInteger32(0));
            } else {
                sftp.put(new UnsignedInteger32(1), target, in);
            }
            // The permission is given as octal digits, e.g. 640.
            if (request.getProperty(SFTP_FILE_PERMISSION) != null) {
                FileAttributes attrs = new FileAttributes();
                attrs.setPermissions(new UnsignedInteger32(Integer.parseInt(
                    String.valueOf(request.getIntegerProperty(SFTP_FILE_PERMISSION)), 8)));
                sftp.setStat(new UnsignedInteger32(102), target, attrs);
            }
            // The connection client is closed here on success only; the transport itself is
            // stopped in finally.
            tpc.close(cc);
            request.setStatus(0);
            DeliveryUtil.log(this, "submitRequest(): Exiting submitRequest()", 1,
                             request.getProperties());
        } catch (SSHAuthenticationException ae) {
            DeliveryUtil.log(this, ae, 4, request.getProperties());
            request.setStatus(17);
            request.setStatusMessage("Failed : Unauthorized : " + ae.getMessage());
            throw new DeliveryException(ae);
        } catch (Exception e) {
            DeliveryUtil.log(this, e, 4, request.getProperties());
            request.setStatus(19);
            request.setStatusMessage("Failed : Internal error : " + e.getMessage());
            throw new DeliveryException(e);
        } finally {
            // tpc is null only when building the transport client threw, so a started transport is
            // always stopped, on failure as well as success.
            if (tpc != null) {
                tpc.stopTransportProtocol();
            }
        }
    }

    /**
     * The status is settled inside submitRequest, so there is nothing to refresh here.
     */
    public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException {
        // NOP
    }
}
