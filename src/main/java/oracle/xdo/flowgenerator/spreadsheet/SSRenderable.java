package oracle.xdo.flowgenerator.spreadsheet;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.excel.xlsx.XLSXWriter;

/**
 * Cell data that renders itself.  The spreadsheet generator calls render1 in its first pass and
 * render2 in its second.
 */
public interface SSRenderable
{
  public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent,
                         XLSXWriter writer);

  public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent,
                         XLSXWriter writer);
}
