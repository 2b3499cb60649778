package oracle.xdo.common.ooxml;

/**
 * One Relationship of an OOXML relationship part.
 */
public class Rel
{
  String mId;
  String mType;
  String mTarget;
  String mTargetMode;

  public Rel(String id, String type, String target, String targetMode)
  {
    mId = id;
    mType = type;
    mTarget = target;
    mTargetMode = targetMode;
  }
}
