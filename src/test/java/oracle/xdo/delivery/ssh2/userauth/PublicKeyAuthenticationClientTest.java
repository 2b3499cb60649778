/*
 * Logs in to a shared local SSH server with public key clients that take their keys from the
 * server by name, each test on its own transport. One test expects each named key to succeed on a
 * fresh connection. The other shows that refused attempts leave the connection usable, and that
 * clients added to a key client are tried in order after the key is refused, until one succeeds.
 */
package oracle.xdo.delivery.ssh2.userauth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.xdo.delivery.ssh2.SshdServer;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class PublicKeyAuthenticationClientTest {
    private static SshdServer sServer;

    @BeforeAll
    public static void startServer() throws Exception {
        sServer = new SshdServer();
    }

    @AfterAll
    public static void stopServer() throws Exception {
        sServer.close();
    }

    private static TransportProtocolClient connect() throws Exception {
        TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", sServer.getPort());
        tpc.startTransportProtocol();
        return tpc;
    }

    private static PublicKeyAuthenticationClient keyClient(TransportProtocolClient pTpc, String pKey)
        throws Exception {
        PublicKeyAuthenticationClient pkac = new PublicKeyAuthenticationClient(pTpc.getMessageProcessor());
        pkac.setUserName(SshdServer.USER);
        pkac.setService("ssh-connection");
        // The key comes from the test server under the given name, and "other" is a key the server
        // refuses.
        pkac.setKey(sServer.getKey(pKey));
        return pkac;
    }

    private static PasswordAuthenticationClient passwordClient(TransportProtocolClient pTpc, String pPassword) {
        PasswordAuthenticationClient pac = new PasswordAuthenticationClient(pTpc.getMessageProcessor());
        pac.setUserName(SshdServer.USER);
        pac.setService("ssh-connection");
        pac.setPassword(pPassword);
        return pac;
    }

    @Test
    public void logsInWithPlainAndProtectedPemKeys() throws Exception {
        for (String key : new String[] { "user", "secret" }) {
            TransportProtocolClient tpc = connect();
            // Each key gets a fresh connection, and the key name is the message of a failed
            // assertion.
            assertTrue(tpc.authenticate(keyClient(tpc, key)), key);
            tpc.stopTransportProtocol();
        }
    }

    /**
     * An unknown key is refused; the clients added to it are then tried in turn.
     */
    @Test
    public void refusesAnUnknownKeyAndFallsBackToPasswords() throws Exception {
        TransportProtocolClient tpc = connect();
        // A refused login returns false rather than throwing, so the same transport can take the
        // next attempt.
        assertFalse(tpc.authenticate(keyClient(tpc, "other")));
        assertFalse(tpc.authenticate(passwordClient(tpc, "wrong")));
        PublicKeyAuthenticationClient pkac = keyClient(tpc, "other");
        // The chain runs as the refused key, then the wrong password, then the right password, and
        // only the last succeeds, so authenticate returns true.
        pkac.addAuthenticationClient(passwordClient(tpc, "wrong"));
        pkac.addAuthenticationClient(passwordClient(tpc, SshdServer.PASSWORD));
        assertTrue(tpc.authenticate(pkac));
        tpc.stopTransportProtocol();
    }
}
