/*
 * Checks the bytes that the channel request classes build against RFC 4254 section 6, and that
 * SshChannelRequest parses an incoming request. header reads the common prefix: message number 98,
 * recipient channel 7, request type and the want-reply byte. Each case then reads the
 * type-specific fields and requires the reader to be empty, so a missing field or an extra byte
 * fails the test.
 */
package oracle.xdo.delivery.ssh2.connection.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.xdo.delivery.ssh2.SSHMessageException;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

import org.junit.jupiter.api.Test;

/**
 * The channel requests against the layouts of RFC 4254, section 6.
 */
public class ChannelRequestTest {
    private static final UnsignedInteger32 CH = new UnsignedInteger32(7);

    /**
     * Returns the reader positioned just after the want-reply byte.
     */
    private static ByteArrayReader header(byte[] pMsg, String pType, boolean pWantReply) throws Exception {
        ByteArrayReader bar = new ByteArrayReader(pMsg);
        assertEquals(98, bar.read());
        assertEquals(7, bar.readInt());
        assertEquals(pType, bar.readString());
        assertEquals(pWantReply ? 1 : 0, bar.read());
        return bar;
    }

    @Test
    public void buildsTheRequestLayouts() throws Exception {
        // Terminal name, width and height in characters, width and height in pixels, then an empty
        // string of encoded terminal modes.
        ByteArrayReader bar = header(new SshPseudoTerminalRequest(CH, true, "vt100", new UnsignedInteger32(80),
                new UnsignedInteger32(24), new UnsignedInteger32(640), new UnsignedInteger32(480), "")
            .constructByteArray().toByteArray(), "pty-req", true);
        assertEquals("vt100", bar.readString());
        assertEquals(80, bar.readInt());
        assertEquals(24, bar.readInt());
        assertEquals(640, bar.readInt());
        assertEquals(480, bar.readInt());
        assertEquals("", bar.readString());
        assertEquals(0, bar.available());

        // True is passed for want reply but false is expected, as RFC 4254 sends exit-signal with
        // want reply false.
        bar = header(new SshExitSignalRequest(CH, true, "KILL", true, "killed", "en")
            .constructByteArray().toByteArray(), "exit-signal", false);
        assertEquals("KILL", bar.readString());
        // The core-dumped flag is a single boolean byte.
        assertEquals(1, bar.read());
        assertEquals("killed", bar.readString());
        assertEquals("en", bar.readString());
        assertEquals(0, bar.available());

        // The second constructor argument does not appear in the bytes. After the header come
        // single connection false, the auth protocol, the cookie and screen number 0.
        bar = header(new SshX11ForwardingRequest(CH, "ignored", true, false, "MIT-MAGIC-COOKIE-1", "abc",
                new UnsignedInteger32(0)).constructByteArray().toByteArray(), "x11-req", true);
        assertEquals(0, bar.read());
        assertEquals("MIT-MAGIC-COOKIE-1", bar.readString());
        assertEquals("abc", bar.readString());
        assertEquals(0, bar.readInt());
        assertEquals(0, bar.available());

        bar = header(new SshEnvVariablePassingRequest(CH, false, "LANG", "C").constructByteArray().toByteArray(),
                     "env", false);
        assertEquals("LANG", bar.readString());
        assertEquals("C", bar.readString());
        assertEquals(0, bar.available());
    }

    @Test
    public void parsesAnIncomingRequest() throws Exception {
        // in a packet as read off the wire: length, padding length, the message, then padding
        byte[] msg = new SshChannelRequest(CH, "exit-status", false, new byte[] { 0, 0, 0, (byte)200 })
            .constructByteArray().toByteArray();
        ByteArrayWriter packet = new ByteArrayWriter();
        // The packet length counts the padding-length byte, the message and the 4 padding bytes.
        packet.writeInt(1 + msg.length + 4);
        packet.write(4);
        packet.write(msg);
        packet.write(new byte[] { 0, 0, 0, 9 });
        ByteArrayReader bar = new ByteArrayReader(packet.toByteArray());
        // Skips the 4-byte length, the padding-length byte and the message number, so parsing
        // starts at the recipient channel. Re-encoding must equal msg exactly, so the trailing
        // padding must not end up in the request data.
        bar.skip(6);
        assertArrayEquals(msg, new SshChannelRequest(bar).constructByteArray().toByteArray());

        // Channel 7, then a request type length of 9 with only one byte present, so parsing must
        // fail instead of reading past the end.
        ByteArrayReader shortMsg = new ByteArrayReader(new byte[] { 0, 0, 0, 7, 0, 0, 0, 9, 'e' });
        assertThrows(SSHMessageException.class, () -> new SshChannelRequest(shortMsg));
    }
}
