/*
 * Stand-in for the maker's host address validator of its application
 * platform, written from its callers: resolves the name and refuses
 * addresses that must not be used as a remote host.
 */
package com.oracle.oa.platform.connection;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddressValidator
{
  /**
   * True when every address of the host is usable as a remote host: none is
   * a wildcard, loopback, link-local, site-local or multicast address, and
   * the name resolves.
   */
  public boolean isValidIPAddress(String host)
  {
    return isValid(host, false);
  }

  /**
   * As isValidIPAddress, but site-local (private) addresses are allowed, as
   * a data source may sit on the local network.
   */
  public boolean isValidDataSourceIPAddress(String host)
  {
    return isValid(host, true);
  }

  private boolean isValid(String host, boolean allowSiteLocal)
  {
    InetAddress[] addresses;
    try
    {
      addresses = InetAddress.getAllByName(host);
    }
    catch (UnknownHostException e)
    {
      return false;
    }
    for (InetAddress a : addresses)
    {
      if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress()
          || a.isMulticastAddress() || (!allowSiteLocal && a.isSiteLocalAddress()))
        return false;
    }
    return true;
  }
}
