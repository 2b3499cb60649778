/*
 * Turns the callbacks of an HTML parser into XSL-FO markup written to a Writer. Start and simple
 * tags build a tree of formatting objects, with mCurObj as the insertion point. When no object on
 * the path to the root may contain a new tag, the whole tree is serialized by writeCurrentBlock
 * and a new tree begins. The page master, region-body, flow and outer block are written lazily
 * when the first body content arrives, so the title, styles and body or html attributes seen
 * before it are included. handleEndDocument flushes the last tree and writes the closing tags. The
 * Properties passed to setConfig are read when the header is written and when link, base and
 * external-file tags are met, so they must be set before those callbacks.
 */
package oracle.xdo.template.html.html2fo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.html.XMLUtil;
import oracle.xdo.template.html.html2fo.svg.SVGObject;
import oracle.xdo.template.html.parser.HTMLConstants;
import oracle.xdo.template.html.parser.HTMLContentHandler;
import oracle.xdo.template.html.parser.HTMLUtil;

/**
 * Holds per-document state that nothing in the class resets, such as mHeaderWritten and the
 * attribute tables, so each instance serves one document.
 */
public class HTML2FOHandler implements HTMLContentHandler, HTMLConstants
{
  private Properties mProps = null;
  private Writer mWriter = null;
  /**
   * Insertion point in the current block tree; null between blocks, meaning the next body content
   * starts a new top-level tree.
   */
  private HTML2FOObject mCurObj = null;
  /**
   * Attributes written on fo:simple-page-master.
   */
  private Hashtable<String,String> mPageMasterAttrs;
  /**
   * Attributes for fo:region-body; keys starting with "margin" are diverted to the outer fo:block
   * when the header is written.
   */
  private Hashtable<String,String> mBodyAttrs;
  /**
   * Attributes written on fo:flow, such as direction and color.
   */
  private Hashtable<String,String> mFlowAttrs;
  private StyleSheetManager mStyleSheetManager = new StyleSheetManager();
  /**
   * Starts true so fragments without html or body tags still produce output; it is false only from
   * a head start tag to its end tag.
   */
  private boolean mInBody = true;
  /**
   * Name of the latest start or simple tag, cleared by every end tag; handleText uses it to send
   * text to the stylesheet, the title or the content.
   */
  private String mLastTag;
  private boolean mHeaderWritten = false;
  private boolean mPreserveWhitespace = false;
  private String mTitle = null;
  private String mLocale = null;
  /**
   * Tags that create no objects; their end tags are skipped too, and text right after them is not
   * added as content.
   */
  private static HashSet<String> mIgnoredTags;
  /**
   * Set only in body-only output with enclosed-in-block on; blocks are then written without
   * xml:space and without a line break after each.
   */
  private boolean mEnclosedInBlock = false;

  static
  {
    initStatic();
  }

  private static synchronized void initStatic()
  {
    mIgnoredTags = new HashSet<String>();
    mIgnoredTags.add("script");
    mIgnoredTags.add("style");
  }

  public HTML2FOHandler(Writer writer)
  {    
    mWriter = writer;
    init();
  }

  /**
   * Defaults to an 11in by 8.5in page with 8px region-body margins converted to points.
   */
  private void init()
  {
    mPageMasterAttrs = new Hashtable<String,String>();
    mBodyAttrs = new Hashtable<String,String>();
    mFlowAttrs = new Hashtable<String,String>();

    // Set default page settings
    mPageMasterAttrs.put("page-height","11in");
    mPageMasterAttrs.put("page-width","8.5in");
    mBodyAttrs.put("margin-top", HTML2FOUtil.getPointValue("8px") + "pt");
    mBodyAttrs.put("margin-bottom", HTML2FOUtil.getPointValue("8px") + "pt");
    mBodyAttrs.put("margin-left", HTML2FOUtil.getPointValue("8px") + "pt");
    mBodyAttrs.put("margin-right", HTML2FOUtil.getPointValue("8px") + "pt");
  }

  /**
   * "true" maps to strict mode 2 and "warning" to 1; any other value, or a missing one, leaves the
   * manager's mode as it was.
   */
  public void setConfig(Properties props)
  {
    mProps = props;

    if (mProps != null)
    {
      if ("true".equals(mProps.getProperty("html2fo-strict-mode")))
      {
        mStyleSheetManager.setStrictMode(2);
        Logger.log("strict-mode: true",1);
      }
      else if ("warning".equals(mProps.getProperty("html2fo-strict-mode")))
      {
        mStyleSheetManager.setStrictMode(1);
        Logger.log("strict-mode: warning",1);
      }
    }
  }

  /**
   * Passed to each formatting object created in handleStartTag; objects from handleSimpleTag do
   * not receive it.
   */
  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  ///////////////////////////////////////
  // HTMLContentHandler implementation //
  ///////////////////////////////////////

  @Override
  public void handleComment(char[] data, int pos)
  {
    // Comments are only logged and never reach the output.
    if (Logger.isDebugMode())
    {
      String comment = new String(data);
      Logger.log("comment: " + comment + ", pos=" + pos,1);
    }
  }

  @Override
  public void handleEndDocument(int pos)
  {
    if (Logger.isDebugMode())
    {
      Logger.log("endDocument: pos=" + pos,1);
    }

    // Traverse to root node
    if (mCurObj != null)
    {
      // Climbs to the root, whatever depth the unclosed elements left, so the whole last tree is
      // written.
      mCurObj = mCurObj.getRoot();
      writeCurrentBlock();
    }
    
    // A document with no body content still gets the header here, so the footer below closes a
    // complete fo:root.
    if (!mHeaderWritten)
    {
      writeDocumentHeader();
      mHeaderWritten = true;
    }

    writeDocumentFooter();
  }

  @Override
  public void handleEndTag(String tagname, int pos)
  {
    if (Logger.isDebugMode())
    {
      Logger.log("endElement: name=" + tagname + ", pos=" + pos,1);
    }

    if (tagname.equals("head"))
    {
      // Closing head makes later tags count as body content again.
      mInBody = true;
    }

    // Cleared so text after any end tag is treated as content rather than style or title text.
    mLastTag = null;

    if (mCurObj != null && !mIgnoredTags.contains(tagname))
    {
      // Only the current object is checked; ending the preserve element turns preservation off for
      // the parser.
      if ("preserve".equals(mCurObj.getAttribute("white-space-treatment")))
      {
        mPreserveWhitespace = false;
      }

      if (mCurObj instanceof FormattingObject)
      {
        FormattingObject fo = (FormattingObject)mCurObj;

        // Climbs from the current object to the nearest ancestor with the same name, implicitly
        // closing each unmatched one; e.g. current "b" inside "p" with end tag "p" logs b, then
        // stops at p.
        while (!tagname.equals(fo.getName()))
        {
          if (HTMLUtil.isEndTagOptional(fo.getName()))
          {
            Logger.log("Implicit end of tag: name=" + fo.getName() + ", pos=" + pos,1);
          }
          else
          {
            Logger.log("End of an element without end tag: name=" + fo.getName() + ", pos=" + pos, 5);
          }

          FormattingObject parent = fo.getParent();

          if (parent != null)
          {
            fo = parent;
          }
          else
          {
            // If end tag was not found because it was never started, ignore the end tag
            if (!tagname.equals("body") && !tagname.equals("html"))
            Logger.log("Ignored unexpected end tag: name=" + tagname + ", pos=" + pos + ", current object=" + mCurObj.getName(), 5);
            // No ancestor matches, so the end tag is dropped and the tree and insertion point stay
            // as they were.
            return;
          }
        }

        // Set current object to the node matching the end tag
        mCurObj = fo;

        // If the object has parent node then make it current node
        if (mCurObj != null && mCurObj.getParent() != null)
        {
          Logger.log("End of a child object: name=" + mCurObj.getName() + ", parent=" + mCurObj.getParent().getName(),1);
          mCurObj = mCurObj.getParent();
        }
        else
        {
          if (mCurObj != null)
          {
            Logger.log("End of block: name=" + mCurObj.getName(),1);
          }
          // Write current block if the parent node does not exist
          writeCurrentBlock();
          mCurObj = null;
        }
      }
      else if (mCurObj instanceof SVGObject)
      {
        Logger.log("SVG: end of " + mCurObj.getName() + ", parent=" + ((mCurObj.getParent() != null)?mCurObj.getParent().getName():"null"), 1);
        mCurObj = mCurObj.getParent();
      }
    }
  }

  @Override
  public void handleError(String message, int pos)
  {
    if (Logger.isDebugMode())
    {
      Logger.log("error: message=" + message + ", pos=" + pos,4);
    }
  }

  @Override
  public void handleStartDocument()
  {
    if (Logger.isDebugMode())
    {
      Logger.log("startDocument",1);
    }
  }

  @Override
  public void handleStartTag(String tagname, Hashtable attrs, int pos)
  {
    if (Logger.isDebugMode())
    {
      StringBuffer debugbuf = new StringBuffer("startElement: name=" + tagname + ", attrs=");
      Iterator iter = attrs.keySet().iterator();

      while (iter.hasNext())
      {
        String key = (String)iter.next();
        String value = (String)attrs.get(key);

        debugbuf.append("[" + key + "=" + value + "]");
      }

      debugbuf.append(", pos=" + pos);
      Logger.log(debugbuf.toString(),1);
    }

    mLastTag = tagname;

    if (tagname.equals("head"))
    {
      // Drops the insertion point without writing the tree; body handling stays off until the head
      // end tag.
      mCurObj = null;
      mInBody = false;
    }
    else if (tagname.equals("body"))
    {
      mInBody = true;
      // Body attributes fill the tables used by the header, which has not been written yet because
      // no body content came before.
      parseBodyAttributes(attrs);
    }
    else if (tagname.equals("html"))
    {
      mInBody = true;
      // The html dir attribute becomes the fo:flow direction.
      if (attrs.containsKey("dir"))
      {
         mFlowAttrs.put("direction",(String)attrs.get("dir"));
      }
    }
    else if (mInBody && !mIgnoredTags.contains(tagname))
    {
      // The header is written on the first body element, after the title, styles and body or html
      // attributes before it are known.
      if (!mHeaderWritten)
      {
        writeDocumentHeader();
        mHeaderWritten = true;
      }

      HTML2FOObject obj = null;

      // Inside an SVG subtree every tag becomes an SVG object nested under the current one, with
      // no nesting checks.
      if (inSVG())
      {
        obj = SVGObject.getSVGObject(tagname,attrs);

        Logger.log("SVG: current object=" + mCurObj.getName() + ", new current object=" + obj.getName(),1);

        mCurObj.addContent(obj);
        mCurObj = obj;
      }
      else
      {
        obj = FormattingObject.getFormattingObject(tagname,attrs,mStyleSheetManager);
        ((FormattingObject)obj).setLocale(mLocale);
  
        if (obj instanceof ExternalFileReference)
        {
          setBasePath((ExternalFileReference)obj);
        }
  
        if (mCurObj != null)
        {
          // Check if the new node can be appended to the current node
          if (!HTMLUtil.isChildElement(mCurObj.getName(),tagname))
          {
            FormattingObject parent = ((FormattingObject)mCurObj).getParent();
  
            // Takes the first ancestor allowed to contain the new tag; objects between it and the
            // current one are left as finished children.
            while (parent != null && !HTMLUtil.isChildElement(parent.getName(),tagname))
            {
              // Walk up to a parent that can host the new node
              Logger.log("Implicit end of current object: name=" + parent.getName() + ",pos=" + pos + ", next object=" + tagname,5);
              parent = parent.getParent();
            }
  
            // If a parent node exists which can host the new node, append it.
            // If not, write the current block and start a new block/paragraph
            if (parent != null)
            {
              Logger.log("Appended to parent block: name=" + obj.getName() + ", parent=" + parent.getName(),1);
              parent.addContent(obj);
            }
            else
            {
              // Start new block since no parent exist that can append the new node.
  
              // First traverse to the root
              mCurObj = mCurObj.getRoot();
  
              // Write the current block (root in this case)
              Logger.log("End of current block: name=" + mCurObj.getName(),1);
              writeCurrentBlock();
  
              if (HTMLUtil.isInlineElement(tagname))
              {
                // If new node is inline then create new paragraph to host it
                Logger.log("Created a new paragraph and appended an inline object: name=" + obj.getName(),1);
                // The new inline object is wrapped in a new paragraph, but the inline object, not
                // the P, becomes the insertion point below.
                FormattingObject p = new P(mEnclosedInBlock);
                p.addContent(obj);
              }
              else
              {
                // Start new block
                Logger.log("New block: name=" + obj.getName(),1);
              }
            }
          }
          else
          {
            // Simply append the new node to the current node
            Logger.log("Appended to current block: name=" + obj.getName() + ", parent=" + mCurObj.getName(),1);
            mCurObj.addContent(obj);
          }
        }
        else if (HTMLUtil.isInlineElement(tagname))
        {
          // If the current node is null and new node is inline then make the new node part of a new paragraph
          FormattingObject p = new P(mEnclosedInBlock);
          p.addContent(obj);
          Logger.log("Created a new paragraph and appended an inline object: name=" + obj.getName(),1);
        }
        else
        {
          // Set new object as current block
          Logger.log("New block: name=" + obj.getName(),1);
        }
  
        // Every non-SVG start tag makes its object the insertion point, so its text and children
        // nest under it.
        mCurObj = obj;
  
        // Tells the parser, through preserveWhitespace, to keep whitespace until this element
        // ends.
        if ("preserve".equals(mCurObj.getAttribute("white-space-treatment")))
        {
          mPreserveWhitespace = true;
        }
      }
    }
  }

  @Override
  public void handleSimpleTag(String tagname, Hashtable attrs, int pos)
  {
    if (Logger.isDebugMode())
    {
      StringBuffer debugbuf = new StringBuffer("simpleElement: name=" + tagname + ", attrs=");
      Iterator iter = attrs.keySet().iterator();

      while (iter.hasNext())
      {
        String key = (String)iter.next();
        String value = (String)attrs.get(key);

        debugbuf.append("[" + key + "=" + value + "]");
      }

      debugbuf.append(", pos=" + pos);
      Logger.log(debugbuf.toString(),1);
    }

    mLastTag = tagname;

    // Empty elements never become the insertion point themselves; the branches below choose which
    // existing object receives them.
    if (mInBody && !mIgnoredTags.contains(tagname))
    {
      if (!mHeaderWritten)
      {
        writeDocumentHeader();
        mHeaderWritten = true;
      }

      HTML2FOObject obj = null;

      if (inSVG())
      {
        obj = SVGObject.getSVGObject(tagname,attrs);

        Logger.log("SVG: current object=" + mCurObj.getName() + ", new current object=" + obj.getName(),1);

        mCurObj.addContent(obj);
      }
      else
      {
        obj = FormattingObject.getFormattingObject(tagname,attrs,mStyleSheetManager);
  
        if (obj instanceof ExternalFileReference)
        {
          setBasePath((ExternalFileReference)obj);
        }
  
        if (mCurObj != null)
        {
          // Check if the new node can be appended to the current node
          if (!HTMLUtil.isChildElement(mCurObj.getName(),tagname))
          {
            FormattingObject parent = (FormattingObject)mCurObj.getParent();
  
            while (parent != null && !HTMLUtil.isChildElement(parent.getName(),tagname))
            {
              // Walk up to a parent that can host the new node
              Logger.log("Implicit end of current object: name=" + parent.getName() + ",pos=" + pos + ", next object=" + tagname,5);
              parent = parent.getParent();
            }
  
            // If a parent node exists which can host the new node, append it.
            // If not, write the current block and start a new paragraph or empty element
            if (parent != null)
            {
              // Append the empty node to the parent
              parent.addContent(obj);
              Logger.log("Appended an empty element to parent block: name=" + obj.getName() + ", parent=" + parent.getName(),1);
              // The hosting ancestor becomes the insertion point, closing the objects that were
              // below it.
              mCurObj = parent;
            }
            else
            {
              // Start new block
  
              // First traverse to the root
              mCurObj = mCurObj.getRoot();
  
              // Write the current block (root in this case)
              Logger.log("End of current block: name=" + mCurObj.getName(),1);
              writeCurrentBlock();
  
              if (HTMLUtil.isInlineElement(tagname))
              {
                // If new node is inline then create new paragraph to host it
                Logger.log("Created a new paragraph and appended an inline object: name=" + obj.getName(),1);
                FormattingObject p = new P(mEnclosedInBlock);
                p.addContent(obj);
                // The paragraph becomes the insertion point so later inline content joins it.
                mCurObj = p;
              }
              else
              {
                Logger.log("New empty block: name=" + obj.getName(),1);
                // A block-level empty element with no host is written at once as its own tree.
                mCurObj = obj;
                writeCurrentBlock();
                mCurObj = null;
              }
            }
          }
          else
          {
            // Simply append the new node to the current node
            mCurObj.addContent(obj);
            Logger.log("Appended an empty object to current block: name=" + obj.getName() + ", parent=" + mCurObj.getName(),1);
          }
        }
        else if (HTMLUtil.isInlineElement(tagname))
        {
          // If the current node is null and new node is inline then make the new node part of a new paragraph
          FormattingObject p = new P(mEnclosedInBlock);
          p.addContent(obj);
          // Same as above: the new paragraph collects the following inline content.
          mCurObj = p;
          Logger.log("Created a new paragraph and appended an empty inline object: name=" + obj.getName(),1);
        }
        else
        {
          // Write the empty element as its own block
          mCurObj = obj;
          Logger.log("An empty block: " + mCurObj.getName(),1);
          writeCurrentBlock();
          mCurObj = null;
        }
      }
    }
    else if ("link".equals(tagname))
    {
      importExternalCSS(attrs);
    }
    else if ("base".equals(tagname))
    {
      setBaseURI(attrs);
    }
  }

  @Override
  public void handleText(char[] ch, int pos)
  {
    String value = new String(ch);

    if (Logger.isDebugMode())
    {
      Logger.log("characters: " + value + ", pos=" + pos,1);
    }

    // Text right after a style tag is stylesheet source, not content.
    if ("style".equals(mLastTag))
    {
      // Read style data
      mStyleSheetManager.addStyle(value);
    }
    else if ("title".equals(mLastTag))
    {
      // The title reaches the output only if it arrives before the header is written.
      mTitle = XMLUtil.escape(value);
    }
    else if (!mIgnoredTags.contains(mLastTag))
    {
      try
      {
        // Stray body text with no insertion point starts a new paragraph, writing the header first
        // if needed.
        if (mInBody && mCurObj == null)
        {
          if (!mHeaderWritten)
          {
            writeDocumentHeader();
            mHeaderWritten = true;
          }

          Logger.log("Created new paragraph",4);
          mCurObj = new P(mEnclosedInBlock);
        }

        // Text outside the body with no insertion point, such as head text that is neither style
        // nor title, is dropped.
        if (mCurObj != null)
        {
          // Escaped so that markup characters in the text become entities in the FO output.
          mCurObj.addContent(XMLUtil.escape(value));
        }
      }
      catch(Exception e)
      {
        Logger.log(e,4);
      }
    }
  }

  @Override
  public boolean preserveWhitespace()
  {
    return mPreserveWhitespace;
  }

  private void writeCurrentBlock()
  {
    if (mCurObj != null && mCurObj instanceof FormattingObject)
    {
      // Walk up past inline elements which are not closed properly.
      FormattingObject obj;
      // Climbs past unclosed inline elements; e.g. current "b" inside "i" inside "p" logs b and i
      // and writes from p.
      for (obj = (FormattingObject)mCurObj; obj != null && HTMLUtil.isInlineElement(obj.getName()); obj = obj.getParent())
      {
        Logger.log("Element " + obj.getName() + " does not seem to be closed properly.", 5);
      }
      
      // If every object up to the root is inline, obj ends null and the original current object is
      // written instead.
      if (obj != null)
      {
        mCurObj = obj;
      }
      
      try
      {
        Logger.log("Writing current object: name=" + mCurObj.getName(),1);

        // In full-document output every written tree gets xml:space="preserve" on its top object.
        if (!mEnclosedInBlock)
          mCurObj.setAttribute("xml:space", "preserve");

        // toString serializes the object with its whole subtree; an empty result writes nothing.
        String content = mCurObj.toString();
        if (content != null && content.length() > 0)
        {
          if (mEnclosedInBlock)
          {
            mWriter.write(content);
          }
          else
          {
            mWriter.write(content + "\r\n");
          }
        }
      }
      catch(Exception e)
      {
        Logger.log(e);
      }
    }
  }

  private void writeDocumentHeader()
  {
    // Body-only output writes no header; the enclosed flag is set here, before any body object is
    // created, so every later P and written block sees it.
    if (mProps != null && "true".equals(mProps.getProperty("html2fo-output-body-only")))
    {
      if ("true".equals(mProps.getProperty("html2fo-enclosed-in-block")))
        mEnclosedInBlock = true;
      
      return;
    }

    try
    {
      if (mProps != null)
      {
        String pageSize = mProps.getProperty("html2fo-page-size");
        // A4 is applied first; explicit height and width replace it only when both are given.
        if ("a4".equalsIgnoreCase(pageSize))
        {
          mPageMasterAttrs.put("page-height","29.7cm");
          mPageMasterAttrs.put("page-width","21cm");
        }

        String customHeight = mProps.getProperty("html2fo-page-height");
        String customWidth = mProps.getProperty("html2fo-page-width");

        if (customWidth != null && customHeight != null)
        {
          mPageMasterAttrs.put("page-height",customHeight);
          mPageMasterAttrs.put("page-width",customWidth);
        }
        else
        {
          // Landscape swaps whatever size is set now; e.g. A4 becomes 21cm high and 29.7cm wide,
          // but explicit sizes are never swapped.
          String orientation = mProps.getProperty("html2fo-page-orientation");
          if ("landscape".equalsIgnoreCase(orientation))
          {
            String tmp = mPageMasterAttrs.get("page-height");
            mPageMasterAttrs.put("page-height",mPageMasterAttrs.get("page-width"));
            mPageMasterAttrs.put("page-width",tmp);
          }
        }

        // These are page-master margins, separate from the region-body margins taken from the body
        // tag.
        String customTopMargin = mProps.getProperty("html2fo-margin-top");
        if (customTopMargin != null)
          mPageMasterAttrs.put("margin-top",customTopMargin);

        String customBottomMargin = mProps.getProperty("html2fo-margin-bottom");
        if (customBottomMargin != null)
          mPageMasterAttrs.put("margin-bottom",customBottomMargin);

        String customLeftMargin = mProps.getProperty("html2fo-margin-left");
        if (customLeftMargin != null)
          mPageMasterAttrs.put("margin-left",customLeftMargin);

        String customRightMargin = mProps.getProperty("html2fo-margin-right");
        if (customRightMargin != null)
          mPageMasterAttrs.put("margin-right",customRightMargin);
      }

      // Collects the region-body margins so they are written on the outer fo:block instead of
      // fo:region-body.
      Hashtable<String,String> bodymargins = new Hashtable<String,String>();

      mWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
      mWriter.write("<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" xmlns:fox=\"http://xml.apache.org/fop/extensions\">\r\n");
      mWriter.write("<fo:layout-master-set>\r\n");
      mWriter.write("<fo:simple-page-master master-name=\"main\"");
      // Hashtable iteration order is unspecified, so the attribute order in the output can vary.
      for (Iterator<String> iter = mPageMasterAttrs.keySet().iterator(); iter.hasNext();)
      {
        String key = iter.next();
        String value = mPageMasterAttrs.get(key);
        mWriter.write(" " + key + "=\"" + value + "\"");
      }
      mWriter.write(">\r\n");
      mWriter.write("<fo:region-body");
      for (Iterator<String> iter = mBodyAttrs.keySet().iterator(); iter.hasNext();)
      {
        String key = iter.next();
        String value = mBodyAttrs.get(key);

        if (key.startsWith("margin"))
          bodymargins.put(key, value);
        else
          mWriter.write(" " + key + "=\"" + XMLUtil.escape(value) + "\"");
      }
      mWriter.write("/>\r\n");
      mWriter.write("</fo:simple-page-master>\r\n");
      mWriter.write("</fo:layout-master-set>\r\n");
      mWriter.write("<fo:page-sequence master-reference=\"main\">\r\n");
      // Only a title parsed before this point is written.
      if (mTitle != null)
      {
        mWriter.write("<fo:title>" + mTitle + "</fo:title>\r\n");
      }
      mWriter.write("<fo:flow flow-name=\"xsl-region-body\"");
      for (Iterator<String> iter = mFlowAttrs.keySet().iterator(); iter.hasNext();)
      {
        String key = iter.next();
        String value = mFlowAttrs.get(key);
        mWriter.write(" " + key + "=\"" + XMLUtil.escape(value) + "\"");
      }
      mWriter.write(">\r\n");

      // Every block is written inside this outer block, which writeDocumentFooter closes.
      mWriter.write("<fo:block");
      for (Iterator<String> iter = bodymargins.keySet().iterator(); iter.hasNext();)
      {
        String key = iter.next();
        String value = bodymargins.get(key);
 
        mWriter.write(" " + key + "=\"" + XMLUtil.escape(value) + "\"");
      }
      mWriter.write(">\r\n");
    }
    catch(Exception e)
    {
      Logger.log(e,4);
    }
  }

  private void writeDocumentFooter()
  {
    // Body-only output has no enclosing elements to close.
    if (mProps != null && "true".equals(mProps.getProperty("html2fo-output-body-only")))
    {
      return;
    }
    try
    {
      // Closes the four elements opened by the header, in reverse order.
      mWriter.write("</fo:block>\r\n");
      mWriter.write("</fo:flow>\r\n");
      mWriter.write("</fo:page-sequence>\r\n");
      mWriter.write("</fo:root>\r\n");
    }
    catch(Exception e)
    {
      Logger.log(e,4);
    }
  }

  private void parseBodyAttributes(Hashtable elemAttrs)
  {
    // The stylesheet's body rule is read first and the tag's attributes after it, so the tag
    // overrides the same keys.
    Hashtable ssAttrs = mStyleSheetManager.getStyle("body");
    Iterator iter = ssAttrs.keySet().iterator();

    while (iter.hasNext())
    {
      String key = (String)iter.next();
      Object obj = ssAttrs.get(key);

      if (obj instanceof String)
      {
        // Font sizes are converted before the length check so keyword sizes can also become
        // points.
        if (key.equals("font-size"))
          obj = StyleSheetManager.convertFontSize((String)obj);

        String value = (String)obj;

        // Lengths become points unless the conversion gives NaN, in which case the original text
        // is kept.
        if (HTML2FOUtil.isLength(value))
        {
          double dval = HTML2FOUtil.getPointValue(value);
          if (!Double.isNaN(dval))
            value = dval + "pt";
        }

        // Background, border and margin go to the region-body table; everything else goes to the
        // flow.
        if ( key.startsWith("background") ||
             key.startsWith("border") ||
             key.startsWith("margin"))
          mBodyAttrs.put(key,value);
        else
          mFlowAttrs.put(key,value);
      }
    }

    iter = elemAttrs.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String)iter.next();
      String value = (String)elemAttrs.get(key);

      if (HTML2FOUtil.isLength(value))
      {
        double dval = HTML2FOUtil.getPointValue(value);
        if (!Double.isNaN(dval))
          value = dval + "pt";
      }

      // The background attribute is treated as a repeating image.
      if (key.equalsIgnoreCase("background"))
      {
        mBodyAttrs.put("background-image",value);
        mBodyAttrs.put("background-repeat","repeat");
      }
      else if (key.equalsIgnoreCase("bgcolor"))
      {
        // Known color names become hex values; anything else is kept as written.
        String hexval = HTMLUtil.getColorValue(value.toLowerCase());
        if (hexval != null) value = hexval;

        mBodyAttrs.put("background-color",value);
      }
      else if (key.equalsIgnoreCase("link"))
      {
        String hexval = HTMLUtil.getColorValue(value.toLowerCase());
        if (hexval != null) value = hexval;

        // The link color changes the stylesheet's rule for anchors, so anchors created later use
        // it.
        mStyleSheetManager.updateStyle("a","color",value);
      }
      else if (key.equalsIgnoreCase("text"))
      {
        String hexval = HTMLUtil.getColorValue(value.toLowerCase());
        if (hexval != null) value = hexval;

        mFlowAttrs.put("color",value);
      }
      else if (key.equalsIgnoreCase("style"))
      {
        // Inline style lengths are converted without the NaN check, and here border properties go
        // to the flow rather than the region body.
        Hashtable styles = StyleSheetManager.parseStyle(value);
        Iterator siter = styles.keySet().iterator();

        while (siter.hasNext())
        {
          String skey = ((String)siter.next());
          String svalue = ((String)styles.get(skey));

          if (HTML2FOUtil.isLength(svalue))
          {
            svalue = HTML2FOUtil.getPointValue(svalue) + "pt";
          }
          
          if (skey.startsWith("margin"))
          {
            mBodyAttrs.put(skey,svalue);
          }
          else if (skey.startsWith("background"))
          {
            mBodyAttrs.put(skey,svalue);
          }
          else
          {
            mFlowAttrs.put(skey,svalue);
          }
        }
      }
    }
  }

  private void importExternalCSS(Hashtable attrs)
  {
    String href = (String)attrs.get("href");
    String type = (String)attrs.get("type");
    String rel = (String)attrs.get("rel");

    // Only links whose type mentions css and that carry an href are loaded.
    if (type != null && type.indexOf("css") >= 0 && href != null)
    {
      InputStream is = null;
      String basePath = null;

      try
      {
        basePath = mProps.getProperty("html2fo-base-url");

        if (basePath != null) 
        {
          // A base URL wins over a base file path, and href is joined by plain concatenation, e.g.
          // "/docs/" plus "a.css" gives "/docs/a.css".
          URL url = new URL(basePath + href);
          is = url.openStream();
        }
        else 
        {
          basePath = mProps.getProperty("html2fo-base-filepath");
          File cssFile = new File(basePath + href);
          // Files are read only when their canonical path lies under the base file path.
          if (!isWithinBasePath(basePath, cssFile))
          {
            throw new IOException("External CSS is outside of the base file path: " + href);
          }
          is = new FileInputStream(cssFile);
        }
        // Any failure is logged and leaves the stylesheet unchanged; the stream is closed in the
        // finally block either way.
        mStyleSheetManager.readStyleSheet(is);

        Logger.log("Imported external style sheet : " + basePath + href,1);
      }
      catch(Exception e)
      {
        Logger.log("Failed to load external CSS: href=" + href + ",basePath=" + basePath + ",error=" + e.getMessage(),4);
      }
      finally
      {
        if (is != null)
        {
          try
          {
            is.close();
          }
          catch(Exception e) {}
        }
      }
    }
  }

  /**
   * Compares canonical paths by prefix, e.g. base "/data/html/" rejects "/data/html/../x.css"
   * because it resolves to "/data/x.css".
   */
  private static boolean isWithinBasePath(String basePath, File file) throws IOException
  {
    // An empty or missing base means the current directory; a base ending in a separator is a
    // folder.
    boolean isFolder = basePath == null || basePath.length() == 0
        || basePath.endsWith("/") || basePath.endsWith(File.separator);
    String base = new File(basePath == null || basePath.length() == 0 ? "." : basePath).getCanonicalPath();
    // The trailing separator keeps folder "/docs/" from matching "/docs2/x"; a non-folder base
    // like "/docs/pre" matches by plain prefix, such as "/docs/pre_a.css".
    if (isFolder && !base.endsWith(File.separator))
    {
      base = base + File.separator;
    }
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Hands the configured base to images and other external references; a URL wins over a file
   * path, and with neither the object is left as it is.
   */
  private void setBasePath(ExternalFileReference obj)
  {
    if (mProps != null)
    {
      String baseURL = mProps.getProperty("html2fo-base-url");

      if (baseURL != null)
      {
        obj.setBaseURL(baseURL);
      }
      else
      {
        String baseFilePath = mProps.getProperty("html2fo-base-filepath");
        if (baseFilePath != null)
          obj.setBaseFilePath(baseFilePath);
      }
    }
  }

  /**
   * Acts only when properties exist and no base URL is configured, so a configured URL is never
   * replaced.
   */
  private void setBaseURI(Hashtable attrs)
  {
    String href = (String)attrs.get("href");

    if (href != null && mProps != null && !mProps.containsKey("html2fo-base-url"))
    {
      String baseURL = href.substring(0, href.lastIndexOf("/") + 1);
      if (baseURL.endsWith("://"))
        baseURL = href + "/";

      // With a base file path, a document's base other than http(s) counts only as a file: folder
      // inside it, which then becomes the base file path; any other such base is ignored.
      String baseFilePath = mProps.getProperty("html2fo-base-filepath");
      if (baseFilePath != null && !baseURL.matches("(?i)https?:.*"))
      {
        try
        {
          // Only file: URIs convert to a File; any other scheme throws, and the base is then
          // ignored.
          File baseDir = new File(new URI(baseURL));
          // A child named "x" is tested so that a folder equal to the base path itself passes the
          // prefix check.
          if (!isWithinBasePath(baseFilePath, new File(baseDir, "x")))
          {
            throw new IOException("Base is outside of the base file path: " + href);
          }
          // The accepted folder replaces the base file path, with a trailing separator for later
          // concatenation.
          mProps.put("html2fo-base-filepath", baseDir.getPath() + File.separator);
          Logger.log("Base file path set to : " + baseDir.getPath() + File.separator,1);
        }
        catch(Exception e)
        {
          Logger.log("Ignored base: href=" + href + ",basePath=" + baseFilePath + ",error=" + e.getMessage(),4);
        }
        // In this branch the base never becomes a base URL, whether it was accepted or not.
        return;
      }

      // An http(s) base, or any base when no base file path is set, becomes the base URL, which
      // then takes precedence for CSS and external references.
      mProps.put("html2fo-base-url", baseURL);
      Logger.log("Base URL set to : " + baseURL,1);
    }
  }

  /**
   * True when the insertion point is an SVG element or anything nested under one.
   */
  private boolean inSVG()
  {
    return (mCurObj != null && (mCurObj instanceof SVG || mCurObj instanceof SVGObject));
  }
}
