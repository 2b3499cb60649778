package oracle.xdo.template;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.xdo.XDOException;
import oracle.xdo.common.xml.XMLUtil;
import oracle.xdo.template.rtf.FOTemplate;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Translates an RTF template into an XSL stylesheet. The stylesheet holds one xsl: element for
 * each &lt;?...?&gt; tag of the template, in the body or in the help text of a form field, and
 * that element carries the tag's XPath: for-each, for-each-group, if, when, variable and
 * with-param tags give those elements, any other expression an xsl:value-of. Closing and
 * other tags that hold no XPath give nothing, and the layout of the RTF is not translated.
 */
public class RTFProcessor
{
  private static final String XSL_NS = "http://www.w3.org/1999/XSL/Transform";

  /** Tags: command name (any "@context" is dropped), then the attributes of its parts. */
  private static final String[][] COMMANDS = new String[][]{
      {"for-each", "select"},
      {"for-each-group", "select", "group-by"},
      {"if", "test"},
      {"when", "test"},
      {"variable", "name", "select"},
      {"with-param", "name", "select"},
  };

  /** Destinations whose text is no part of the document. */
  private static final List<String> SKIPPED = Arrays.asList(
      "fonttbl", "colortbl", "stylesheet", "info", "pict", "object");

  /** Form field texts, which the template keeps its tags in. */
  private static final List<String> FORM_FIELD_TEXT = Arrays.asList("ffhelptext", "ffstattext");

  private static final Pattern TAG = Pattern.compile("<\\?(.*?)\\?>", Pattern.DOTALL);
  /** Tags that close a block or open one without a condition. */
  private static final Pattern NO_XPATH = Pattern.compile("|end(\\s.*)?|choose:?|otherwise:?",
                                                          Pattern.DOTALL);
  private static final Pattern COMMAND = Pattern.compile("([a-z-]+)(@[a-z]+)?:(.*)",
                                                         Pattern.DOTALL);

  private final InputStream mRTF;
  private OutputStream mOut;

  public RTFProcessor(InputStream rtf)
  {
    mRTF = rtf;
  }

  /**
   * No configuration changes the stylesheet that this writes.
   */
  public void setConfig(Properties props)
  {
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  /**
   * Reads the template and writes the stylesheet.
   */
  public void process() throws XDOException
  {
    try
    {
      XMLDocument doc = new XMLDocument();
      Element sheet = doc.createElementNS(XSL_NS, "xsl:stylesheet");
      sheet.setAttribute("version", "2.0");
      doc.appendChild(sheet);
      Element template = doc.createElementNS(XSL_NS, "xsl:template");
      template.setAttribute("match", "/");
      sheet.appendChild(template);

      Matcher tags = TAG.matcher(readText(mRTF));
      while (tags.find())
      {
        Element e = createElement(doc, tags.group(1).trim());
        if (e != null)
        {
          template.appendChild(e);
        }
      }

      Transformer t = XMLUtil.getTransformerFactory().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(mOut));
    }
    catch (Exception e)
    {
      throw new XDOException(e);
    }
  }

  /**
   * The xsl: element of a tag, or null for a tag that holds no XPath.
   */
  private static Element createElement(XMLDocument doc, String tag)
  {
    if (NO_XPATH.matcher(tag).matches())
    {
      return null;
    }
    Matcher m = COMMAND.matcher(tag);
    if (m.matches())
    {
      for (String[] command : COMMANDS)
      {
        if (command[0].equals(m.group(1)))
        {
          Element e = doc.createElementNS(XSL_NS, "xsl:" + command[0]);
          String[] parts = m.group(3).split(";", command.length - 1);
          for (int i = 0; i < parts.length; i++)
          {
            e.setAttribute(command[i + 1], parts[i].trim());
          }
          return e;
        }
      }
    }
    return FOTemplate.createXSLValueOfElement(doc, tag);
  }

  /**
   * The text of the RTF document: its body and its form field texts, with formatting, tables
   * and hidden destinations left out. Paragraph, line, cell and tab marks become line breaks,
   * and typographic quotes plain ones.
   */
  static String readText(InputStream rtf) throws IOException
  {
    InputStream in = new BufferedInputStream(rtf);
    Charset ansi = Charset.forName("windows-1252");
    StringBuilder text = new StringBuilder();
    // Per open group whether its text is skipped; the last is the current group.
    ArrayList<Boolean> skip = new ArrayList<Boolean>();
    skip.add(Boolean.FALSE);
    int uc = 1;
    int toSkip = 0; // ANSI stand-ins still to skip after a Unicode character
    boolean starred = false;
    int c = in.read();
    while (c >= 0)
    {
      boolean skipped = skip.get(skip.size() - 1).booleanValue();
      String add = null;
      if (c == '{')
      {
        skip.add(Boolean.valueOf(skipped));
        c = in.read();
        continue;
      }
      if (c == '}')
      {
        if (skip.size() > 1)
        {
          skip.remove(skip.size() - 1);
        }
        c = in.read();
        continue;
      }
      if (c == '\\')
      {
        c = in.read();
        if (Character.isLetter(c))
        {
          StringBuilder word = new StringBuilder();
          while (Character.isLetter(c))
          {
            word.append((char) c);
            c = in.read();
          }
          StringBuilder num = new StringBuilder();
          while (c == '-' || (c >= '0' && c <= '9'))
          {
            num.append((char) c);
            c = in.read();
          }
          if (c == ' ')
          {
            c = in.read();
          }
          String w = word.toString();
          int arg = (num.length() > 0 && !"-".equals(num.toString()))
                    ? Integer.parseInt(num.toString()) : 0;
          if (FORM_FIELD_TEXT.contains(w))
          {
            skip.set(skip.size() - 1, Boolean.FALSE);
          }
          else if (starred || SKIPPED.contains(w))
          {
            skip.set(skip.size() - 1, Boolean.TRUE);
          }
          starred = false;
          if (w.equals("bin"))
          {
            in.skip(arg);
          }
          else if (w.equals("uc"))
          {
            uc = arg;
          }
          else if (w.equals("u"))
          {
            if (!skipped)
            {
              text.append((char) arg);
            }
            toSkip = uc;
          }
          else if (w.equals("par") || w.equals("line") || w.equals("cell")
                   || w.equals("row") || w.equals("tab"))
          {
            add = "\n";
          }
          else if (w.equals("lquote") || w.equals("rquote"))
          {
            add = "'";
          }
          else if (w.equals("ldblquote") || w.equals("rdblquote"))
          {
            add = "\"";
          }
          else if (toSkip > 0)
          {
            toSkip--;
          }
        }
        else
        {
          if (c == '\'')
          {
            add = new String(new byte[]{(byte) Integer.parseInt(
                "" + (char) in.read() + (char) in.read(), 16)}, ansi);
          }
          else if (c == '\\' || c == '{' || c == '}')
          {
            add = String.valueOf((char) c);
          }
          else if (c == '*')
          {
            starred = true;
          }
          c = in.read();
        }
      }
      else
      {
        if (c != '\r' && c != '\n')
        {
          add = String.valueOf((char) c);
        }
        c = in.read();
      }

      if (add != null)
      {
        if (toSkip > 0)
        {
          toSkip--;
        }
        else if (!skipped)
        {
          text.append(add);
        }
      }
    }
    return text.toString();
  }
}
