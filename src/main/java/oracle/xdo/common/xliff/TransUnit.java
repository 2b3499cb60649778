package oracle.xdo.common.xliff;

/**
 * One trans-unit of an XLIFF file.
 */
public class TransUnit
{
  private String mId;
  private String mResname;
  private String mSource;
  private String mTarget;

  public TransUnit(String id, String resname, String source, String target)
  {
    mId = id;
    mResname = resname;
    mSource = source;
    mTarget = target;
  }

  /**
   * The resname of the unit, or its id when it has none.
   */
  public String getKeyword()
  {
    return mResname != null ? mResname : mId;
  }

  /**
   * The target text, or the source text of a unit not yet translated.
   */
  public String getTargetValue()
  {
    return mTarget != null ? mTarget : mSource;
  }
}
