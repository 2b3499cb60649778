package oracle.xdo.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Test helper for the delivery tests that run a server process on the
 * loopback address: a free port, starting and stopping the process, waiting
 * until it listens, and running a set-up command.
 */
public class LocalServers
{
    public static int freePort() throws IOException
    {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            return s.getLocalPort();
        }
    }

    /** Starts the command, its output and errors going to the log file. */
    public static Process start(File pLog, String... pCommand) throws IOException
    {
        return new ProcessBuilder(pCommand).redirectErrorStream(true).redirectOutput(pLog).start();
    }

    /** Runs the command to its end and fails unless it exits with 0. */
    public static void run(File pLog, String... pCommand) throws Exception
    {
        assertEquals(0, start(pLog, pCommand).waitFor(),
                     String.join(" ", pCommand) + ": " + Files.readString(pLog.toPath()));
    }

    /** Waits up to ten seconds until the server listens on the port; fails at once if it ended. */
    public static void waitFor(int pPort, Process pServer) throws Exception
    {
        for (int i = 0; ; i++)
        {
            try (Socket s = new Socket("127.0.0.1", pPort))
            {
                return;
            }
            catch (IOException e)
            {
                if (i == 100 || !pServer.isAlive())
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Stops each server that was started and waits for its end. */
    public static void stop(Process... pServers) throws InterruptedException
    {
        for (Process p : pServers)
        {
            if (p != null)
            {
                p.destroy();
                p.waitFor();
            }
        }
    }
}
