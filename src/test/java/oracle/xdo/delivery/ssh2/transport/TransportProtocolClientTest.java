/*
 * Runs the transport client against a local SSH server that is started once for the class and
 * closed after every test. Each test builds its own client, may narrow the algorithm lists and pin
 * the host key fingerprint, and then calls startTransportProtocol, which does the negotiation
 * those settings must precede. The negotiated key exchange and signature algorithm are read back
 * through the message processor. That processor also carries password authentication, and each
 * session ends with stopTransportProtocol.
 */
package oracle.xdo.delivery.ssh2.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.SshdServer;
import oracle.xdo.delivery.ssh2.userauth.PasswordAuthenticationClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class TransportProtocolClientTest {
    private static SshdServer sServer;

    @BeforeAll
    public static void startServer() throws Exception {
        sServer = new SshdServer();
    }

    @AfterAll
    public static void stopServer() throws Exception {
        sServer.close();
    }

    /**
     * Group exchange with the default lists, then group14 with custom lists; each session must
     * carry a password login both ways through the derived keys.
     */
    @Test
    public void negotiatesChecksTheHostKeyAndCarriesASession() throws Exception {
        String fingerprint = sServer.getHostKeyFingerprint();
        // Row i of lists goes with kex[i]: the all-null row keeps the client's defaults, while the
        // second row names one algorithm per list.
        String[][] lists = { { null, null, null, null },
                             { "diffie-hellman-group14-sha256", "rsa-sha2-256", "aes256-ctr", "hmac-sha2-512" } };
        String[] kex = { "diffie-hellman-group-exchange-sha256", "diffie-hellman-group14-sha256" };
        for (int i = 0; i < lists.length; i++) {
            TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", sServer.getPort());
            // Only the key exchange entry is tested, so a null there leaves the whole row at its
            // defaults.
            if (lists[i][0] != null) {
                tpc.setKexList(lists[i][0]);
                tpc.setPKAlgoList(lists[i][1]);
                tpc.setEncryptAlgoList(lists[i][2]);
                tpc.setMACAlgoList(lists[i][3]);
            }
            // The fingerprint is set before startTransportProtocol, because the host key is
            // checked while the protocol starts.
            tpc.setHostKeyFingerprint(fingerprint);
            tpc.startTransportProtocol();
            assertTrue(tpc.getServerSSHVersion().startsWith("SSH-2.0-OpenSSH"));
            assertEquals(kex[i], tpc.getMessageProcessor().getDiffieHellman().getName());
            // Both passes expect rsa-sha2-512 as the host key signature, whichever list is set.
            assertEquals("rsa-sha2-512", tpc.getMessageProcessor().getSignatureAlgorithm());

            PasswordAuthenticationClient pac = new PasswordAuthenticationClient(tpc.getMessageProcessor());
            pac.setUserName(SshdServer.USER);
            pac.setPassword(SshdServer.PASSWORD);
            pac.setService("ssh-connection");
            assertTrue(tpc.authenticate(pac));
            // close(null) comes before stopTransportProtocol, so each loop pass leaves no session
            // behind for the next one.
            tpc.close(null);
            tpc.stopTransportProtocol();
        }
    }

    /**
     * A server that offers group1 and group14-sha256, but neither group14-sha1 nor group
     * exchange, is met with group14-sha256.
     */
    @Test
    public void prefersAStrongerGroupToGroup1() throws Exception {
        // The extra config line limits the server's key exchange list, and try-with-resources
        // closes this private server.
        try (SshdServer server = new SshdServer("KexAlgorithms diffie-hellman-group1-sha1,diffie-hellman-group14-sha256\n")) {
            TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", server.getPort());
            tpc.startTransportProtocol();
            assertEquals("diffie-hellman-group14-sha256", tpc.getMessageProcessor().getDiffieHellman().getName());
            tpc.stopTransportProtocol();
        }
    }

    @Test
    public void refusesAWrongHostKeyFingerprint() throws Exception {
        TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", sServer.getPort());
        String fingerprint = sServer.getHostKeyFingerprint();
        // The first group of hex digits between ": " and a space becomes "0", so "2048: 1a 2b"
        // turns into "2048: 0 2b".
        tpc.setHostKeyFingerprint(fingerprint.replaceFirst(": [0-9a-f]+ ", ": 0 "));
        try {
            SshException e = assertThrows(SshException.class, () -> tpc.startTransportProtocol());
            // The failure message must quote the server's real fingerprint.
            assertTrue(e.getMessage().contains(fingerprint), e.getMessage());
        } finally {
            // stopTransportProtocol runs in finally, so the client is shut even after the failed
            // start.
            tpc.stopTransportProtocol();
        }
    }
}
