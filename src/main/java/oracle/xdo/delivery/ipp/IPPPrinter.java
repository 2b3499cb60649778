package oracle.xdo.delivery.ipp;

/**
 * A printer of an IPP server, as listed by {@link IPPUtil#getPrintersOnCUPS}.
 */
public class IPPPrinter
{
  private String mName;
  private String mInformation;
  private String mModel;
  private String mLocation;
  private String mUri;
  private int mStatus;

  public String getName()
  {
    return mName;
  }

  public void setName(String pName)
  {
    mName = pName;
  }

  /**
   * Returns the description (printer-info).
   */
  public String getInformation()
  {
    return mInformation;
  }

  public void setInformation(String pInformation)
  {
    mInformation = pInformation;
  }

  /**
   * Returns the printer-make-and-model.
   */
  public String getModel()
  {
    return mModel;
  }

  public void setModel(String pModel)
  {
    mModel = pModel;
  }

  public String getLocation()
  {
    return mLocation;
  }

  public void setLocation(String pLocation)
  {
    mLocation = pLocation;
  }

  public String getUri()
  {
    return mUri;
  }

  public void setUri(String pUri)
  {
    mUri = pUri;
  }

  /**
   * Returns the printer-state: 3 idle, 4 processing, 5 stopped.
   */
  public int getStatus()
  {
    return mStatus;
  }

  public void setStatus(int pStatus)
  {
    mStatus = pStatus;
  }
}
