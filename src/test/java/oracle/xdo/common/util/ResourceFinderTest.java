/*
 * Builds a class path of a directory, a jar and a nonexistent folder, then checks that
 * ResourceFinder finds files by name in both kinds of entry. It also checks the
 * name-to-application map that getEJBConfig builds from the BC4J configs it finds.
 */
package oracle.xdo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ResourceFinderTest
{
  /**
   * Wraps AppModuleConfig lines in the minimal BC4JConfig document used by the finder.
   */
  private static String config(String... modules)
  {
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<BC4JConfig version=\"11.1\">\n"
                                         + "<AppModuleConfigBag>\n");
    for (String m : modules)
      sb.append(m).append('\n');
    return sb.append("</AppModuleConfigBag>\n</BC4JConfig>\n").toString();
  }

  @Test
  public void findsConfigsInDirectoriesAndJarsOfTheClassPath(@TempDir File dir) throws Throwable
  {
    // The config sits two levels below the class path root, so the search must descend into
    // subdirectories.
    File classes = new File(dir, "classes/a/b");
    classes.mkdirs();
    Files.writeString(new File(classes, "bc4j.xcfg").toPath(), config(
      "<AppModuleConfig name=\"OrdersLocal\" DeployPlatform=\"LOCAL\" ApplicationName=\"x.Orders\"/>",
      "<AppModuleConfig name=\"OrdersEjb\" DeployPlatform=\"EjbIas\" ApplicationName=\"x.Orders\"/>"));
    // This file holds the name only as text, so a match must come from a file name, not from
    // contents.
    Files.writeString(new File(classes, "notes.txt").toPath(), "bc4j.xcfg");
    File jar = new File(dir, "lib.jar");
    try (JarOutputStream j = new JarOutputStream(new FileOutputStream(jar)))
    {
      j.putNextEntry(new JarEntry("c/d/bc4j.xcfg"));
      j.write(config("<AppModuleConfig name=\"Ledger\" DeployPlatform=\"Ejb\" ApplicationName=\"y.Ledger\"/>",
                     "<AppModuleConfig name=\"Other\" ApplicationName=\"y.Other\"/>")
              .getBytes(StandardCharsets.UTF_8));
      // A class entry beside the config, which must not be reported.
      j.putNextEntry(new JarEntry("c/d/Other.class"));
    }
    String old = System.getProperty("java.class.path");
    // The nonexistent folder at the end must be skipped without error; the old class path is
    // restored in finally.
    System.setProperty("java.class.path", new File(dir, "classes") + File.pathSeparator + jar
                       + File.pathSeparator + new File(dir, "missing"));
    ResourceFinder rf = new ResourceFinder();
    try
    {
      ArrayList<String> found = rf.findFilesInClassPath("bc4j.xcfg");
      assertEquals(2, found.size(), found.toString());
      // A directory hit is reported as the file's absolute path.
      assertEquals(new File(classes, "bc4j.xcfg").getAbsolutePath(), found.get(0));
      // A jar hit is the jar path and the entry name joined by ';'.
      assertEquals(jar.getPath() + ";c/d/bc4j.xcfg", found.get(1));
      assertEquals(0, rf.findResourceInDirectory(new File(dir, "missing"), "bc4j.xcfg").size());

      Map<String, String> ejb = rf.getEJBConfig();
      // Only EJB deployments are kept, mapped from name to ApplicationName: the EjbIas and Ejb
      // entries stay, while LOCAL and a config without DeployPlatform are left out.
      assertEquals(Map.of("OrdersEjb", "x.Orders", "Ledger", "y.Ledger"), ejb);
    }
    finally
    {
      System.setProperty("java.class.path", old);
    }
  }
}
