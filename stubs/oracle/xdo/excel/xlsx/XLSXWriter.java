package oracle.xdo.excel.xlsx;

/**
 * Stand-in for the XLSX writer of the spreadsheet generator, a renderer that is not rebuilt.
 * The spreadsheet cells only hand it on.
 */
public class XLSXWriter
{
}
