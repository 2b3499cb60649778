/*
 * Tests ODCSClientImpl against a local ODCSServer. Before all tests the server gets two top-level
 * folders, "Zeta" and "Reports", and "Reports" holds a subfolder "Inner". The tests list the
 * user's folders as a name-to-id map, upload a file, compare its bytes as the server stored them,
 * and list the folder's contents. They also check that HTTP refusals come back as
 * DeliveryException with the status code in the message.
 */
package oracle.xdo.delivery.odcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.ResourceDetails;
import oracle.xdo.delivery.odcs.ODCSResponseBeanFactory.StatusResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document cloud client against the loopback stand-in (stubs/).
 */
public class ODCSClientImplTest
{
  private static ODCSServer sServer;
  private static String sFolderId;

  @BeforeAll
  public static void start() throws Exception
  {
    // Port 0 lets the server choose a free port, which client() reads through getPort.
    sServer = new ODCSServer(0, "alice", "secret");
    // The first folder created is expected below to have the id "F1".
    sServer.addFolder("self", "Zeta");
    sFolderId = sServer.addFolder("self", "Reports");
    sServer.addFolder(sFolderId, "Inner");
  }

  @AfterAll
  public static void stop()
  {
    sServer.stop();
  }

  private static ODCSClientImpl client(String pPassword)
  {
    // The last argument, 10000, is passed to ODCSConnParams as given.
    return new ODCSClientImpl(new ODCSConnParams("http://127.0.0.1:" + sServer.getPort() + "/",
                                                 "alice", pPassword, 10000));
  }

  @Test
  public void listsFoldersAndUploadsFiles() throws Exception
  {
    ODCSClientImpl client = client("secret");
    // Only the two top-level folders appear; "Inner", inside "Reports", is not in the map.
    assertEquals(Map.of("Zeta", "F1", "Reports", sFolderId), client.getItemDetailsByUser());

    byte[] data = new byte[200000];
    new Random(3).nextBytes(data);
    File f = new File("target/odcs-upload.bin");
    Files.write(f.toPath(), data);
    // 200000 bytes written to target/, compared below with what the server stored under the
    // returned id.
    StatusResponse res = client.uploadFile(f, "application/pdf", "report 1.pdf", sFolderId);
    assertEquals(201, res.getClientErrorCode());
    assertEquals("report 1.pdf", res.getDetails().getName());
    assertEquals(sFolderId, res.getDetails().getParentID());
    assertArrayEquals(data, sServer.getFileData(res.getDetails().getId()));

    List<ResourceDetails> items = client.getResourceDetailsList(sFolderId);
    // The folder holds the subfolder "Inner" and the uploaded file, in that order, each with its
    // type.
    assertEquals(2, items.size());
    assertEquals("Inner", items.get(0).getName());
    assertEquals("folder", items.get(0).getType());
    assertEquals(res.getDetails().getId(), items.get(1).getId());
    assertEquals("file", items.get(1).getType());
  }

  @Test
  public void refusalsBecomeDeliveryExceptions()
  {
    // A wrong password must surface as a DeliveryException whose message contains 401.
    DeliveryException e = assertThrows(DeliveryException.class, () -> client("wrong").getItemDetailsByUser());
    assertTrue(e.getMessage().contains("401"), e.getMessage());
    // The stream overload of uploadFile is used here; the folder id "F99" was never created, so
    // the message must contain 404.
    e = assertThrows(DeliveryException.class, () -> client("secret").uploadFile(
      new ByteArrayInputStream(new byte[] { 1 }), "text/plain", "a.txt", "F99"));
    assertTrue(e.getMessage().contains("404"), e.getMessage());
  }
}
