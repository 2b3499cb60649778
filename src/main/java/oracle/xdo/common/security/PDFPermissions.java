package oracle.xdo.common.security;

/**
 * Builds the /P value of the standard security handler. Bits are counted
 * from 1 as in the PDF reference; the reserved bits are set.
 */
public class PDFPermissions
{
  private static final int PRINT = 1 << 2;          // bit 3
  private static final int MODIFY = 1 << 3;         // bit 4
  private static final int COPY = 1 << 4;           // bit 5
  private static final int ANNOT_FORMS = 1 << 5;    // bit 6
  private static final int FILL_FORMS = 1 << 8;     // bit 9
  private static final int ACCESSIBILITY = 1 << 9;  // bit 10
  private static final int ASSEMBLE = 1 << 10;      // bit 11
  private static final int PRINT_HIGH = 1 << 11;    // bit 12

  /**
   * Revision 2: each flag takes one right away.
   */
  public static int get40BitPermissions(boolean noPrint, boolean noChange,
                                        boolean noCopy, boolean noAnnotForms)
  {
    int p = 0xFFFFFFC0;
    if (!noPrint) p |= PRINT;
    if (!noChange) p |= MODIFY;
    if (!noCopy) p |= COPY;
    if (!noAnnotForms) p |= ANNOT_FORMS;
    return p;
  }

  /**
   * Revision 3 and up.
   * @param printing 0 none, 1 low resolution, 2 high resolution
   * @param changes 0 none, 1 inserting, deleting and rotating pages,
   *        2 filling in form fields and signing, 3 commenting as well,
   *        4 any change but extracting pages
   * @param copy copying text and images
   * @param screenReader extracting text for accessibility
   */
  public static int get128BitPermissions(int printing, int changes, boolean copy,
                                         boolean screenReader)
  {
    int p = 0xFFFFF0C0;
    if (printing >= 1) p |= PRINT;
    if (printing >= 2) p |= PRINT_HIGH;
    switch (changes)
    {
      case 1: p |= ASSEMBLE; break;
      case 2: p |= FILL_FORMS; break;
      case 3: p |= FILL_FORMS | ANNOT_FORMS; break;
      case 4: p |= MODIFY | ANNOT_FORMS | FILL_FORMS | ASSEMBLE; break;
      default: break;
    }
    if (copy) p |= COPY;
    if (screenReader) p |= ACCESSIBILITY;
    return p;
  }
}
