package oracle.xdo.common.net;

import com.oracle.oa.platform.connection.IPAddressValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.xdo.common.log.Logger;

/**
 * This class validates IP addresses and host names.
 * 
 * The older check (check_obsoleted) treats the following as invalid:
 * wildcard, loopback, link-local, site-local (private) and multicast addresses.
 */
public class OAIsAddressValid
{

    private static String getIPAddressClass(InetAddress address)
    {
        char[] sHostAddress = address.getHostAddress().toCharArray();
        char[] arr = new char[4];
        int i = 0;
        for (; sHostAddress[i] != '.' && i < 4; i++)
        {
            arr[i] = sHostAddress[i];
        }
        // After the first loop, i points one past the last digit. Stepping back lets the second
        // loop start at the units digit and move left.
        i--;
        int ip = 0;
        int j = 1;
        for (; i >= 0; i--)
        {
            // 48 is the character code of '0', so this turns a digit character into its value.
            ip = ip + (sHostAddress[i] - 48) * j;
            j = j * 10;
        }
        // A first octet of 0 or 127 falls in no range and yields Unknown.
        if (ip >= 1 && ip <= 126)
            return "A";
        else if (ip >= 128 && ip <= 191)
            return "B";
        else if (ip >= 192 && ip <= 223)
            return "C";
        else if (ip >= 224 && ip <= 239)
            return "D";
        else if (ip >= 240 && ip <= 255)
            return "E";
        else
            return "Unknown";
    }


    /**
     * Determines if the IP address represented by the string is valid or invalid.
     * 
     * @param inAddress - IP or Host
     * @return true if IP address is valid
     */
    public static boolean check( String inAddress )
    {
      return check(inAddress, false);
    }
    
    /**
     * Determines if the IP address represented by the string is valid or invalid.
     * When forDataSource is true, the address is validated as a data source address.
     *
     * @param inAddress - IP or Host
     * @param forDataSource - validate as a data source address
     * @return true if IP address is valid
     */
    public static boolean check(String inAddress, boolean forDataSource)
    {

      // Null and empty input are rejected and logged at level 4 before any validator is built.
      if (inAddress == null || inAddress.isEmpty()) 
      {
          Logger.log("Failed to validate host address: host address is null", 4);
          return false;
      }

      IPAddressValidator validator = new IPAddressValidator();
      
      if (forDataSource) 
      {
        return validator.isValidDataSourceIPAddress(inAddress); 
        
      } 
      else 
      {
        return validator.isValidIPAddress(inAddress);
      }
      
    }
  
  /**
   * Older validation based on the properties of the resolved InetAddress.
   * The details of the check are logged.
   */
    public static boolean check_obsoleted( String inAddress )
    {
       if (inAddress == null || inAddress.isEmpty()) 
       {
           Logger.log("Failed to validate host address: host address is null", 4);
           return false;
       }
       boolean bIsValidAddress = true;
       StringBuilder out = new StringBuilder();
       
       try
       {
               // This may perform a name lookup. A host that cannot be resolved lands in the catch
               // block and counts as invalid.
               InetAddress address = InetAddress.getByName(inAddress);
               
               String ipAddressClass = getIPAddressClass(address);
               
               out.append("IP Address: " + address.getHostAddress() + "\n");
               out.append("IP Address class: " + ipAddressClass + "\n");
               
               
               if (address.isAnyLocalAddress() )
               {
                 bIsValidAddress = false;
                 out.append(address + " is a wildcard address."+"\n");                                  
               } 
               
               if( address.isLoopbackAddress() )
               {
                 bIsValidAddress = false;
                 out.append( address + " is loopback address."+"\n");
               }
               
               // Link-local and site-local are exclusive branches, so at most one of the two
               // messages is written.
               if( address.isLinkLocalAddress() )
               {
                 bIsValidAddress = false;
                 out.append( address + " is a link-local address."+"\n");
               }
               else if( address.isSiteLocalAddress() )
               {
                 bIsValidAddress = false;
                 out.append( address + " is a site-local address."+"\n");
               }
               else
               {
                 out.append( address + " is a global address."+"\n");
               }
                 
               // Class E IPV4 addresses are treated as valid
               
               boolean bClassE = ipAddressClass.equals("E");
               // This OR comes after the wildcard, loopback and local checks, so for class E it
               // overrides them. It comes before the multicast check, so a multicast address still
               // ends up invalid.
               bIsValidAddress |= bClassE;
               
               // Multi-cast is considered NOT VALID to use as a host address
               
               if( address.isMulticastAddress() )
               {
                 bIsValidAddress = false;
                 if( address.isMCGlobal() )
                 {
                   out.append( address + " is a global multicast address."+"\n");
                 }
                 else if( address.isMCOrgLocal() )
                 {
                   out.append( address + " is an organization wide multicast address."+"\n");
                 }
                 else if( address.isMCSiteLocal() )
                 {
                   out.append( address + " is a site wide multicast address."+"\n");
                 }
                 else if( address.isMCLinkLocal() )
                 {
                   out.append( address + " is a subnet wide multicast address."+"\n");
                 }
                 else if( address.isMCNodeLocal() )
                 {
                   out.append( address + " is an interface-local multicast address."+"\n");
                 }
                 else
                 {
                   out.append( address + " is an unknown multicast address type."+"\n");
                 }
               }
               else
               {
                 out.append( address + " is a unicast address."+"\n");
               }
               
               if( bIsValidAddress ){
                   out.append("Address " + inAddress + " is valid to use");
               }
               else
               {
                   out.append("Address " + inAddress + " is NOT valid to use");
                   
               }
         }
    catch( UnknownHostException ex )
    {
        bIsValidAddress = false;
        out.append("Address " + inAddress + " is NOT valid to use");
    }
 
        // The whole trace is logged either way, at level 2 when the address is valid and at level
        // 4 when it is not.
        Logger.log(out.toString(), bIsValidAddress ? 2 : 4);

        return bIsValidAddress;
    }
    
    static public void main (String args[]) 
    {
        // With no arguments, prints usage and exits with status 1.
        if (args.length <= 0) 
        {
            System.out.println("Usage: java OAIsAddressValid {<ip_address> | <host_name>}");
            System.out.println("Either ip_address or host_name required");
            System.exit(1);
        }
        
        for (int i = 0; i < args.length; i++) 
        {
            String hostname = args[i];

            // Each argument is checked in turn. The time is measured in milliseconds and printed
            // in seconds.
            long t1 = System.currentTimeMillis();
            boolean result = check(hostname);
            long t2 = System.currentTimeMillis();
            
            System.out.format("Host '%s', time taken %5.2f sec  %s%n", hostname, ((t2-t1)/1000.0), ((result)? "PASSED" : "FAILED"));
        }

    }
   
}
