package oracle.xdo.template.fo.datatype;

/**
 * Stand-in for the FO layout engine's attribute keys, a renderer that is not rebuilt; it holds
 * only the keys called.
 */
public final class AttrKey
{
  public static final AttrKey FO_SRC = new AttrKey();
}
