package oracle.xdo.delivery.odcs;

/**
 * ODCSConnParams: where and as whom an {@link ODCSClientImpl} connects.
 */
public class ODCSConnParams
{
  private String serviceURI = null;
  private String username = null;
  private String pwd = null;
  private int connTimeout = 0;

  /**
   * @param serviceURI the service's base URL, such as https://host:port
   * @param username user name for basic authentication
   * @param pwd password
   * @param connTimeout connect and read timeout in milliseconds, 0 for none
   */
  public ODCSConnParams(String serviceURI, String username, String pwd,
                        int connTimeout)
  {
    // The client appends the API paths to the base URL.
    while (serviceURI.endsWith("/"))
      serviceURI = serviceURI.substring(0, serviceURI.length() - 1);
    this.serviceURI = serviceURI;
    this.username = username;
    this.pwd = pwd;
    this.connTimeout = connTimeout;
  }

  /**
   * Returns the base URL, without a trailing slash.
   */
  public String getServiceURI()
  {
    return serviceURI;
  }

  public int getConnTimeout()
  {
    return connTimeout;
  }

  public String getUsername()
  {
    return username;
  }

  public String getPwd()
  {
    return pwd;
  }
}
