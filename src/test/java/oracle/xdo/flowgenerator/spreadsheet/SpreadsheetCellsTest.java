/*
 * Covers three spreadsheet layout parts. ColumnPos builds column borders from cell positions and
 * maps a cell to its first column and span. TableRowSpanCalc shares the rows a tall spanning cell
 * needs among the rows it spans. SSTable and SSNewPage markers are written and read back through
 * LeafNode using the class ids registered in LeafDataFactory, after which the sheet markers are
 * rendered into a SpreadsheetGenerator.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.TableAttribute;

public class SpreadsheetCellsTest
{
  @Test
  public void columnsAndSpansFromPositions()
  {
    ColumnPosIntf cp = new ColumnPos();
    cp.addColumn(0f, 30f);
    cp.addColumn(30f, 60f);
    cp.addColumn(0f, 90f);
    cp.addColumn(91f, 20f);   // rounds to 93 and 111
    // The distinct borders are 0, 30, 90, 93 and 111, which makes 5.
    assertEquals(5, cp.getNumbers().length);

    // 0 to 90 crosses the border at 30, so the cell starts in column 0 and spans 2 columns.
    ColumnPos.ColInfo all = cp.calcColInfo(0f, 90f);
    assertEquals(0, all.getCol());
    assertEquals(2, all.getColCount());
    assertEquals(1, cp.calcColInfo(30f, 60f).getCol());
    assertEquals(1, cp.calcColInfo(30f, 60f).getColCount());
    // a position between borders falls to the column on its left
    assertEquals(1, cp.calcColInfo(40f, 10f).getCol());
    // 91 rounds to border 93, which starts column 3 (93 to 111), after 0–30, 30–90 and 90–93.
    ColumnPos.ColInfo last = cp.calcColInfo(91f, 20f);
    assertEquals(3, last.getCol());
    assertEquals(1, last.getColCount());
  }

  @Test
  public void rowSpanSpreadsTheRowsATallCellNeeds()
  {
    SpreadsheetGenerator gen = new SpreadsheetGenerator();
    // The calculator is built for 2 columns; a spans 2 rows but needs 3 row units of height.
    TableRowSpanCalc calc = new TableRowSpanCalc(2);
    SSCell a = new SSCell();
    a.setRowSpan(2);
    a.setRowCount(3);
    SSCell b = new SSCell();
    calc.updateCell(0, a);
    calc.updateCell(1, b);
    SSRow row1 = new SSRow();
    assertEquals(2, calc.updateRow(gen, row1));
    // The first row gets 1 unit, leaving a with 1 spanned row still to place.
    assertEquals(1, row1.getRowCount());
    assertFalse(calc.getHasSpanRow());
    assertEquals(1, calc.getUnusedRowSpanCount());

    SSCell c = new SSCell();
    calc.updateCell(1, c);
    SSRow row2 = new SSRow();
    assertEquals(1, calc.updateRow(gen, row2));
    assertTrue(calc.getHasSpanRow());
    // The second row takes the remaining 3 - 1 = 2 units, so a's span grows to 1 + 2 = 3, while c
    // fills that row with span 1.
    assertEquals(2, row2.getRowCount());
    assertEquals(3, a.getRowRowCount());
    assertEquals(3, a.getRowSpan());
    assertEquals(2, c.getRowRowCount());
    assertEquals(1, c.getRowSpan());
    assertEquals(0, calc.getUnusedRowSpanCount());
  }

  @Test
  public void markerCellsThroughTheTreeStorage() throws Exception
  {
    LeafDataFactory fac = new LeafDataFactory();
    // The ids 5 and 7 are written with each node and pick the class to rebuild on read, so nodes
    // must be read in the order they were written.
    fac.register(5, SSNewPage.class);
    fac.register(7, SSTable.class);

    TableAttribute ta = new TableAttribute();
    ta.getColumnWidths().add(20f);
    ta.getColumnWidths().add(30f);
    SSTable table = new SSTable(ta);
    table.setX(10f);
    SSNewPage name = new SSNewPage("Totals", SSNewPage.CODE_SHEETNAME);
    SSNewPage sheet = new SSNewPage("Sales", SSNewPage.CODE_NEWSHEET);
    sheet.setRow(4);
    LeafNode sheetNode = new LeafNode(sheet);
    // The sheet mode is set after the LeafNode wraps the marker and still comes back as 2 after
    // the read.
    sheet.setSheetMode((short)2);

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    new LeafNode(table).write(out, fac);
    new LeafNode(name).write(out, fac);
    sheetNode.write(out, fac);
    // Writing leaves the node clean, and setting the name it already holds keeps it clean.
    assertFalse(sheetNode.isDirty());
    sheet.setSheetName("Sales");
    assertFalse(sheetNode.isDirty());

    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    SSTable t2 = (SSTable)LeafNode.read(in, fac).getData();
    // The row count comes back as 0.
    assertEquals(0, t2.getRowCount());
    // With x = 10 and widths 20 and 30, the right edge is 10 + 20 + 30 = 60, and the index 5, past
    // the last column, gives the same edge.
    assertEquals(60f, t2.getCellX(2));
    assertEquals(60f, t2.getCellX(5));

    SpreadsheetGenerator gen = new SpreadsheetGenerator();
    SSNewPage n2 = (SSNewPage)LeafNode.read(in, fac).getData();
    // Rendering the sheet-name marker returns false and only stores the name for the next sheet.
    assertFalse(n2.render1(gen, null, null, null));
    assertEquals("Totals", gen.mNextSheetName);
    LeafNode node3 = LeafNode.read(in, fac);
    SSNewPage s2 = (SSNewPage)node3.getData();
    assertEquals(2, s2.getSheetMode());
    assertEquals(4, s2.calcNextSiblingRow());
    s2.render1(gen, null, null, null);
    assertEquals("Sales", gen.mSheetNames.get(0));
    s2.setSheetName("Q2");
    // After a read, renaming to a different name marks the node dirty.
    assertTrue(node3.isDirty());
  }
}
