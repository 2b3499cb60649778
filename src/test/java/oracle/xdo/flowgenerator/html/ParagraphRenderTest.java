/*
 * Renders flowgenerator paragraphs through ParagraphRender, and lists through ListRender, into one
 * StringWriter wrapped by a TmpWriter. It parses the output with Jsoup and checks the inline CSS
 * and elements produced. mBuf and mProps belong to the test instance, so a second render in the
 * same test must clear the buffer first, or both outputs get parsed together. The tests cover
 * fonts, links, page numbers, images, bidi locales, text rules for pseudo-excel output, and
 * numbered and labelled lists.
 */
package oracle.xdo.flowgenerator.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.List;
import oracle.xdo.flowgenerator.ListItem;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.PageNumber;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.flowgenerator.common.TmpWriter;
import oracle.xdo.flowgenerator.html.table.TableRender;

public class ParagraphRenderTest
{
  private final StringWriter mBuf = new StringWriter();
  private final HTMLGenProps mProps = new HTMLGenProps();

  private Document render(Paragraph para, String locale)
  {
    // The TmpWriter must be flushed before the buffer is read, or the output may be incomplete.
    TmpWriter out = new TmpWriter(mBuf);
    new ParagraphRender(out, mProps, new CSS(), locale).render(para);
    out.flush();
    // parseBodyFragment places the output inside a body, which is what the "body > p" selector
    // relies on.
    return Jsoup.parseBodyFragment(mBuf.toString());
  }

  private static Paragraph para(Object... chunks)
  {
    Paragraph p = new Paragraph();
    for (Object c : chunks)
      p.getContents().add(c);
    return p;
  }

  @Test
  public void paragraphWithFontsLinkPageNumberAndImage()
  {
    // Style bits 1 and 4 show up below as a b element and underline, and the two colours as
    // foreground blue and background yellow.
    Font bold = new Font("Arial", 1 | 4, 12f, 0x0000ff, 0xffff00);
    Font serif = new Font("serif", 0, 10.5f, 0, -1);
    // The LinkURI with 0 and a URL opens the link and the one with 1 and nulls closes it, so only
    // "site" lies inside the anchor; the '<', '>' and '&' in the text and URL must come back
    // unchanged after parsing.
    Paragraph p = para(new Text("Total <net> & ", bold, null),
                       new LinkURI(0, "http://example.com/?a=1&b=2", "_blank", false),
                       new Text("site", serif, null), new LinkURI(1, null, null, false),
                       new LineBreak(), new Text("page ", serif, null),
                       new PageNumber(serif, 3), new Image("logo.png", 72f, 36f));
    // Alignment 2 gives center.
    p.setAlignment(2);
    p.setSpaceBefore(6f);
    p.setStartMargin(10f);
    // Border style 4 gives solid.
    p.setBorder(Paragraph.TOP, 1f, 4, 0xff0000);
    p.setBackgroundColor(0xeeeeee);

    Document doc = render(p, "en-US");
    Element el = doc.selectFirst("body > p");
    String style = el.attr("style");
    assertTrue(style.contains("text-align: center;"), style);
    // margin-bottom is written as 0pt even though it was never set.
    assertTrue(style.contains("margin-top: 6pt;margin-bottom: 0pt;margin-left: 10pt;"), style);
    assertTrue(style.contains("border-top-width: 1pt;border-top-color: #ff0000;" +
                              "border-top-style: solid;"), style);
    assertTrue(style.contains("background-color: #eeeeee;"), style);

    Element span = el.child(0);
    assertEquals("font-family: 'Arial';font-size: 12pt;color: #0000ff;" +
                 "background-color: #ffff00;text-decoration: underline;", span.attr("style"));
    assertEquals("Total <net> & ", span.selectFirst("b").wholeText());

    Element a = el.selectFirst("a");
    assertEquals("http://example.com/?a=1&b=2", a.attr("href"));
    assertEquals("_blank", a.attr("target"));
    assertEquals("text-decoration: none;", a.attr("style"));
    assertEquals("site", a.text());
    assertTrue(a.child(0).attr("style").startsWith("font-family: serif;font-size: 10.5pt;"));

    assertEquals(1, el.select("br").size());
    // The page number is rendered in the element with id page_number and shows the value 3 passed
    // to PageNumber.
    assertEquals("3", el.getElementById("page_number").text());
    Element img = el.selectFirst("img");
    assertEquals("logo.png", img.attr("src"));
    assertEquals("width: 72pt; height: 36pt;", img.attr("style"));
  }

  /**
   * Under ar-SA the start side is drawn on the right: the start margin and start border go right,
   * the end border goes left, alignment 1 gives left, style 2 gives dotted and style 3 gives
   * dashed.
   */
  @Test
  public void bidiLocaleDrawsStartSideOnTheRight()
  {
    Paragraph p = para(new Text("\u0645\u0631\u062d\u0628\u0627", null, null));
    p.setStartMargin(20f);
    p.setAlignment(1);
    p.setBorder(Paragraph.START, 2f, 2, 0xff0000);
    p.setBorder(Paragraph.END, 1f, 3, 0x0000ff);

    String style = render(p, "ar-SA").selectFirst("p").attr("style");
    assertTrue(style.contains("text-align: left;"), style);
    assertTrue(style.contains("margin-right: 20pt;"), style);
    assertTrue(style.contains("border-right-width: 2pt;border-right-color: #ff0000;" +
                              "border-right-style: dotted;"), style);
    assertTrue(style.contains("border-left-width: 1pt;border-left-color: #0000ff;" +
                              "border-left-style: dashed;"), style);
  }

  @Test
  public void textRules()
  {
    // With pseudo-excel output, text starting with '=' gets a leading apostrophe, and curly quotes
    // become straight ones once smart quote replacement is on.
    mProps.mOutputType = "pseudo-excel";
    mProps.mReplaceSmartQuotes = true;
    Font f = new Font("Arial", 0, 10f, 0, -1);
    Paragraph p = para(new Text("=SUM(A1:A3)", null, null),
                       new Text("\u201cquoted\u201d", f, null),
                       new Text("secret", new Font("Arial", 0x10, 10f, 0, -1), null));
    p.setHeaderLevel(2);

    Element h = render(p, null).selectFirst("h2");
    assertEquals("'=SUM(A1:A3)\"quoted\"", h.text());
    assertFalse(h.html().contains("secret"));

    // Clearing the buffer keeps the first paragraph out of the next parse.
    mBuf.getBuffer().setLength(0);
    // A paragraph of only whitespace renders as a p holding a br.
    Document blank = render(para(new Text(" \t", f, null)), null);
    assertEquals(1, blank.select("p > br").size());
  }

  /**
   * Builds a list item from a label paragraph and one body paragraph, whose start margin of 36 is
   * the one the list test expects not to see.
   */
  private static ListItem item(String label, String body, Font f)
  {
    Paragraph lp = para(new Text(label, f, null));
    Paragraph bp = para(new Text(body, f, null));
    bp.setCurrentFont(f);
    bp.setStartMargin(36f);
    Vector v = new Vector();
    v.add(bp);
    return new ListItem(lp, v);
  }

  @Test
  public void listsWithLabels()
  {
    Font f = new Font("Arial", 0, 11f, 0, -1);
    TmpWriter out = new TmpWriter(mBuf);
    ListRender lr = new ListRender(out, new TableRender(out, mProps, null, "en"), mProps,
                                   new CSS(), "en");
    // The list whose labels are "3." and "4." renders as an ol with start="3".
    List decimal = new List(3f, 0f, 0f, 0f);
    decimal.getListItems().add(item("3.", "third", f));
    decimal.getListItems().add(item("4.", "fourth", f));
    List other = new List(-5f, 0f, 0f, 0f);
    other.getListItems().add(item("a)", "first", f));
    lr.render(decimal);
    lr.render(other);
    out.flush();

    Document doc = Jsoup.parseBodyFragment(mBuf.toString());
    Element ol = doc.selectFirst("ol");
    assertEquals("3", ol.attr("start"));
    assertEquals("margin-top: 3pt;margin-bottom: 0pt;", ol.attr("style"));
    assertEquals(2, ol.select("> li > p").size());
    assertEquals("fourth", ol.child(1).text());
    // The body's 36pt start margin is not copied into the li's paragraph.
    assertFalse(ol.child(1).child(0).attr("style").contains("margin-left"));

    Element ul = doc.selectFirst("ul");
    // The "a)" list renders as a ul with its markers switched off, so the label is drawn as text.
    assertTrue(ul.attr("style").endsWith("margin-top: 0pt;margin-bottom: 0pt;" +
                                         "list-style-type: none;"));
    Element label = ul.selectFirst("li > p > span");
    assertEquals("a)", label.text());
    assertTrue(label.attr("style").startsWith("width: 40px; display: inline-block; " +
                                              "text-align : right;"));
    // The label span and the body text sit in the same p, so their text joins as "a)first".
    assertEquals("a)first", ul.selectFirst("li > p").text());
  }
}
