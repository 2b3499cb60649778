/*
 * hmac-sha2-512 takes a 64-byte key and yields a 64-byte MAC.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

/**
 * hmac-sha2-512 (RFC 6668).
 */
public class HmacSha512 extends JceHmac {
    public HmacSha512() {
        super("HmacSHA512", 64);
    }
}
