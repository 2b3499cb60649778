/*
 * Starts a real cupsd on a free loopback port with a private configuration tree under
 * target/cups-ipp-test, registers two printers with lpadmin, and checks what
 * IPPUtil.getPrintersOnCUPS reports for each: name, description, model, location, URI and status.
 * Setup runs in a fixed order: clear the tree, write the configuration with the chosen port, start
 * cupsd, wait until the port answers, then add the printers. A further test expects
 * DeliveryException when nothing listens. The last test hand-builds an IPP response to check how
 * IPPMessage groups 1setOf values and printer groups.
 */
package oracle.xdo.delivery.ipp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static oracle.xdo.delivery.LocalServers.freePort;
import static oracle.xdo.delivery.LocalServers.run;
import static oracle.xdo.delivery.LocalServers.start;
import static oracle.xdo.delivery.LocalServers.stop;
import static oracle.xdo.delivery.LocalServers.waitFor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.xdo.delivery.DeliveryException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Lists the printers of a CUPS server (Debian's cupsd, on a free loopback
 * port, with its own configuration under target/).
 */
class IPPUtilTest
{
  /**
   * Shared by all tests; sCupsd is stopped in stopCups.
   */
  private static File sDir;
  private static int sPort;
  private static Process sCupsd;

  @BeforeAll
  static void startCups() throws Exception
  {
    sDir = new File("target/cups-ipp-test").getAbsoluteFile();
    // Removes a tree left by an earlier run. Paths are deleted in reverse order, so files go
    // before their directories, which are then empty.
    if (sDir.exists())
      try (Stream<Path> old = Files.walk(sDir.toPath()))
      {
        old.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
    for (String d : new String[] {"root", "state", "cache", "spool", "tmp", "log"})
      new File(sDir, d).mkdirs();
    // The port has to be chosen before the configuration is written, because cupsd.conf embeds it.
    sPort = freePort();
    Files.writeString(new File(sDir, "cupsd.conf").toPath(),
        "Listen 127.0.0.1:" + sPort + "\nBrowsing No\nWebInterface No\nDefaultAuthType None\n"
        + "<Location />\n  Order allow,deny\n  Allow localhost\n</Location>\n"
        + "<Policy default>\n  <Limit All>\n    Order deny,allow\n  </Limit>\n</Policy>\n");
    Files.writeString(new File(sDir, "cups-files.conf").toPath(),
        "ServerRoot " + sDir + "/root\nStateDir " + sDir + "/state\nCacheDir " + sDir + "/cache\n"
        + "RequestRoot " + sDir + "/spool\nTempDir " + sDir + "/tmp\nErrorLog " + sDir + "/log/error_log\n"
        + "AccessLog " + sDir + "/log/access_log\nPageLog " + sDir + "/log/page_log\nFileDevice Yes\n");
    // A minimal PPD whose NickName becomes alpha's reported model.
    Files.writeString(new File(sDir, "desk.ppd").toPath(), "*PPD-Adobe: \"4.3\"\n*NickName: \"Acme Desk 5\"\n");
    // With -f cupsd stays in the foreground, so the returned Process is the daemon itself and stop
    // can end it.
    sCupsd = start(new File(sDir, "log/cupsd.out"),
                   "/usr/sbin/cupsd", "-f", "-c", sDir + "/cupsd.conf", "-s", sDir + "/cups-files.conf");
    // lpadmin must not run until cupsd accepts connections on the port.
    waitFor(sPort, sCupsd);
    lpadmin("alpha", "-D", "First desk", "-L", "Room 1", "-P", sDir + "/desk.ppd");
    // beta uses the raw model, which the server reports as "Local Raw Printer".
    lpadmin("beta", "-D", "Second desk", "-L", "Room 2", "-m", "raw");
  }

  /**
   * Builds the fixed eight-element lpadmin prefix, widens it, and copies pArgs in from index 8,
   * right after "-E". For beta the command ends "-E", "-D", "Second desk", "-L", "Room 2", "-m",
   * "raw".
   */
  private static void lpadmin(String pName, String... pArgs) throws Exception
  {
    String[] cmd = {"lpadmin", "-h", "127.0.0.1:" + sPort, "-p", pName, "-v", "file:///dev/null", "-E"};
    cmd = Arrays.copyOf(cmd, cmd.length + pArgs.length);
    System.arraycopy(pArgs, 0, cmd, 8, pArgs.length);
    run(new File(sDir, "log/lpadmin-" + pName + ".out"), cmd);
  }

  @AfterAll
  static void stopCups() throws Exception
  {
    stop(sCupsd);
  }

  @Test
  void listsPrinters() throws Exception
  {
    IPPPrinter[] p = IPPUtil.getPrintersOnCUPS("127.0.0.1", sPort, false, null, false);
    // Sorted by name so that the assertions do not depend on the order the server returns.
    Arrays.sort(p, Comparator.comparing(IPPPrinter::getName));
    assertEquals(2, p.length);
    String uri = "ipp://127.0.0.1:" + sPort + "/printers/";
    assertEquals(Arrays.asList("alpha", "First desk", "Acme Desk 5", "Room 1", uri + "alpha", 3),
                 Arrays.asList(p[0].getName(), p[0].getInformation(), p[0].getModel(),
                               p[0].getLocation(), p[0].getUri(), p[0].getStatus()));
    assertEquals(Arrays.asList("beta", "Second desk", "Local Raw Printer", "Room 2", uri + "beta", 3),
                 Arrays.asList(p[1].getName(), p[1].getInformation(), p[1].getModel(),
                               p[1].getLocation(), p[1].getUri(), p[1].getStatus()));
  }

  @Test
  void nothingListening() throws Exception
  {
    int port = freePort();
    // Takes a fresh free port on which no server has been started.
    assertThrows(DeliveryException.class, () -> IPPUtil.getPrintersOnCUPS("127.0.0.1", port, false, null, false));
  }

  /**
   * The further values of a 1setOf stay with their attribute, and each
   * printer group gets its own set id.
   */
  @Test
  void readsOneSetOfAndPrinterGroups() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The header fields the parser reads before the first group tag: two shorts and an int.
    out.writeShort(0x0100);
    out.writeShort(0);
    out.writeInt(1);
    out.writeByte(IPPMessage.OPERATION_ATTRIBUTES_TAG);
    IPPRequest.writeAttribute(out, IPPMessage.CHARSET, "attributes-charset", "utf-8");
    for (String name : new String[] {"a", "b"})
    {
      out.writeByte(IPPMessage.PRINTER_ATTRIBUTES_TAG);
      IPPRequest.writeAttribute(out, IPPMessage.URI, "printer-uri-supported", "ipp://h/printers/" + name);
      // An attribute with an empty name is an additional value of the attribute before it, which
      // makes printer-uri-supported a 1setOf.
      IPPRequest.writeAttribute(out, IPPMessage.URI, "", "ipps://h/printers/" + name);
      IPPRequest.writeAttribute(out, IPPMessage.NAME, "printer-name", name);
    }
    out.writeByte(IPPMessage.END_OF_ATTRIBUTES_TAG);
    IPPMessage msg = new IPPMessage(bytes.toByteArray());
    // There are 4 entries, two per printer group: the URI, which carries its extra value, and the
    // name. The charset sits in the operation group and is not counted.
    assertEquals(4, msg.getPrinterAttributes().size());
    // Element 2 is the URI of the second group, "b". It must carry set id 2, its first value as
    // getValue(), and both values in mValues.
    IPPAttribute uri = (IPPAttribute)msg.getPrinterAttributes().elementAt(2);
    assertEquals(Arrays.asList("printer-uri-supported", 2, "ipp://h/printers/b", 2),
                 Arrays.asList(uri.getName(), uri.getAttributeSetId(), uri.getValue(), uri.mValues.size()));
  }
}
