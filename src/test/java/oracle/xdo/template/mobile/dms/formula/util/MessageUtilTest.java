/*
 * Checks MessageUtil formatting and its locale bundles. The test changes the JVM-wide default
 * locale and System.out and restores both in finally. It formats one message in US English and
 * runs each bundle class's main by reflection. It formats the message under each bundle locale,
 * expecting a new text every time. Each en_XC entry must be the root text wrapped with its bundle
 * path and key.
 */
package oracle.xdo.template.mobile.dms.formula.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class MessageUtilTest
{
  /**
   * Each suffix names a bundle class, MessageUtil.BUNDLE plus "_" plus the suffix.
   */
  static final String[] LOCALES = { "ar_XB", "en_XA", "en_XC", "uk" };

  @Test
  public void formatsInTheDefaultLocaleAndInEachBundleLocale() throws Exception
  {
    Locale saved = Locale.getDefault();
    PrintStream out = System.out;
    try
    {
      Locale.setDefault(Locale.US);
      String base = MessageUtil.format("UNMATCHED_PAIR", "(", "3 * (5-1", ")");
      assertEquals("\nError:  Unmatched '(' in '3 * (5-1' \n\tExpected ')' to match '('.\n", base);

      // Each main prints its samples and two messages in the default locale
      for (String loc : LOCALES)
      {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        // main is static, so the target is null; the cast to Object passes the array as the single
        // String[] argument instead of spreading it as varargs.
        Class.forName(MessageUtil.BUNDLE + "_" + loc).getMethod("main", String[].class)
             .invoke(null, (Object)new String[0]);
        // The default is still US here, so main's last printed line must equal the base message.
        assertTrue(buf.toString("UTF-8").endsWith(base + System.lineSeparator()), loc);
      }

      Set<String> texts = new HashSet<String>(Set.of(base));
      for (String loc : LOCALES)
      {
        // forLanguageTag needs hyphens, hence the replace.
        Locale.setDefault(Locale.forLanguageTag(loc.replace('_', '-')));
        texts.add(MessageUtil.format("UNMATCHED_PAIR", "(", "3 * (5-1", ")"));
      }
      // The base text plus four localized ones, all different.
      assertEquals(5, texts.size());

      // The base texts are the en_XC texts without their markers
      ResourceBundle english = ResourceBundle.getBundle(MessageUtil.BUNDLE, Locale.ROOT);
      ResourceBundle pseudo = ResourceBundle.getBundle(MessageUtil.BUNDLE, new Locale("en", "XC"));
      for (String key : Collections.list(pseudo.getKeys()))
        assertEquals(pseudo.getString(key), "[[xdo/src/" + MessageUtil.BUNDLE.replace('.', '/') + ".java:::" +
                                            key + ":::" + english.getString(key) + "]]");
    }
    finally
    {
      Locale.setDefault(saved);
      System.setOut(out);
    }
  }
}
