package oracle.xdo.batch;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Finds the files and directories under a set of roots, so that they can be
 * deleted as a whole.
 */
public class FileSearch
{
  private String[] mRoots;
  private Vector mFound = new Vector();

  public FileSearch(String[] roots)
  {
    mRoots = roots;
  }

  /**
   * Collects every file and directory under the roots, the roots too, each
   * directory after its contents. Symbolic links are not followed.
   */
  public void search()
  {
    mFound.removeAllElements();
    for (int i = 0; i < mRoots.length; i++)
      collect(new File(mRoots[i]));
  }

  private void collect(File file)
  {
    if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
    {
      File[] children = file.listFiles();
      for (int i = 0; children != null && i < children.length; i++)
        collect(children[i]);
    }
    mFound.addElement(file);
  }

  /**
   * Deletes what search() found, contents before their directory.
   */
  public void deleteAll()
  {
    for (int i = 0; i < mFound.size(); i++)
      ((File)mFound.elementAt(i)).delete();
  }
}
