/*
 * Writes an EXT_INFO body with ByteArrayWriter, which is a count followed by name and value string
 * pairs, and parses it back through SshMsgExtInfo. The test checks the message type, the names,
 * lookup by name, null for an absent name, and that a body one byte short fails to parse.
 */
package oracle.xdo.delivery.ssh2.transport.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;

import org.junit.jupiter.api.Test;

/**
 * SSH_MSG_EXT_INFO of RFC 8308, section 2.3.
 */
public class SshMsgExtInfoTest {

    @Test
    public void parsesTheExtensionPairs() throws Exception {
        ByteArrayWriter baw = new ByteArrayWriter();
        // The count 2 matches the two name and value pairs written after it.
        baw.writeInt(2);
        baw.writeString("server-sig-algs");
        baw.writeString("ssh-ed25519,rsa-sha2-256,rsa-sha2-512");
        baw.writeString("publickey-hostbound@openssh.com");
        baw.writeString("0");
        SshMsgExtInfo msg = new SshMsgExtInfo(new ByteArrayReader(baw.toByteArray()));
        assertEquals(7, msg.getMessageType());
        String[] names = msg.getExtensionNames();
        // The names are sorted first, so the check does not depend on the order getExtensionNames
        // returns.
        Arrays.sort(names);
        assertEquals("[publickey-hostbound@openssh.com, server-sig-algs]", Arrays.toString(names));
        assertEquals("ssh-ed25519,rsa-sha2-256,rsa-sha2-512", msg.getExtensionValue("server-sig-algs"));
        assertNull(msg.getExtensionValue("other"));

        // Dropping the last byte leaves the final value string shorter than its length prefix.
        byte[] cut = Arrays.copyOf(baw.toByteArray(), baw.size() - 1);
        assertThrows(SSHMessageException.class, () -> new SshMsgExtInfo(new ByteArrayReader(cut)));
    }
}
