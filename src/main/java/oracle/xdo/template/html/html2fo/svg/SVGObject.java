/*
 * Base SVG element node that writes itself back out as markup and builds element-specific
 * subclasses by name. getSVGObject uppercases the element name, loads the class of that name in
 * this package and calls its Hashtable constructor. If any of those steps throws, it returns a
 * plain SVGObject instead.
 */
package oracle.xdo.template.html.html2fo.svg;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import oracle.xdo.template.html.html2fo.HTML2FOObject;

/**
 * An SVGObject represents a SVG tag
 *
 */
public class SVGObject extends HTML2FOObject
{
  protected SVGObject(String name)
  {
    super(name);
  }

  protected SVGObject(String name, Hashtable attrs)
  {
    super(name, attrs);
  }


  @Override
  public String toString()
  {
		
    StringBuffer buf = new StringBuffer();
    buf.append("<" + getName());

    String attrStr = getAttributesString();
    if (attrStr != null && attrStr.length() > 0)
      buf.append(" " + attrStr);

    buf.append(">");

    // Children are written in order through their own toString(), so nested SVG objects serialize
    // recursively; with no children the result is an empty pair such as <clipPath></clipPath>.
    for (int i = 0; i < mContents.size(); i++)
    {
      Object child = mContents.elementAt(i);
      buf.append(child.toString());
    }

    buf.append("</" + getName() + ">");

    return buf.toString();
  }

  public static SVGObject getSVGObject(String elementName, Hashtable attrs)
  {

    SVGObject obj = null;

    try
    {
      // For example, clipPath maps to class CLIPPATH, which has the public Hashtable constructor
      // this lookup needs.
      String className = elementName.toUpperCase();

      Class cls =
        Class.forName("oracle.xdo.template.html.html2fo.svg." + className);

      Constructor cnst = cls.getConstructor(new Class[]{Hashtable.class});

      if (cnst != null)
        obj = (SVGObject)cnst.newInstance(new Object[]{attrs});
    }
    catch (Exception e)
    {
      // ignore;
    }

    // Unknown element. Just return a general SVG object
    if (obj != null)
      return obj;

    return new SVGObject(elementName, attrs);
  }

}
