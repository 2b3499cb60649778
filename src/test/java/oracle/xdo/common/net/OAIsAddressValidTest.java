/*
 * Runs OAIsAddressValid's main and check over literal IPv4 and IPv6 addresses to show which kinds
 * of host are accepted. It also shows how passing true as the second argument of check widens the
 * accepted set to the private ranges.
 */
package oracle.xdo.common.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class OAIsAddressValidTest
{
  @Test
  public void mainPrintsPassedOrFailedPerHost()
  {
    // System.out is swapped for a buffer to read what main prints, and is restored in finally so a
    // failing call does not leave later tests writing into the buffer.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      OAIsAddressValid.main(new String[] { "192.0.2.10", "localhost" });
    }
    finally
    {
      System.setOut(old);
    }
    // \R matches any line break, so the count of two holds whatever separator println uses.
    String[] lines = out.toString().split("\\R");
    assertEquals(2, lines.length);
    assertTrue(lines[0].startsWith("Host '192.0.2.10'") && lines[0].endsWith("PASSED"), lines[0]);
    assertTrue(lines[1].startsWith("Host 'localhost'") && lines[1].endsWith("FAILED"), lines[1]);
  }

  @Test
  public void refusesAddressesThatAreNoRemoteHost()
  {
    // Null, empty, an unparsable bracketed literal, the unspecified address, loopback, link-local
    // and multicast, in both IPv4 and IPv6, must fail with and without the flag.
    for (String a : new String[] { null, "", "[1::zz]", "0.0.0.0", "127.0.0.1", "::1",
                                   "169.254.10.1", "fe80::1", "224.0.0.5", "ff02::1" })
    {
      assertFalse(OAIsAddressValid.check(a), a);
      assertFalse(OAIsAddressValid.check(a, true), a);
    }
    assertTrue(OAIsAddressValid.check("2001:db8::1"));
  }

  @Test
  public void siteLocalIsValidForADataSourceOnly()
  {
    // The three private IPv4 ranges pass only when the second argument is true.
    for (String a : new String[] { "10.1.2.3", "172.16.0.1", "192.168.1.1" })
    {
      assertFalse(OAIsAddressValid.check(a), a);
      assertTrue(OAIsAddressValid.check(a, true), a);
    }
  }
}
