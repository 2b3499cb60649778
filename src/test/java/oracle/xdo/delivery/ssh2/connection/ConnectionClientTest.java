/*
 * Exercises the connection layer directly against a live local OpenSSH server. connect runs the
 * transport and a public key login with the plain "user" key. open, the command calls and
 * readToClose then exchange channel messages through the shared message processor and connection
 * client. mPacket carries the last raw packet between helpers: next and readToClose decide on its
 * type byte, while the client parses it into a message. Each test starts its own server and closes
 * the transport before stopping it.
 */
package oracle.xdo.delivery.ssh2.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import oracle.xdo.delivery.ssh2.SSHMessage;
import oracle.xdo.delivery.ssh2.SshdServer;
import oracle.xdo.delivery.ssh2.connection.messages.SshChannelRequest;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelExtendedData;
import oracle.xdo.delivery.ssh2.connection.messages.SshMsgChannelOpenConfirmation;
import oracle.xdo.delivery.ssh2.transport.MessageProcessor;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;
import oracle.xdo.delivery.ssh2.userauth.PublicKeyAuthenticationClient;
import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

import org.junit.jupiter.api.Test;

public class ConnectionClientTest {
    private MessageProcessor mMessageProcessor;
    private ConnectionClient mConnectionClient;
    /**
     * Last raw packet read. Index 5 holds the message number, after the 4-byte packet length and
     * the 1-byte padding length.
     */
    private byte[] mPacket;

    /**
     * Reads packets until one of the given type, which is returned parsed.
     */
    private SSHMessage next(byte[] pFirst, int pType) throws Exception {
        mPacket = pFirst;
        // Packets of any other type, such as window adjusts, are read and dropped until the
        // awaited type arrives.
        while (mPacket[5] != pType) {
            mPacket = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
        }
        return mConnectionClient.processMessage(mPacket);
    }

    private UnsignedInteger32 open(int pChannel) throws Exception {
        // The packet this returns may not be the confirmation, so next keeps reading until message
        // 91, SSH_MSG_CHANNEL_OPEN_CONFIRMATION, arrives.
        byte[] res = mConnectionClient.openChannel("session", new UnsignedInteger32(pChannel), 131070, 65535);
        SshMsgChannelOpenConfirmation conf = (SshMsgChannelOpenConfirmation)next(res, 91);
        // The confirmation echoes our channel number as its recipient. Its sender channel is the
        // server's number, which later requests must address.
        assertEquals(pChannel, conf.getRecipientChannel().intValue());
        return conf.getSenderChannel();
    }

    /**
     * Reads a channel until it closes; returns its output, "stderr:" and its error output, and
     * "exit:" and its exit status.
     */
    private String readToClose() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stays -1 if no exit-status request arrives before the close.
        long exit = -1;
        do {
            mPacket = mMessageProcessor.readEncryptedMessage(mMessageProcessor.getTransportProtocolInputStream());
            SSHMessage msg = mConnectionClient.processMessage(mPacket);
            if (msg instanceof SshMsgChannelData) {
                out.write(((SshMsgChannelData)msg).getChannelData());
            } else if (msg instanceof SshMsgChannelExtendedData) {
                err.write(((SshMsgChannelExtendedData)msg).getChannelData());
            } else if (msg instanceof SshChannelRequest) {
                // type, recipient channel, request type, want reply, then the data as on the wire
                ByteArrayReader bar = new ByteArrayReader(((SshChannelRequest)msg).constructByteArray().toByteArray());
                // Skips the message number byte and the 4-byte recipient channel to reach the
                // request type string.
                bar.skip(5);
                // Only an exit-status request with want reply false is taken; its data is a 4-byte
                // status that must end the message.
                if (bar.readString().equals("exit-status") && bar.read() == 0) {
                    exit = bar.readInt();
                    assertEquals(0, bar.available());
                }
            }
        } while (mPacket[5] != 97);
        // For "echo hello; echo oops >&2" with status 0, this gives "hello\nstderr:oops\nexit:0".
        return out + "stderr:" + err + "exit:" + exit;
    }

    private TransportProtocolClient connect(SshdServer pServer) throws Exception {
        TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", pServer.getPort());
        tpc.startTransportProtocol();
        mMessageProcessor = tpc.getMessageProcessor();
        PublicKeyAuthenticationClient pkac = new PublicKeyAuthenticationClient(mMessageProcessor);
        pkac.setUserName(SshdServer.USER);
        pkac.setService("ssh-connection");
        pkac.setKey(pServer.getKey("user"));
        // Authentication must succeed before the ConnectionClient is built on the same processor.
        assertTrue(tpc.authenticate(pkac));
        mConnectionClient = new ConnectionClient(mMessageProcessor);
        return tpc;
    }

    @Test
    public void executesCommandsOnSessionChannels() throws Exception {
        try (SshdServer server = new SshdServer()) {
            TransportProtocolClient tpc = connect(server);

            UnsignedInteger32 channel = open(0);
            // the reply is a window adjust or the success; the output follows
            assertTrue(mConnectionClient.executeCommand(channel, "echo hello; echo oops >&2") != null);
            assertEquals("hello\nstderr:oops\nexit:0", readToClose());
            // The server has already sent its close; closing our side must still report success.
            assertTrue(mConnectionClient.closeChannel(channel));

            // a request sent without reading the reply
            channel = open(1);
            ByteArrayWriter cmd = new ByteArrayWriter();
            cmd.writeString("id -un");
            // The command goes as a length-prefixed string, as exec requires. With want reply
            // false no success reply is awaited, and readToClose reads the output directly.
            mConnectionClient.sendChannelRequestNoRead(channel, "exec", false, cmd.toByteArray());
            assertEquals(SshdServer.USER + "\nstderr:exit:0", readToClose());
            mConnectionClient.closeChannel(channel);
            // The transport is closed first and stopped afterwards, the same order as in the other
            // test.
            tpc.close(null);
            tpc.stopTransportProtocol();
        }
    }

    @Test
    public void readsALargeExitStatusAsBareData() throws Exception {
        try (SshdServer server = new SshdServer()) {
            TransportProtocolClient tpc = connect(server);
            UnsignedInteger32 channel = open(0);
            // The shell exits with 200. readToClose takes the value from the 4-byte exit-status
            // data, so a value above 127 must come back unchanged.
            assertTrue(mConnectionClient.executeCommand(channel, "exit 200") != null);
            assertEquals("stderr:exit:200", readToClose());
            tpc.close(null);
            tpc.stopTransportProtocol();
        }
    }
}
