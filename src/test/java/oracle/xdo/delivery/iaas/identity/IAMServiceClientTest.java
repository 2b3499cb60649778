package oracle.xdo.delivery.iaas.identity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.xdo.delivery.iaas.IAASFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Compartments from the identity stand-in, which pages its listings by two entries.
 */
public class IAMServiceClientTest
{
    private static IAASFixture sFix;
    private static IAMServiceClient sClient;

    @BeforeAll
    public static void start() throws Exception
    {
        sFix = new IAASFixture();
        sFix.server.addCompartment("root", null, "Root", "ACTIVE");
        sFix.server.addCompartment("c1", "root", "Sales", "ACTIVE");
        sFix.server.addCompartment("c2", "root", "Old", "DELETED");
        sFix.server.addCompartment("c3", "root", "Ops", "ACTIVE");
        sFix.server.addCompartment("c4", "c1", "Deep", "ACTIVE");
        sClient = new IAMServiceClient(sFix.url, IAASFixture.TENANCY, IAASFixture.USER,
            IAASFixture.FINGERPRINT, sFix.keyFile, IAASFixture.PASSPHRASE);
    }

    @AfterAll
    public static void stop()
    {
        sFix.close();
    }

    @Test
    public void getCompartment() throws Exception
    {
        assertEquals("Sales", sClient.getCompartment("c1"));
        IAMServiceException e = assertThrows(IAMServiceException.class, () -> sClient.getCompartment("none"));
        assertEquals("404", e.getCode());
    }

    @Test
    public void listCompartmentsByState() throws Exception
    {
        assertArrayEquals(new String[][] { { "c1", "Sales" }, { "c2", "Old" }, { "c3", "Ops" } },
                          sClient.listCompartments("root", null));
        assertArrayEquals(new String[][] { { "c1", "Sales" }, { "c3", "Ops" } }, sClient.listCompartments("root", true));
        assertArrayEquals(new String[][] { { "c2", "Old" } }, sClient.listCompartments("root", false));
    }
}
