/*
 * SVG clipPath element node, created by name through SVGObject.getSVGObject.
 */
package oracle.xdo.template.html.html2fo.svg;

import java.util.Hashtable;

public class CLIPPATH extends SVGObject
{
  public CLIPPATH(Hashtable attrs)
  {
    super("clipPath", attrs);
  }
}
