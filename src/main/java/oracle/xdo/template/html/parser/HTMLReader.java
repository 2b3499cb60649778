/*
 * Decodes the whole stream with the given charset, lets jsoup build a repaired tree, then reports
 * the tree depth first, with character offsets into the decoded text. The handler gets the
 * document start, then any parse errors, then the tree's events, then the end. A meta that names
 * another charset throws in the middle of the walk, after earlier events have reached the handler.
 * mLastTag is the state the walk shares: the last element started or ended, which decides whether
 * a white-space-only run is dropped.
 */
package oracle.xdo.template.html.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xdo.common.log.Logger;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.ParseError;
import org.jsoup.parser.Parser;

/**
 * Reads an HTML document and reports it to an HTMLContentHandler as a stream of tags and text.
 * jsoup does the tokenizing and the tree repair; this class walks the result in document order,
 * so every start tag gets its end tag, and html, head and body are always reported.
 */
public class HTMLReader
{
  private static final Pattern WHITESPACE = Pattern.compile("[ \t\r\n\f]+");
  /**
   * Takes the charset token from a content value, so "text/html; charset=UTF-8" gives UTF-8.
   */
  private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([^\\s;\"']+)",
                                                         Pattern.CASE_INSENSITIVE);
  private static final String SVG_NS = "http://www.w3.org/2000/svg";

  private HTMLContentHandler mHandler;
  private Charset mCharset;
  private String mLastTag;

  public HTMLReader()
  {
  }

  public void setContentHandler(HTMLContentHandler handler)
  {
    mHandler = handler;
  }

  /**
   * Throws CharsetChangedException when a meta element names a supported charset other than
   * charsetName.
   */
  public void parse(InputStream in, String charsetName) throws IOException
  {
    mCharset = Charset.forName(charsetName);
    // Reset on each parse; while it is null, a white-space-only run counts as between blocks.
    mLastTag = null;

    String html = new String(in.readAllBytes(), mCharset);
    // A byte order mark decodes to U+FEFF; dropping it keeps it out of the text, and offsets then
    // count from after it.
    if (html.startsWith("\uFEFF"))
    {
      html = html.substring(1);
    }

    Parser parser = Parser.htmlParser().setTrackPosition(true);
    if (Logger.isDebugMode())
    {
      // Errors are collected only in debug mode, at most 100; otherwise none are reported.
      parser.setTrackErrors(100);
    }
    Document doc = parser.parseInput(html, "");

    mHandler.handleStartDocument();
    for (ParseError error : parser.getErrors())
    {
      mHandler.handleError(error.getErrorMessage(), error.getPosition());
    }
    for (Node child : doc.childNodes())
    {
      walk(child);
    }
    mHandler.handleEndDocument(html.length());
  }

  private void walk(Node node) throws IOException
  {
    int pos = node.sourceRange().startPos();

    if (node instanceof Element)
    {
      Element elem = (Element)node;
      String name = elem.normalName();
      Hashtable<String,String> attrs = new Hashtable<String,String>();
      for (Attribute attr : elem.attributes())
      {
        attrs.put(attr.getKey().toLowerCase(), attr.getValue());
      }
      if ("meta".equals(name))
      {
        checkCharset(attrs);
      }
      else if ("svg".equals(name) && !attrs.containsKey("xmlns"))
      {
        attrs.put("xmlns", SVG_NS);
      }

      mLastTag = name;
      // An element that jsoup marks self-closing, such as br, with no children gets one simple
      // event and no end tag.
      if (elem.tag().isSelfClosing() && elem.childNodeSize() == 0)
      {
        mHandler.handleSimpleTag(name, attrs, pos);
        return;
      }

      mHandler.handleStartTag(name, attrs, pos);
      for (Node child : elem.childNodes())
      {
        walk(child);
      }
      // Set again after the children, so text after an end tag is judged by this element, not by
      // its last descendant.
      mLastTag = name;
      mHandler.handleEndTag(name, elem.endSourceRange().startPos());
    }
    else if (node instanceof DataNode)
    {
      // raw content of style and script
      mHandler.handleText(((DataNode)node).getWholeData().toCharArray(), pos);
    }
    else if (node instanceof TextNode)
    {
      String text = ((TextNode)node).getWholeText();
      if (!mHandler.preserveWhitespace())
      {
        text = WHITESPACE.matcher(text).replaceAll(" ");
        // white space between blocks is not content
        if (text.equals(" ") && !HTMLUtil.isInlineElement(mLastTag))
        {
          return;
        }
      }
      mHandler.handleText(text.toCharArray(), pos);
    }
    else if (node instanceof Comment)
    {
      mHandler.handleComment(((Comment)node).getData().toCharArray(), pos);
    }
  }

  private void checkCharset(Hashtable<String,String> attrs) throws CharsetChangedException
  {
    String name = attrs.get("charset");
    if (name == null && "content-type".equalsIgnoreCase(attrs.get("http-equiv"))
        && attrs.get("content") != null)
    {
      Matcher m = CHARSET.matcher(attrs.get("content"));
      if (m.find())
      {
        name = m.group(1);
      }
    }
    if (name == null || name.trim().length() == 0)
    {
      return;
    }

    Charset docCharset;
    try
    {
      docCharset = Charset.forName(name.trim());
    }
    catch (Exception e)
    {
      Logger.log("Unsupported document charset ignored: " + name, 4);
      return;
    }
    // Charset.equals compares canonical names, so the alias utf8 read as UTF-8 does not throw.
    if (!docCharset.equals(mCharset))
    {
      throw new CharsetChangedException(mCharset, docCharset);
    }
  }
}
