/*
 * Renders a table row as fo:table-row, pairing its cells with per-column slot tables set through
 * setColumnAttributes. A slot may hold "width" (a Double in points or a percentage string) and
 * "number-rows-spanned"; toString skips slots still covered by a span from an earlier row and
 * lowers those counters in place, changing the caller's tables. Each cell gets the slot's
 * attributes, the row-wide cell attributes and borders chosen from the frame and rules flags.
 * getColumnWidths builds such slot tables for this row from its cells and the previous row's
 * slots.
 */
package oracle.xdo.template.html.html2fo;

import java.util.Hashtable;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.html.parser.HTMLUtil;

public class TR extends TableObject implements TableSection
{
  private Vector<Hashtable> mCols = null;

  public TR(java.util.Hashtable attrs, StyleSheetManager ssm)
  {
    super("tr", attrs, ssm);
    mSupportedInStrictMode = false;
    // align becomes the row's own text-align, while valign and bgcolor go to setCellAttribute; a
    // bgcolor that HTMLUtil converts is replaced by the converted value.
    if( attrs.containsKey("align") )
    {
      String val = (String)attrs.get("align");
      setAttribute("text-align", val);
    }

    if( attrs.containsKey("valign") )
    {
      String attrval = (String)attrs.get("valign");
      setCellAttribute("vertical-align", attrval);
    }

    if( attrs.containsKey("bgcolor") )
    {
      String val = (String)attrs.get("bgcolor");
      String hexval = HTMLUtil.getColorValue(val);
      if( hexval != null )
        val = hexval;

      setCellAttribute("background-color", val);
    }
  }

  public void setColumnAttributes(Vector<Hashtable> cols)
  {
    mCols = cols;
  }

  /**
   * Bits read by applyBorderStyles: 0x0001 top, 0x0100 bottom, 0x1000 left of the first cell,
   * 0x0010 right of the last cell.
   */
  private int mFrameFlag = 0x0000;
  /**
   * Whether the top edge follows the frame bit instead of the rules bit; mBottom does the same for
   * the bottom edge.
   */
  private boolean mTop = false;
  private boolean mBottom = false;
  /**
   * Bit 0x0001 draws top and bottom borders on edges the frame doesn't own, 0x0010 the left and
   * right ones.
   */
  private int mRulesFlag = 0x0000;
  /**
   * Zero or less turns off all border output.
   */
  private double mBorderWidth = 0.0f;
  private String mBorderStyle = null;
  private String mBorderColor = null;

  public void setFrameFlag(int flag, boolean top, boolean bottom)
  {
    mFrameFlag = (flag & 0xffff);
    mTop = top;
    mBottom = bottom;
  }

  public void setRulesFlag(int flag)
  {
    mRulesFlag = (flag & 0x0fff);
  }

  public void setBorder(double width, String style, String color)
  {
    mBorderWidth = width;
    mBorderStyle = style;
    mBorderColor = color;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("<fo:table-row");
    buf.append(getAttributesString());
    buf.append(">");

    // Just in case we have more columns then cells
    int colsize = (mCols != null && mCols.size() > mContents.size() ? mCols.size() :mContents.size());
    int colsIdx = 0;
    int contIdx = 0;
    for( int i=0; i<colsize; i++ )
    {
      int rowspan = 0;
      Hashtable colattrs = null;
      if( mCols != null ) // colgroups have been specified
      {
        colattrs = mCols.elementAt(colsIdx++);
        // Any cells belonging to existing table row span should be inserted
        // before use cells in current row
        if( colattrs.containsKey("number-rows-spanned") )
        {
          rowspan = ((Integer)colattrs.get("number-rows-spanned")).intValue();
          // A stored 2 becomes 1 here and the key is dropped on the next row; this iteration is
          // used up without taking a cell.
          if( --rowspan > 0 )
          {
            colattrs.put("number-rows-spanned", new Integer(rowspan));
          }
          else
            colattrs.remove("number-rows-spanned");
          continue;
        }
      }

      if( mContents.size() > contIdx )
      {
        Object obj = mContents.elementAt(contIdx++);
        if( obj instanceof TableCell )
        {
          TableCell cell = (TableCell)obj;
          // Slot attributes go in first, then the row-wide cell attributes replace any shared
          // keys, and applyBorderStyles writes last.
          Hashtable cellattrs = new Hashtable();
          if( colattrs != null )
            cellattrs.putAll(colattrs);

          cellattrs.putAll(mCellAttrs);

          int colspan = 0;
          String cspanstr = cell.getAttribute("number-columns-spanned");
          if( cspanstr != null )
            colspan = new Integer(cspanstr).intValue() - 1;

          // colsIdx has already been advanced, so a value of 1 means the first slot; a spanning
          // cell is the last when its last slot is. Without column data colsIdx stays 0, and no
          // cell counts as first or last.
          applyBorderStyles(cellattrs, (colsIdx == 1), (colsIdx + colspan == colsize));

          buf.append(cell.toString(cellattrs));

          rowspan = 0;
          // A cell spanning rows leaves span minus one on each of its column slots, so the
          // following row skips them; for example, a rowspan of 3 stores 2.
          String rspanstr = cell.getAttribute("number-rows-spanned");
          if( rspanstr != null )
            rowspan = new Integer(rspanstr).intValue() - 1;

          if( rowspan > 0 )
          {
            // Marks this cell's slot and the colspan slots after it, capped at the column count.
            colattrs.put("number-rows-spanned", rowspan);
            for( int j=0; j<colspan && colsIdx+j < mCols.size(); j++ )
              mCols.elementAt(colsIdx+j).put("number-rows-spanned", rowspan);
          }

          // Skips the loop and column slots covered by a column span; for example, a colspan of 3
          // advances both by 2 more.
          i += colspan;
          if( mCols != null )
            colsIdx += colspan;
        }
        else
        {
          // Non-cell content is logged and skipped, and the slot index is stepped back so the next
          // cell takes that slot.
          Logger.log("Element <"+((FormattingObject)obj).getName()+"> should not exist under <"+getName()+"> and is not converted to FO", 5);
          colsIdx--;
        }
      }
      else // no more cells defined
      {
        // Pads a row with fewer cells than slots using empty self-closing cells that carry the
        // slot's attributes.
        buf.append("<fo:table-cell");
        Hashtable cellattrs = new Hashtable(colattrs);
        cellattrs.putAll(mCellAttrs);
        applyBorderStyles(cellattrs, (colsIdx == 1), (colsIdx == colsize));
        buf.append(getAttributesString(cellattrs));
        buf.append("/>");
        contIdx++;
      }
    }

    buf.append("</fo:table-row>");
    return buf.toString();
  }

  /**
   * Outer edges use frame bits and inner ones rules bits: with a 1.0 width, rules 0x0010 and no
   * frame, every cell but the first gets a "1.0pt" left border and every cell but the last a right
   * one.
   */
  private void applyBorderStyles(Hashtable cellattrs, boolean firstcol, boolean lastcol)
  {
    if( mBorderWidth > 0.0f )
    {
      if( (mTop && (mFrameFlag & 0x0001) > 0) ||
          (!mTop && (mRulesFlag & 0x0001) > 0) )
      {
        cellattrs.put("border-top-width", mBorderWidth+"pt");
        cellattrs.put("border-top-style", mBorderStyle);
        cellattrs.put("border-top-color", mBorderColor);
      }

      if( (mBottom && (mFrameFlag & 0x0100) > 0) ||
          (!mBottom && (mRulesFlag & 0x0001) > 0) )
      {
        cellattrs.put("border-bottom-width", mBorderWidth+"pt");
        cellattrs.put("border-bottom-style", mBorderStyle);
        cellattrs.put("border-bottom-color", mBorderColor);
      }

      if( (firstcol && (mFrameFlag & 0x1000) > 0) ||
          (!firstcol && (mRulesFlag & 0x0010) > 0) )
      {
        cellattrs.put("border-left-width", mBorderWidth+"pt");
        cellattrs.put("border-left-style", mBorderStyle);
        cellattrs.put("border-left-color", mBorderColor);
      }

      if( (lastcol && (mFrameFlag & 0x0010) > 0) ||
          (!lastcol && (mRulesFlag & 0x0010) > 0) )
      {
        cellattrs.put("border-right-width", mBorderWidth+"pt");
        cellattrs.put("border-right-style", mBorderStyle);
        cellattrs.put("border-right-color", mBorderColor);
      }
    }
  }

  /**
   * lastRow must not be null; an empty vector means no earlier row. A width of -1 marks a cell
   * width that is absent or unreadable.
   */
  public Vector<Hashtable> getColumnWidths(Vector<Hashtable> lastRow)
  {
    Vector<Hashtable> columns = new Vector<Hashtable>();
    int lridx = 0;
    int colcnt = 0;
    for( int i=0; i<mContents.size(); i++ )
    {
      int colspan = 1;
      int rowspan = 1;
      double colwidth = -1.0f;
      double colwpct = -1.0f;
      double lrColwidth = -1.0f;
      double lrColwpct = -1.0f;

      Object obj = mContents.elementAt(i);
      if( obj instanceof TableCell  )
      {
        TableCell cell = (TableCell)obj;
        String widthstr = cell.getAttribute("width");
        if( widthstr != null )
        {
          if( widthstr.endsWith("%") )
          {
            colwpct = HTML2FOUtil.getPercentage(widthstr);
            if( Double.isNaN(colwpct) )
              colwpct = -1.0f;
          }
          else
          {
            colwidth = HTML2FOUtil.getPointValue(widthstr);
            if( Double.isNaN(colwidth) )
              colwidth = -1.0f;
          }
        }

        String cspanstr = cell.getAttribute("number-columns-spanned");
        String rspanstr = cell.getAttribute("number-rows-spanned");
        // Span values must be numeric or the Integer conversion throws.
        if( cspanstr != null )
          colspan = new Integer(cspanstr);

        if( rspanstr != null )
          rowspan = new Integer(rspanstr);

        // split a specified width evenly across the spanned columns
        if( colspan > 1 )
        {
          // A 300pt cell spanning 3 gives 100pt per slot; 60% over 2 gives 30%.
          if( colwidth > 0.0f )
            colwidth = colwidth / (double)colspan;
          else if( colwpct > 0.0f )
            colwpct = colwpct / (double)colspan;
        }

        for( int j=0; j<colspan; j++ )
        {
          Hashtable coldata = new Hashtable();
          // Before each slot this cell fills, previous-row slots whose span is still above 1 are
          // copied through with the span lowered by one, pushing the cell right; e.g. a slot
          // spanning 2 yields one spanning 1 with the same width. The loop stops at the first slot
          // whose span ends, and that slot's width is compared below.
          while( lridx < lastRow.size() )
          {
            lrColwidth = -1.0f;
            lrColwpct = 0.0f;
            int lrRowspan = 1;
            Hashtable lrColumn = lastRow.elementAt(lridx++);
            if( lrColumn != null )
            {
              Object num = lrColumn.get("number-rows-spanned");
              if( num != null )
                lrRowspan = ((Integer)num).intValue();

              num = lrColumn.get("width");
              if( num != null )
              {
                if( num instanceof java.lang.Double )
                  lrColwidth = ((Double)num).doubleValue();
                else if( num instanceof java.lang.String )
                {
                  if( ((String)num).endsWith("%") )
                    lrColwpct = HTML2FOUtil.getPercentage((String)num);
                }
              }
            }
            if( --lrRowspan > 0 )
            {
              coldata.put("number-rows-spanned", new Integer(lrRowspan));
              if( lrColwidth > 0.0f )
                coldata.put("width", new Double(lrColwidth));
              else if( lrColwpct > 0.0f )
                coldata.put("width", lrColwpct+"%");

              columns.add(coldata);
              colcnt++;

              coldata = new Hashtable();
            }
            else
              break;
          }

          // The full row count is stored; the next row lowers it when reading this vector.
          if( rowspan > 1 )
            coldata.put("number-rows-spanned", new Integer(rowspan));

          // Against a previous width of the same kind the larger wins: 80pt above and 100pt here
          // gives 100pt; an absolute width above beats a percentage here.
          if( lrColwidth > 0.0f )
          {
            if( colwidth > lrColwidth )
              coldata.put("width", new Double(colwidth));
            else
              coldata.put("width", new Double(lrColwidth));
          }
          else if( lrColwpct > 0.0f )
          {
            if( colwpct > lrColwpct )
              coldata.put("width", colwpct+"%");
            else
              coldata.put("width", lrColwpct+"%");
          }
          else
          {
            if( colwidth > 0.0f )
              coldata.put("width", new Double(colwidth));
            else if( colwpct > 0.0f )
              coldata.put("width", colwpct+"%");
          }
          columns.add(coldata);
          colcnt++;
        }
      }
    }

    // look for existing table row span
    for( ; lridx<lastRow.size(); lridx++ )
    {
      Hashtable coldata = new Hashtable();

      double lrColwidth = -1.0f;
      double lrColwpct = 0.0f;
      int rowspan = 1;

      Hashtable lrColumn = lastRow.elementAt(lridx);
      if( lrColumn != null )
      {
        Object num = lrColumn.get("number-rows-spanned");
        if( num != null )
          rowspan = ((Integer)num).intValue();

        num = lrColumn.get("width");
        if( num != null )
        {
          if( num instanceof java.lang.Double )
            lrColwidth = ((Double)num).doubleValue();
          else if( num instanceof java.lang.String )
          {
            if( ((String)num).endsWith("%") )
              lrColwpct = HTML2FOUtil.getPercentage((String)num);
          }
        }
      }
      if( --rowspan > 0 )
        coldata.put("number-rows-spanned", new Integer(rowspan));

      if( lrColwidth > 0.0f )
        coldata.put("width", new Double(lrColwidth));
      else if( lrColwpct > 0.0f )
        coldata.put("width", lrColwpct+"%");

      columns.add(coldata);
      colcnt++;
    }

    return columns;
  }
}
