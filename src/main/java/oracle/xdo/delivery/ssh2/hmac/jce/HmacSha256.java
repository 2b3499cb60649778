/*
 * hmac-sha2-256 takes a 32-byte key and yields a 32-byte MAC.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

/**
 * hmac-sha2-256 (RFC 6668).
 */
public class HmacSha256 extends JceHmac {
    public HmacSha256() {
        super("HmacSHA256", 32);
    }
}
