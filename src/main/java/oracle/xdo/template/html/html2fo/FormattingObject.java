package oracle.xdo.template.html.html2fo;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.template.html.parser.HTMLUtil;

public abstract class FormattingObject extends HTML2FOObject {
  protected String    mID;
  protected String    mClass;
  protected String    mLang;

  // Stylesheet manager that has all the CSS rules for the document.
  protected StyleSheetManager mStyleSheetManager;

  // locale
  protected String mLocale;

  // All the ":before" styles
  protected Hashtable mBefore = new Hashtable();
  
  // All the ":after" styles
  protected Hashtable mAfter = new Hashtable();

  
  // Does this FO supported in FO?  Decendents must set this value to false if the FO is not
  // 100% equivalent, or neglected in FO.
  protected boolean mSupported = true;

  // Does this FO supported in FO, but only under advance mode? Decendents must set this value to false 
  // if the FO is not 100% equivalent or neglected in FO but only supported by advance mode. 
  protected boolean mSupportedInStrictMode = true;

  protected FormattingObject(String name) {
    super(name);
  }
  
  /**
   * Every later putAll overwrites earlier keys, so this order sets precedence: element, then "*",
   * class, element.class, id, element#id, lang, attribute selectors, and last the inline style
   * attribute.
   */
  protected FormattingObject(String name, Hashtable attrs, StyleSheetManager ssman) {
    super(name);
    
    mStyleSheetManager = ssman;
    mID = null;
    mClass = null;
    mLang = null;
    
    if (attrs.containsKey("id")) {
      mID = (String)attrs.get("id");
      setAttribute("id", mID);
    }
    if (attrs.containsKey("class")) {
      mClass = (String)attrs.get("class");
    }
    if (attrs.containsKey("lang")) {
      mLang = (String)attrs.get("lang");
    }
    if (attrs.containsKey("dir")) {
      // Set direction and unicode-bidi for RTL.
      String val = (String)attrs.get("dir");
      // Only the exact lowercase values "ltr" and "rtl" set a direction. Other values are ignored.
      if (val.equals("ltr")) {
        mAttrs.put("direction", "ltr");
        mAttrs.put("unicode-bidi", "embed");
      }
      else if (val.equals("rtl")) {
        mAttrs.put("direction", "rtl");
        mAttrs.put("unicode-bidi", "embed");
      }
    }

    // Get style for the element.
    mAttrs.putAll(ssman.getStyle(name));

    // Get style for the universal element.
    mAttrs.putAll(ssman.getStyle("*"));

    if (mClass != null) {
      // Get style for all ".class". E.g. .para{}
      mAttrs.putAll(ssman.getStyle("."+mClass));

      // Get style for "element.class". E.g. p.para{}
      mAttrs.putAll(ssman.getStyle(name+"."+mClass));
    }

    if (mID != null) {
      // Get style for all "\#id". E.g. \#toc{}
      mAttrs.putAll(ssman.getStyle("#"+mID));

      // Get style for "element#id". E.g. p#toc{}
      mAttrs.putAll(ssman.getStyle(name+"#"+mID));
    }

    if (mLang != null) {
      // Get style for all ":lang". E.g. :lang(en){}
      mAttrs.putAll(ssman.getStyle(":lang("+mLang+")"));

      // Get style for "element:lang". E.g. p:lang(en){}
      mAttrs.putAll(ssman.getStyle(name+":lang("+mLang+")"));
    }

    // Get style for element[attr].  E.g. [title]{}
    Iterator iter = attrs.keySet().iterator();
    while (iter.hasNext()) {
      String key   = (String)iter.next();
      String value = (String)attrs.get(key);
      // Attribute selectors are looked up with the element name prefixed. For <td title="x"> the
      // keys are td[title] and td[title="x"].
      mAttrs.putAll(ssman.getStyle(name+"["+key+"]"));
      mAttrs.putAll(ssman.getStyle(name+"["+key+"=\""+value+"\"]"));
    }

    // Put in the styles specified in the style attribute
    if (attrs.containsKey("style")) {
      String val = (String)attrs.get("style");

      // Applied after all stylesheet rules, so inline declarations win.
      Hashtable styles = StyleSheetManager.parseStyle(val);
      mAttrs.putAll(styles);
    }

    // Get styles for ":before" elements
    mBefore.putAll(ssman.getStyle(name+":before"));
    mAfter.putAll(ssman.getStyle(name+":after"));
    mBefore.putAll(ssman.getStyle("*:before"));                
    mAfter.putAll(ssman.getStyle("*:after"));                
    
    if (mClass != null) {
      // Get styles of all ".class:before"
      mBefore.putAll(ssman.getStyle("."+mClass+":before"));
      mAfter.putAll(ssman.getStyle("."+mClass+":after"));
      
      // Get styles of "element.class:before"
      mBefore.putAll(ssman.getStyle(name+"."+mClass+":before"));
      mAfter.putAll(ssman.getStyle(name+"."+mClass+":after"));
    }
    
    if (mID != null) {
      // Get style for all "\#id:before". E.g. \#toc:before{}
      mBefore.putAll(ssman.getStyle("#"+mID+":before"));
      mAfter.putAll(ssman.getStyle("#"+mID+":after"));
      
      // Get style for "element#id:before". E.g. p#toc:before{}
      mBefore.putAll(ssman.getStyle(name+"#"+mID+":before"));
      mAfter.putAll(ssman.getStyle(name+"#"+mID+":after"));
      
    }

    if (attrs.containsKey("xml:lang")) {
      setAttribute("xml:lang", (String)attrs.get("xml:lang"));
    }
  }

  @Override
  public void setAttribute(String name, String value, boolean override)
  {
    // A null or empty name or value is ignored. Existing keys survive unless override is true.
    if (name==null || name.length()==0 || value==null || value.length()==0) return;
    
    Hashtable expanded = StyleSheetManager.expandShorthandProperties(name, value);

    if (expanded != null && expanded.size() > 0) {
      Iterator iter = expanded.keySet().iterator();
      while (iter.hasNext()) {
        String key = (String) iter.next();
    
        if (!mAttrs.containsKey(key) || override) {
          mAttrs.put(key, expanded.get(key));
        }
      }
    }
  }
  
  public void setLocale( String locale ) {
    mLocale = locale;
  }

  @Override
  public void addContent(Object obj) {
    if (obj instanceof FormattingObject) {
      FormattingObject fo = (FormattingObject)obj;
      fo.setParent(this);
      
      // First child get the "first-child" styles
      if (mStyleSheetManager != null && mContents.size() == 0) {
        fo.setAttributes(mStyleSheetManager.getStyle(mName+":first-child"));
      }
        
      // If the last object has "adjacent" style set, add it to 
      // this object
      if (mContents.size() > 0) {
        Object lastObj = mContents.lastElement();
        if (lastObj != null && lastObj instanceof FormattingObject) {
          // Adjacent-sibling rules are stored as a nested table under "+" in the previous sibling,
          // looked up by this element's name and merged into this object.
          Hashtable styles = (Hashtable)((FormattingObject)lastObj).mAttrs.get("+");
          if (styles != null && styles.containsKey(mName)) {
            mAttrs.putAll((Hashtable)styles.get(mName));
          }
        }
      }
    }
    mContents.add(obj);
  }

  /**
   * obj must be non-null. Descendant rules live in ancestors' mAttrs as nested Hashtables keyed by
   * selector.
   */
  protected void setParent(FormattingObject obj) {
    mParent = obj;

    // Get inner style
    Hashtable styles = (Hashtable)mParent.mAttrs.get(">");
    if (styles != null && styles.containsKey(mName)) {
      mAttrs.putAll((Hashtable)styles.get(mName));
    }
    
    // Ancestors are visited from parent to root and each putAll overwrites, so a rule on a farther
    // ancestor beats the same key from a nearer one.
    FormattingObject ancestor = (FormattingObject)mParent;
    do {
      // Get all decendent style
      styles = (Hashtable)ancestor.mAttrs.get(mName);
      if (styles != null) {
        mAttrs.putAll(styles);
      }

      // Get all decadent style ( "* element" )
      styles = (Hashtable)ancestor.mAttrs.get("*");
      if (styles != null && styles.containsKey(mName)) {
        mAttrs.putAll((Hashtable)styles.get(mName));
      }

      if (mClass != null) {
        // Get all decendent style for ".class"
        styles = (Hashtable)ancestor.mAttrs.get("."+mClass);
        if (styles != null) {
          mAttrs.putAll(styles);
        }
        
        // Get style for "element.class"
        styles = (Hashtable)ancestor.mAttrs.get(mName+"."+mClass);
        if (styles != null) {
          mAttrs.putAll(styles);
        }
      }
      
      if (mID != null) {
        // Get all decendent style for "\#id"
        styles = (Hashtable)ancestor.mAttrs.get("#"+mID);
        if (styles != null) {
          mAttrs.putAll(styles);
        }
        
        // Get style for "element#id"
        styles = (Hashtable)ancestor.mAttrs.get(mName+"#"+mID);
        if (styles != null) {
          mAttrs.putAll(styles);
        }
      }
      
      ancestor = ancestor.getParent();
    } while (ancestor != null);


    // Finally, resolve "inherit" values from the nearest ancestor that has the attribute.
    Iterator iter = mAttrs.keySet().iterator();
    while (iter.hasNext()) {
      String   key   = (String)iter.next();
      Object   value = mAttrs.get(key);

      if (value instanceof String && "inherit".equals(value)) {
        FormattingObject parent = getParent();
        while (parent != null) {
          String pvalue = parent.getAttribute(key);
          if (pvalue != null && pvalue.length() > 0) {
            mAttrs.put(key, pvalue);
            break;
          }
          parent = parent.getParent();
        }
      }
    }
  }

  @Override
  public FormattingObject getParent() {
    return (FormattingObject)mParent;
  }

  @Override
  public FormattingObject getRoot() {
    FormattingObject obj = this;
    FormattingObject parent = null;
    while ((parent = obj.getParent())!= null) {
      obj = parent;
    }
    return obj;
  }
  
  /**
   * Returns the nearest Block, TableCell or LI among this object and its ancestors, or null if
   * there is none.
   */
  public FormattingObject getCurrentBlock() {
    FormattingObject obj = this;
    while (true) {
      if (obj instanceof Block || obj instanceof TableCell || obj instanceof LI) {
        return obj;
      }
      
      if ((obj = obj.getParent()) == null) {
        break;
      }
    }
    return obj;
  }

  /**
   * Any String child counts as text, even an empty one. Nested formatting objects are searched
   * recursively.
   */
  public boolean hasTextContent() {
    for (int i = 0;i < mContents.size();i++) {
      Object obj = mContents.elementAt(i);
      
      if (obj instanceof String) {
        return true;
      }
      if (obj instanceof FormattingObject) {
        if (((FormattingObject)obj).hasTextContent()) {
          return true;
        }
      }
    }
    return false;
  }
  
  
  @Override
  protected String getAttributesString(Hashtable attrs) {
    StringBuffer buf = new StringBuffer();

    // In case font-related attributes have been updated, 
    // find font-related attributes that are relative
    // and convert them to something that XSLFO understands.
    String fsize = (String)attrs.get("font-size");
    if (fsize != null && fsize.length() > 0) {
      double dvalue = 12; // Default size is 12pt.
      fsize = StyleSheetManager.convertFontSize(fsize);
      
      // em and % are resolved against the nearest ancestor with a font-size, or 12pt if none. E.g.
      // 150% of a 10pt parent gives 15.0pt.
      if (fsize.endsWith("em") || fsize.endsWith("%")) {
        // em and % are relative to parent size
        FormattingObject parent = (FormattingObject)mParent;
        String pfsize = null;
        while (parent != null) {
          pfsize = parent.getAttribute( "font-size" );
          if (pfsize != null && pfsize.length() > 0) {
            break;
          }

          parent = parent.getParent();
        }
        if (pfsize == null || pfsize.length() == 0) {
          pfsize = dvalue+"pt";
        }

        // Convert the relativeness to absolute point value.
        if (fsize.endsWith("em")) {
          dvalue = new Double(fsize.substring(0, fsize.length()-2)).doubleValue();
          dvalue = HTML2FOUtil.getPointValue(Double.valueOf(dvalue), "em", pfsize);
          if (!Double.isNaN(dvalue)) {
            fsize = dvalue + "pt";
          }
        }
        else {
          // The percentage must be an integer. "12.5%" throws NumberFormatException here.
          int percentage = new Integer(fsize.substring(0, fsize.length()-1)).intValue();
          
          dvalue = HTML2FOUtil.getPointValue(pfsize);
          if (!Double.isNaN(dvalue)) {
            fsize = (dvalue * (percentage/100.0)) + "pt";
          }
        }
      }
      else {
        if (mLocale != null)
        {
            Locale locale = LocaleUtil.getLocale( mLocale );
            dvalue = HTML2FOUtil.getPointValue(fsize, locale);
        }
        else
            dvalue = HTML2FOUtil.getPointValue(fsize);
        
        // If no point value can be computed (NaN), the original value is kept.
        if (!Double.isNaN(dvalue)) {
          fsize = dvalue + "pt";
        }
      }
      attrs.put("font-size", fsize);
    }

    // Check font-weight 
    String fweight = (String)attrs.get("font-weight");
    // Values starting with bold or light (bolder, lighter) and numeric weights pass through.
    // Anything else becomes normal.
    if (fweight != null 
      && !"normal".equals(fweight)
      && !fweight.startsWith("bold")
      && !fweight.startsWith("light")
      && !HTML2FOUtil.isNumber(fweight)) {
      attrs.put("font-weight", "normal");
    }
    
    // Write down the attributes
    Iterator iter = attrs.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Object obj = attrs.get(key);
      // Non-String values, such as the nested selector tables under ">", "+" and other selector
      // keys, are never written out.
      if (obj instanceof String) {
        String value = (String)obj;

        if (value.contains("\"")) {
          // Double quotes become single quotes before escaping, so a quote in a value never ends
          // the attribute.
          value = value.replaceAll("\"", "'");
        }
        
        if (key.contains("color")) {
          // There is no transparent attribute in XSLFO. So, simply use no background-color...
          if ( "transparent".equalsIgnoreCase(value)) {
            continue;
          }
          
          String hexval = HTMLUtil.getColorValue(value);

          if (hexval != null) {
            value = hexval;
          }
        }
        else if (key.contains("font")) {
        }
        else if (HTML2FOUtil.isLength(value)) {
          String fontSize = (String)attrs.get( "font-size" );
          // Other lengths are converted to points relative to this object's own font-size.
          double ptval = HTML2FOUtil.getPointValue(value, fontSize);
          if (!Double.isNaN(ptval)) {
            value = ptval + "pt";
          }
        }
        
        buf.append(" " + key + "=\"" + escapeMarkup(value) + "\"");
      }
    }    
    return buf.toString();
  }

  /**
   * Escapes the characters that would break XML text or a double-quoted attribute value.
   */
  public static String escapeMarkup(String s) {
    StringBuffer buf = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  buf.append("&amp;");  break;
        case '<':  buf.append("&lt;");   break;
        case '>':  buf.append("&gt;");   break;
        case '"':  buf.append("&quot;"); break;
        default:   buf.append(c);
      }
    }
    return buf.toString();
  }

  public String getBeforeContentString() {
    return getPseudoElementContentString(mBefore);
  }
  
  public String getAfterContentString() {
    return getPseudoElementContentString(mAfter);
  }

  /**
   * Removes "content" from attrs, so a second call with the same map returns an empty string.
   */
  protected String getPseudoElementContentString(Hashtable attrs) {
    StringBuffer buf = new StringBuffer();
    if (attrs.size() > 0) {
      String content = (String)attrs.get("content");
      attrs.remove("content");

      if (content != null) {
        // open-quote takes the first "quotes" value. close-quote takes the second, or the first if
        // only one is given. With no quotes, nothing is emitted.
        if (content.equals("open-quote")) {
          String q = getAttribute("quotes");
          content = "";
          if (q != null && q.length() > 0) {
            String[] values = StyleSheetManager.splitValues(q);
            if (values.length > 0) {
              content = values[0];
            }
          }
        }
        else if (content.equals("close-quote")) {
          String q = getAttribute("quotes");
          content = "";
          if (q != null && q.length() > 0) {
            String[] values = StyleSheetManager.splitValues(q);
            if (values.length > 1) {
              content = values[1];
            }
            else if (values.length > 0 ) {
              content = values[0];
            }
          }
        }
      
        // The url(...) text is used verbatim as the src value.
        if (content.startsWith("url")) {
          buf.append("<fo:external-graphic");
          buf.append(" src=\"" + escapeMarkup(content) + "\"");
          buf.append(getAttributesString(attrs));
          buf.append("/>");
        }
        else if (content.length() > 0) {
          
          
          // Strips one pair of enclosing quotes, e.g. 'x' gives x.
          if (content.matches("'.*'|\".*\"")) {
            content = content.substring(1, content.length()-1);
          }

          buf.append("<fo:inline");
          buf.append(getAttributesString(attrs));
          buf.append(">");
          buf.append(escapeMarkup(content));
          buf.append("</fo:inline>");
        }
      }
    }
    return buf.toString();
  }
  
  /**
   * Looks for a class in this package named by the upper-cased element name, e.g. "td" gives TD,
   * that has a (Hashtable, StyleSheetManager) constructor. Any reflection failure falls back to a
   * generic Inline or Block.
   */
  public static FormattingObject getFormattingObject(String elementName, Hashtable attrs, StyleSheetManager ssm) {
    FormattingObject obj = null;

    try {
      String className = elementName.toUpperCase();
      Class cls = Class.forName("oracle.xdo.template.html.html2fo."+className);
      Constructor cnst = cls.getConstructor(new Class[]{Hashtable.class, StyleSheetManager.class});
      if (cnst != null) {
        obj = (FormattingObject)cnst.newInstance(new Object[]{attrs, ssm});
      }
    }
    catch (Exception e) {
    }

    if (obj != null) {
      return obj;
    }
    
    if (HTMLUtil.isInlineElement(elementName)) { 
      obj = new Inline(elementName, attrs, ssm);
    }
    else {
      // Default is Block
      obj = new Block(elementName, attrs, ssm);
    }

    // Set mSupported to false, indicating the element has no dedicated formatting object. 
    obj.mSupported = false;
    return obj;
  }

  @Override
  public abstract String toString();  

  /**
   * Requires mStyleSheetManager whenever either flag is false. Strict mode 0 accepts elements
   * lacking only strict-mode support. Mode 2 logs and rejects. Any other case logs but still
   * returns true.
   */
  protected boolean isSupported() {
    if (mSupported == true && mSupportedInStrictMode == true) {
      return true;
    }
        
    String msg = null;
    int strictMode = mStyleSheetManager.getStrictMode();
      
    if (strictMode < 1 && mSupported == true) {
      return true; // only the strict-mode support is missing, and strict checking is off.
    }
      
    msg = "Element " + mName + " is not supported for HTML-FO conversion.";
                    
    if (strictMode == 2) {
      Logger.log(msg + " The content enclosed between the start and end of the <" + mName + "> tag is ignored and not converted to FO.", 5);
      return false;
    }
            
    if (msg != null) {      
      Logger.log(msg, 5);
    }

    return true;
  }
}
