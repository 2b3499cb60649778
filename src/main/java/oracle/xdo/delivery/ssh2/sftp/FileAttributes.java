package oracle.xdo.delivery.ssh2.sftp;

import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * The file attributes of SFTP version 3: smallest compiling form, so that TransportProtocolClient
 * builds; the SFTP part writes its fields.
 */
public class FileAttributes {

    public void setPermissions(UnsignedInteger32 pPermissions) {
    }

    public void setPermissions(String pPermissions) {
    }
}
