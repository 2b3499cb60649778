/*
 * Models a node of a converted document tree: a name, a table of attributes and an ordered list of
 * child content. addContent links child nodes back to this one, and getRoot, getNextSibling and
 * decendantOf walk those parent links. Attributes are rendered as one string of key="value" pairs.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public abstract class HTML2FOObject
{
  protected String mName;
  /**
   * Only String values are returned by getAttribute and written by getAttributesString.
   */
  protected Hashtable mAttrs = new Hashtable();
  protected Vector mContents = new Vector();
  protected HTML2FOObject mParent;

  protected HTML2FOObject(String name)
  {
    mName = name;
  }

  protected HTML2FOObject(String name, Hashtable attrs)
  {
    mName = name;
    mAttrs.putAll(attrs);
  }

  public String getName()
  {
    return mName;
  }

  public String getAttribute(String name)
  {
    Object value = mAttrs.get(name);
    if( value instanceof String )
    {
      return (String)value;
    }
    return null;
  }

  public void setAttribute(String name, String value)
  {
    setAttribute(name, value, true);
  }

  /**
   * With override false an existing entry is kept; a null value reaching Hashtable.put throws
   * NullPointerException.
   */
  public void setAttribute(String name, String value, boolean override)
  {
    if( !mAttrs.containsKey(name) || override )
    {
      mAttrs.put(name, value);
    }
  }

  public void setAttributes(Hashtable attrs)
  {
    setAttributes(attrs, true);
  }

  /**
   * Nested Hashtable values are merged flat, not stored: {a:"1", b:{c:"2"}} yields entries a and
   * c, with no b.
   */
  public void setAttributes(Hashtable attrs, boolean override)
  {
    if( attrs != null )
    {
      Iterator iter = attrs.keySet().iterator();
      while( iter.hasNext() )
      {
        String key = (String)iter.next();
        Object value = attrs.get(key);
        if( value instanceof String )
        {
          setAttribute( key, (String)value, override );
        }
        else if( value instanceof Hashtable )
        {
          setAttributes( (Hashtable)value, override );
        }
      }
    }
  }

  public void removeAttribute(String name)
  {
    if( mAttrs.containsKey(name) )
      mAttrs.remove(name);
  }

  /**
   * Only HTML2FOObject children get a parent link; other content is stored as is.
   */
  public void addContent(Object content)
  {
    if( content instanceof HTML2FOObject )
      ((HTML2FOObject)content).setParent(this);

    mContents.add(content);
  }

  protected void setParent(HTML2FOObject obj)
  {
    mParent = obj;
  }

  public HTML2FOObject getParent()
  {
    return mParent;
  }

  public HTML2FOObject getRoot()
  {
    HTML2FOObject obj = this;
    HTML2FOObject parent = null;
    while( (parent = obj.getParent()) != null )
      obj = parent;

    return obj;
  }

  /**
   * Matches by equals in the parent's contents and returns the element after the first match, or
   * null when this node is last or has no parent.
   */
  public Object getNextSibling()
  {
    if( mParent != null )
    {
      boolean next = false;
      for( int i=0; i<mParent.mContents.size(); i++ )
      {
        if( next )
          return mParent.mContents.elementAt(i);
        else if( mParent.mContents.elementAt(i).equals(this) )
          next = true;
      }
    }
    return null;
  }

  /**
   * Tests ancestors only, never this node itself.
   */
  public boolean decendantOf(String name)
  {
    if( mParent != null )
    {
      if( mParent.getName().equals(name) )
        return true;
      else
        return mParent.decendantOf(name);
    }
    return false;
  }

  public String getAttributesString()
  {
    return getAttributesString(mAttrs);
  }

  /**
   * Pairs follow Hashtable order, each led by a space; double quotes become single ones so the
   * value fits its quotes, e.g. a"b gives key="a'b".
   */
  protected String getAttributesString(Hashtable attrs)
  {
    StringBuffer buf = new StringBuffer();
    Iterator iter = attrs.keySet().iterator();
    while( iter.hasNext() )
    {
      String key = (String)iter.next();
      Object obj = attrs.get(key);
      if( obj instanceof String )
      {
        String value = (String)obj;
        if( value.contains("\"") )
          value = value.replaceAll("\"", "\'");

        buf.append(" " + key + "=\""+value+"\"");
      }
    }
    return buf.toString();
  }
}
