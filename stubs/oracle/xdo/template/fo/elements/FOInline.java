package oracle.xdo.template.fo.elements;

import oracle.xdo.template.fo.datatype.SimpleProperties;

/**
 * Stand-in for the FO layout engine's inline object, a renderer that is not rebuilt.  Extension
 * elements extend it and call init; the layout it would set up is not done here.
 */
public class FOInline extends FOObject
{
  public void init(FOObject parentObj, SimpleProperties prop)
  {
  }
}
