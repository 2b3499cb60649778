package oracle.xdo.delivery.ssh2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import oracle.xdo.delivery.LocalServers;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKey;
import oracle.xdo.delivery.ssh2.transport.publickey.SshPrivateKeyFile;
import oracle.xdo.delivery.ssh2.transport.publickey.rsa.SshRsaPublicKey;

/**
 * Test helper: Debian's OpenSSH server, run as root on 127.0.0.1 and a free port with its own
 * config, RSA host key and authorized keys under target/. It makes the user keys "user" (plain
 * PEM), "secret" (PEM with the passphrase PASSPHRASE), both authorized, and "other" (not
 * authorized), and the local user USER with the password PASSWORD.
 */
public class SshdServer implements AutoCloseable {
    public static final String USER = "xdossh";
    public static final String PASSWORD = "Xdo-ssh-test-7";
    public static final String PASSPHRASE = "key pass";

    private File mDir;
    private int mPort;
    private Process mProcess;

    public SshdServer() throws Exception {
        this("");
    }

    /**
     * @param pConfig more sshd_config lines, each ending with a newline
     */
    public SshdServer(String pConfig) throws Exception {
        mPort = LocalServers.freePort();
        mDir = new File("target/sshd-" + mPort).getAbsoluteFile();
        mDir.mkdirs();
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", "host_key");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", "user");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", PASSPHRASE, "-f", "secret");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", "other");
        Files.writeString(new File(mDir, "authorized_keys").toPath(),
                          Files.readString(file("user.pub").toPath()) + Files.readString(file("secret.pub").toPath()));
        if (new ProcessBuilder("id", "-u", USER).start().waitFor() != 0) {
            run("useradd", "-m", "-s", "/bin/sh", USER);
        }
        run("sh", "-c", "echo '" + USER + ":" + PASSWORD + "' | chpasswd");
        new File("/run/sshd").mkdirs();
        Files.writeString(file("sshd_config").toPath(),
                          "Port " + mPort + "\nListenAddress 127.0.0.1\nHostKey " + file("host_key") +
                          "\nPidFile " + file("sshd.pid") + "\nUsePAM no\nPasswordAuthentication yes\n" +
                          "PubkeyAuthentication yes\nAuthorizedKeysFile " + file("authorized_keys") +
                          "\nStrictModes no\nSubsystem sftp /usr/lib/openssh/sftp-server\n" + pConfig);
        mProcess = LocalServers.start(file("sshd.log"), "/usr/sbin/sshd", "-D", "-e", "-f",
                                      file("sshd_config").getPath());
        try {
            LocalServers.waitFor(mPort, mProcess);
        } catch (IOException e) {
            throw new IllegalStateException("sshd did not start: " + Files.readString(file("sshd.log").toPath()), e);
        }
    }

    private void run(String... pCmd) throws Exception {
        Process p = new ProcessBuilder(pCmd).directory(mDir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", pCmd) + ": " + out);
        }
    }

    public File file(String pName) {
        return new File(mDir, pName);
    }

    public int getPort() {
        return mPort;
    }

    /**
     * @return the host key fingerprint in SshPublicKey.getFingerprint() form
     */
    public String getHostKeyFingerprint() throws Exception {
        String pub = Files.readString(file("host_key.pub").toPath());
        return new SshRsaPublicKey(Base64.getDecoder().decode(pub.split(" ")[1])).getFingerprint();
    }

    /**
     * @param pName "user", "secret" or "other"
     */
    public SshPrivateKey getKey(String pName) throws Exception {
        return SshPrivateKeyFile.parse(Files.readAllBytes(file(pName).toPath()))
            .toPrivateKey("secret".equals(pName) ? PASSPHRASE : null);
    }

    public void close() throws Exception {
        LocalServers.stop(mProcess);
    }
}
