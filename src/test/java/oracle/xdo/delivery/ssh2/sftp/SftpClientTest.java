/*
 * Runs SftpClient calls against a local OpenSSH server, logged in with the test user's password.
 * connect authenticates, startSFTPClient opens the SFTP subsystem over a new ConnectionClient, and
 * each test then sends requests with its own ids. Results are checked both through the client and
 * on the local disk. When the server answers with a status instead of a handle, name or
 * attributes, the shown calls report it as null, false or an SshException, depending on the call.
 * Each test starts its own server and ends by stopping the transport.
 */
package oracle.xdo.delivery.ssh2.sftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.attribute.UserPrincipal;
import java.util.List;
import java.util.Random;

import oracle.xdo.delivery.ssh2.SSHConstants;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.SshdServer;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpAttributes;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpName;
import oracle.xdo.delivery.ssh2.sftp.messages.SshFxpStatus;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;
import oracle.xdo.delivery.ssh2.userauth.PasswordAuthenticationClient;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

import org.junit.jupiter.api.Test;

public class SftpClientTest {

    private static UnsignedInteger32 id(int pId) {
        return new UnsignedInteger32(pId);
    }

    /**
     * Turns a stat reply into the attribute text, or into "status" plus the error code when the
     * server answers with a status; for example, "status 2" for a missing file.
     */
    private static String stat(SftpClient pSftp, String pPath) throws Exception {
        Object msg = pSftp.stat(id(50), pPath, id(0));
        return msg instanceof SshFxpAttributes ? ((SshFxpAttributes)msg).getAttributes().toString()
                                               : "status " + ((SshFxpStatus)msg).getErrorCode();
    }

    private static TransportProtocolClient connect(SshdServer pServer) throws Exception {
        TransportProtocolClient tpc = new TransportProtocolClient("127.0.0.1", pServer.getPort());
        tpc.startTransportProtocol();
        PasswordAuthenticationClient pac = new PasswordAuthenticationClient(tpc.getMessageProcessor());
        pac.setUserName(SshdServer.USER);
        pac.setPassword(SshdServer.PASSWORD);
        pac.setService("ssh-connection");
        assertTrue(tpc.authenticate(pac));
        return tpc;
    }

    /**
     * The file API on a tree of the test user under target/: a file larger than the channel
     * windows goes up and comes back byte for byte, then is listed, linked, renamed and removed.
     */
    @Test
    public void managesFilesOnTheServer() throws Exception {
        try (SshdServer server = new SshdServer()) {
            File root = server.file("remote");
            root.mkdir();
            UserPrincipal user = root.toPath().getFileSystem().getUserPrincipalLookupService()
                .lookupPrincipalByName(SshdServer.USER);
            // The server writes as the test user, so the tree root must belong to that account.
            Files.setOwner(root.toPath(), user);
            byte[] data = new byte[2500000];
            // Seed 7 makes the content repeatable across runs.
            new Random(7).nextBytes(data);
            File local = server.file("local.bin");
            Files.write(local.toPath(), data);

            TransportProtocolClient tpc = connect(server);
            SftpClient sftp = tpc.startSFTPClient(new ConnectionClient(tpc.getMessageProcessor()));

            // The server resolves "/./" and drops the trailing slash, leaving the plain root path.
            String dir = sftp.realPath(id(1), root.getPath() + "/./");
            assertEquals(root.getPath(), dir);
            sftp.mkdir(id(2), dir + "/sub", new FileAttributes());
            sftp.put(id(3), dir + "/sub/a.bin", local.getPath());
            // Progress is read through a static method, so it reflects the upload just finished,
            // and 1.0 means it completed.
            assertEquals(1.0, SftpClient.getProgess());
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            sftp.get(id(10), dir + "/sub/a.bin", back);
            assertArrayEquals(data, back.toByteArray());
            // Covers the other two transfer forms: upload from a stream and download to a local
            // path.
            sftp.put(id(20), dir + "/sub/b.txt", new ByteArrayInputStream("small".getBytes()));
            sftp.get(id(21), dir + "/sub/b.txt", server.file("b.txt").getPath());
            assertEquals("small", Files.readString(server.file("b.txt").toPath()));

            FileAttributes attrs = new FileAttributes();
            attrs.setPermissions("rw-r-----");
            sftp.setStat(id(30), dir + "/sub/b.txt", attrs);
            // "size=5 " includes the trailing space, so a longer size such as 50 cannot match.
            assertTrue(stat(sftp, dir + "/sub/b.txt").contains("size=5 "), stat(sftp, dir + "/sub/b.txt"));
            // 100640 is octal: the regular-file type bits 100000 plus the 640 set from
            // "rw-r-----".
            assertTrue(stat(sftp, dir + "/sub/b.txt").contains("permissions=100640"));
            // Opens the file for reading (flag 1, SSH_FXF_READ) only to obtain a handle for
            // fSetStat.
            byte[] handle = sftp.openFile(id(31), dir + "/sub/b.txt", 1);
            // A Java octal literal, so the mode is 600, checked below as 100600.
            attrs.setPermissions(new UnsignedInteger32(0600));
            sftp.fSetStat(id(32), handle, attrs);
            sftp.closeHandle(id(33), handle);
            assertTrue(stat(sftp, dir + "/sub/b.txt").contains("permissions=100600"));

            // The new link path comes first and the target second; readLn returns the target as
            // stored.
            assertTrue(sftp.ln(id(40), dir + "/sub/link", dir + "/sub/b.txt"));
            assertEquals(dir + "/sub/b.txt", sftp.readLn(id(41), dir + "/sub/link"));
            sftp.rename(id(42), dir + "/sub/a.bin", dir + "/sub/c.bin", id(0));
            List names = sftp.ls(id(43), dir + "/sub");
            // c.bin, b.txt and link, plus "." and "..", make 5.
            assertEquals(5, names.size(), names.toString()); // with . and ..
            // Entries come as long listing lines; the renamed file keeps its 2500000 bytes.
            assertTrue(names.stream().anyMatch(n -> ((String)n).matches("-rw.* 2500000 .* c\\.bin")), names.toString());
            assertTrue(names.stream().anyMatch(n -> ((String)n).matches("l.* link")), names.toString());

            // the handle calls one by one
            handle = sftp.openDir(id(44), dir);
            sftp.readDir(id(45), handle);
            // readDir only sends the request; receiveMessage then waits for a reply of the given
            // type.
            SshFxpName name = (SshFxpName)sftp.receiveMessage(SSHConstants.SSH_FXP_NAME);
            assertTrue(name.getLongFilenameMap().containsValue("sub"));
            sftp.readDir(id(46), handle);
            // The second read goes past the last entry; status 1 is SSH_FX_EOF.
            assertEquals(1, ((SshFxpStatus)sftp.receiveMessage(SSHConstants.SSH_FXP_STATUS)).getErrorCode().intValue());
            sftp.closeHandle(id(47), handle);

            for (String n : new String[] { "c.bin", "b.txt", "link" }) {
                assertTrue(sftp.rm(id(48), dir + "/sub/" + n));
            }
            // 2 is SSH_FX_NO_SUCH_FILE, so the file is gone on the server.
            assertEquals("status 2", stat(sftp, dir + "/sub/b.txt"));
            sftp.rmdir(id(49), dir + "/sub");
            // The whole subtree is gone from disk, not just hidden from the client.
            assertEquals(0, root.list().length);
            assertTrue(sftp.close());
            tpc.close(null);
            tpc.stopTransportProtocol();
        }
    }

    /**
     * A status reply in place of a handle or a name ends the call at once, and a failure status
     * of the server fails the call: reading a directory as a file, removing a missing file ("No
     * such file") or renaming it.
     */
    @Test
    public void answersAnErrorStatusAtOnce() throws Exception {
        try (SshdServer server = new SshdServer()) {
            File plain = server.file("plain.txt");
            Files.writeString(plain.toPath(), "not a link");
            String missing = server.file("missing").getPath();
            File dir = server.file("dir");
            dir.mkdir();
            TransportProtocolClient tpc = connect(server);
            SftpClient sftp = tpc.startSFTPClient(new ConnectionClient(tpc.getMessageProcessor()));
            // Each call must return within 5 seconds, so a client that kept waiting for a handle
            // or name after a status reply fails here instead of hanging.
            assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
                assertNull(sftp.ls(id(1), missing));
                // The parent directory does not exist, so the server answers with a status instead
                // of a handle.
                assertNull(sftp.openFileForWriting(id(4), missing + "/a.txt", 0x1a)); // write, create, truncate
                assertNull(sftp.realPath(id(5), missing + "/a"));
                // A plain file is not a symbolic link, so readlink gets a status reply.
                assertNull(sftp.readLn(id(6), plain.getPath()));
            });
            // The same call on an existing path returns it unchanged, so the earlier null came
            // from the missing path.
            assertEquals(plain.getPath(), sftp.realPath(id(7), plain.getPath()));
            // Downloading a directory as a file fails, and the failure status comes out as an
            // SshException.
            assertThrows(SshException.class, () -> sftp.get(id(8), dir.getPath(), new ByteArrayOutputStream()));
            // rm reports the failure as false, while rename on the next line throws.
            assertFalse(sftp.rm(id(9), dir.getPath() + "/missing"));
            assertThrows(SshException.class, () -> sftp.rename(id(10), dir.getPath() + "/missing", dir.getPath() + "/b", id(0)));
            assertTrue(sftp.close());
            tpc.close(null);
            tpc.stopTransportProtocol();
        }
    }

    /**
     * With the server's window used up and no window adjust applied, a request is not sent.
     */
    @Test
    public void sendsNothingBeyondTheWindow() throws Exception {
        try (SshdServer server = new SshdServer()) {
            TransportProtocolClient tpc = connect(server);
            SftpClient sftp = tpc.startSFTPClient(new ConnectionClient(tpc.getMessageProcessor()));
            // With no send window left, no outgoing data fits. realPath must then fail with
            // SshException instead of sending or waiting.
            tpc.getMessageProcessor().getMessageSender().setWindowSpace(0);
            assertThrows(SshException.class, () -> sftp.realPath(id(1), "/"));
            tpc.stopTransportProtocol();
        }
    }
}
