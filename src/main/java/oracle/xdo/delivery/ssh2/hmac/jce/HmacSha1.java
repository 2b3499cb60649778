/*
 * hmac-sha1 takes a 20-byte key and yields a 20-byte MAC.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

/**
 * hmac-sha1 (RFC 4253).
 */
public class HmacSha1 extends JceHmac {
    public HmacSha1() {
        super("HmacSHA1", 20);
    }
}
