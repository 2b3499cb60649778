package oracle.xdo.template.pdf.font;

/**
 * A font already in the document: its resource name ("/F3") and object
 * number.
 */
public class FontAlias
{
  public String fontAliasName = null;
  public Integer fontKey = null;
}
