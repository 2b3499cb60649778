/*
 * Feeds one style sheet to StyleSheetManager and reads back the properties stored per selector.
 * Selectors are lowercased, and each selector of a group gets the rules. Shorthands are expanded
 * into per-side properties, and combinators nest: a child rule sits under ">" in its parent's
 * entry, a descendant rule under the inner tag.
 */
package oracle.xdo.template.html.html2fo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

public class StyleSheetManagerTest
{
  @Test
  public void storesRulesExpandedUnderTheirSelectorKeys()
  {
    StyleSheetManager ssm = new StyleSheetManager();
    // The sheet is wrapped in HTML comment markers and holds an @import, a print-only @media block
    // and a CSS comment, none of which may add rules.
    ssm.addStyle("<!-- @import url(x.css); @media print { p { color: red } }\n"
                 + "/* comment */ P.c, #i { margin: 1px 2px; border: thin dotted red !important }\n"
                 + "div > EM { white-space: pre } td[title='a b'] { color: blue } ul li { color: gray } -->");

    Hashtable c = ssm.getStyle("p.c");
    // margin: 1px 2px gives 1px to top and bottom and 2px to left and right; the border shorthand
    // splits into width, style and color per side.
    assertEquals("1px", c.get("margin-bottom"));
    assertEquals("2px", c.get("margin-left"));
    assertEquals("thin", c.get("border-top-width"));
    assertEquals("dotted", c.get("border-left-style"));
    assertEquals("red", c.get("border-right-color"));
    assertEquals(c, ssm.getStyle("#i"));
    // the default stylesheet is kept, the print rule is not read
    assertEquals("1.12em", ssm.getStyle("p").get("margin-top"));
    assertNull(ssm.getStyle("p").get("color"));

    Hashtable em = (Hashtable)((Hashtable)ssm.getStyle("div").get(">")).get("em");
    // white-space: pre maps to two FO properties.
    assertEquals("preserve", em.get("white-space-treatment"));
    assertEquals("no-wrap", em.get("wrap-option"));
    // The attribute value's single quotes become double quotes in the key.
    assertEquals("blue", ssm.getStyle("td[title=\"a b\"]").get("color"));
    assertEquals("gray", ((Hashtable)ssm.getStyle("ul").get("li")).get("color"));
  }
}
