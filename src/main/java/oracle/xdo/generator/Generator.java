package oracle.xdo.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.FontFactory;

/**
 * Base class for output generators. Subclasses supply the abstract page, drawing and stream
 * methods. The concrete methods below are defaults, so callers may call them on any generator,
 * including one without the feature. Each generator instance creates its own FontFactory.
 */
abstract public class Generator {
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/generator/Generator.java /st_bipublisher_dv67/1 2022/05/04 10:36:55 devuser Exp $";

  /** The origin of the positions. Its value is ORIGIN_LEFT_TOP or ORIGIN_LEFT_BOTTOM.*/
  public static final int ORIGIN_LEFT_TOP = 0;
  /**
   * These are the only two origins defined. Per the setCoordinateSystem contract, the origin is
   * set back to ORIGIN_LEFT_TOP at every newPage().
   */
  public static final int ORIGIN_LEFT_BOTTOM = 1;

  /** The flag of the layout model areas ..
   * These are the area model from XSL-FO.
   */
  public static enum LayoutArea {
    /**
     * Area kinds passed to beginArea and endArea. The base class ignores them; only generators
     * that override those methods act on them.
     */
    AFTER_REGION,
    BASIC_LINK,
    BEFORE_REGION,
    BLOCK,
    BLOCK_CONTAINER,
    BODY_REGION,
    BORDER,
    END_REGION,
    GLYPH,
    GRAPHIC,
    INLINE,
    INSTREAM_FOREIGN_OBJECT,
    LEADER,
    LINE,
    LIST_BLOCK,
    LIST_ITEM,
    LIST_ITEM_BODY,
    LIST_ITEM_LABEL,
    MAIN_REFERENCE,
    NORMAL_FLOW_REFERENCE,
    PAGE,
    PAGE_NUMBER,
    PAGE_NUMBER_CITATION,
    RETRIEVE_MARKER,
    SPACE,
    SPAN_REFERENCE,
    START_REGION,
    TABLE,
    TABLE_BODY,
    TABLE_CELL,
    TABLE_FOOTER,
    TABLE_HEADER,
    TABLE_ROW,
    BACKGROUND
  }

  /** The flag of the layout Attirubutes name ...
   */
  public static enum LayoutAttributes {
    /**
     * Keys for the Properties passed to beginArea. A trailing note gives the value type:
     * LA_WritingMode for WRITING_MODE, LA_Align for the alignment keys, and an integer for
     * COLUMN_COUNT and HEADER_LEVEL. Enum keys and non-String values must be read with get(),
     * because Properties.getProperty only returns String values.
     */
    PLACEMENT,
    WRITING_MODE, //LA_WritingMode
    BACKGROUND_COLOR,
    BORDER_COLOR,
    BORDER_STYLE,
    BORDER_THICKNESS,
    PADDING,
    COLOR,
    SPACE_BEFORE,
    SPACE_AFTER,
    START_INDENT,
    END_INDENT,
    TEXT_INDENT,
    TEXT_ALIGN, // LA_Align
    BBOX,
    WIDTH,
    HEIGHT,
    BLOCK_ALIGN, // LA_Align
    INLINE_ALIGN, //LA_Align
    TBORDER_STYLE,
    TPADDING,
    BASELINE_SHIFT,
    LINE_HEIGHT,
    TEXT_DECORATION_COLOR,
    TEXT_DECORATION_THICKNESS,
    TEXT_DECORATION_TYPE,
    RUBY_ALIGN,
    RUBY_POSITION,
    GLYPH_ORIENTATION_VERTICAL,
    COLUMN_COUNT, // int
    COLUMN_GAP,
    COLUMN_WIDTHS,
    LIST_NUMBERING,
    PF_ROLE,
    PF_CHECKED,
    PF_DESC,
    TABLE_ROWSPAN,
    TABLE_COLSPAN,
    TABLE_HEADERS,
    TABLE_SCOPE,
    TABLE_SUMMARY,
    ALT,
    LANG,
    ACTUAL_TEXT,
    TITLE,
    LIST_LEVEL,
    HEADER_LEVEL, //integer
    ISFOTYPE
  }

  public static enum LA_WritingMode {
    TB_LR, // top-bottom start-end.
    TB_RL  // top-bottom end-start.
  }
  /**
   * Value type for TEXT_ALIGN, BLOCK_ALIGN and INLINE_ALIGN, as noted on those keys.
   */
  public static enum LA_Align {
    NOTDEFINED,
    RIGHT,
    START,
    CENTER,
    END,
    JUSTIFY,
    INSIDE,
    OUTSIDE
  }

  public static enum LA_ISFOType {
    Image,
    SVG,
    Flash,
    DVTXML
  }

  public static enum LA_TableScope {
    Column,
    Row,
    Both
  }

  //////////////
  // Abstruct methods
  //////////////
  /**
   * Sets coodinate system.
   * Please note that this method is valid between newPage() and newPage().
   * Please call setCoordinateSystem(ORIGIN_LEFT_TOP) at newPage().
   * @param origin ORIGIN_LEFT_TOP or ORIGIN_LEFT_BOTTOM
   * @see #ORIGIN_LEFT_TOP
   * @see #ORIGIN_LEFT_BOTTOM
   */
  abstract public void setCoordinateSystem(int origin);

  //////////////
  // Font method
  ////////////
  /* Font Factory */
  protected FontFactory mFontFactory = new FontFactory();

  /**
   * Registers TrueType or OpenType font.
   * This method register font information before getFont method is invoked.
   * @param family Font Family name. (m_Arial etc)
   * @param style  Font style.
   * @param path   Font file path.
   * @param ttcno  Font number in ttc entry. 0 if ttf file is specified.
   * @return void
   */
  public void registerTrueTypeFont(String family, int style, String path, int ttcno) {
    // Per this method's contract, register a family and style before getFont asks for them.
    // isRegistered tells whether that pair is already known.
    mFontFactory.registerTrueTypeFont(family, style, path, ttcno);
  }

  /**
   * Registers Standerd Type1 font.
   * This method register font information before getFont method is invoked.
   * @param family   Font Family name. (m_Arial etc)
   * @param style    Font style.
   * @param fontname Base font name. (eg Arial-BoldMT)
   * @return void.
   * @see   #getFont
   */
  public void registerType1Font(String family, int style, String fontname) {
    mFontFactory.registerType1Font(family, style, fontname);
  }

  /**
   * Registers Custom Type1 font.
   * This method register font information before getFont method is invoked.
   * @param family   Font Family name. (m_Arial etc)
   * @param style     Font style.
   * @param pfbPath   pfb path of custom type1 font
   * @param pfmPath   pfm path of custom type1 font
   * @return void.
   * @see   #getFont
   */
  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath) {
    // A custom Type1 font needs both files: the pfb outlines and the pfm metrics.
    mFontFactory.registerType1CustomFont(family, style, pfbPath, pfmPath);
  }

  public boolean isRegistered(String family, int style) {
    return mFontFactory.isRegistered(family, style);
  }

  /**
   * Creates a new Font object.
   * @param family   Font Family name. (m_Arial etc)
   * @param style     Font style.
   * @param size     Font size.
   * @return Font
   */
  public Font getFont(String family,
                      int style,
                      float size) {
    return mFontFactory.getFont(family, style, size);
  }

  /**
   * Sets the point of the next drawText().
   * The m_origin of the axis is left-top .
   * To show the text in the PDFGenerator, you need to call this method
   * before drawText method.
   * @param x : X-Coordinate.
   * @param y : Y-Coordinate.
   */
  abstract public void setTextPosition(float x, float y);

  /**
   * Sets the text font in the current m_content.
   * Please note that the change is only available before next
   * invoke of drawText()
   * @param font  Font object.
   * @see #drawText
   * @see #getFont
   */
  abstract public void setFont(Font font);

  /**
   * Draw the text at the current point using the current text font.
   * @param text : the text to be drawn.
   */
  abstract public void drawText(String text);

  /**
   * Set the line height in text mode.
   * @param height
   */
  abstract public void setTextLineHeight(float height);

  /**
   * New line call for text mode drawing.
   */
  abstract public void newLine();

  /**
   * Creates a new page with specified page size.
   * @param width   Page width. (inch)
   * @param height Page height. (inch)
   * @see #newPage()
   */
  abstract public void newPage(float width, float height);

  /**
   * Creates a new page of the same page size as the former page's.
   * If it is the first page, the page size is same as
   * newPage(float width, float height) method's parameters
   * but the unit is point. (A4 Portlait is (595,842))
   */
  abstract public void newPage();

  /**
   * Draws the specified SVG content by its original content.
   * @param x the X coordinate.
   * @param y the Y coordinate.
   * @param w the width.
   * @param h the height.
   * @param svgContent the SVG source As String.
   */
  abstract public void drawSVG(float x, float y, float w, float h, String svgContent);

  /**
   * Draws the specified Flash content.
   * @param x the X coordinate.
   * @param y the Y coordinate.
   * @param w the width.
   * @param h the height.
   * @param flash the Flash source.
   */
  abstract public void drawFlash(float x, float y, float w, float h, byte[] flash);

  /**
   * Draws a line between the two points (x1,y1) and (x2,y2) using
   * the current color.
   * @param x1 - the first point's x coordinate.
   * @param y1 - the first point's y coordinate.
   * @param x2 - the second point's x coordinate.
   * @param y2 - the second point's y coordinate.
   *
   */
  abstract public void drawLine(float x1, float y1, float x2, float y2);

  /**
   * Draws the outline of the specified rectangle with the current color.
   * @param x - the x coordinate of the left top of the rectangle.
   * @param y - the y coordinate of the left top of the rectangle.
   * @param width  - the width of the specified rectangle.
   * @param height - the height of the specified rectangle.
   */
  abstract public void drawRect(float x, float y, float width, float height);

  /**
   * Fills the specified rectangle with the current color.
   * @param x - the x coordinate of the left top of the rectangle.
   * @param y - the y coordinate of the left top of the rectangle.
   * @param width  - the width of the specified rectangle.
   * @param height - the height of the specified rectangle.
   */
  abstract public void fillRect(float x, float y, float width, float height);

  /**
   * Draws the outline of the specified path with the current color.
   * @param xs     : The x points.
   * @param ys     : The y points.
   * @param points : The number of points.
   */
  abstract public void drawPath(float[] xs, float[] ys, int points);

  /**
   * Fills a path with the current color by the non-zero winding rule.
   * @param xs     : The x points.
   * @param ys     : The y points.
   * @param points : The number of points.
   */
  abstract public void fillPath(float[] xs, float[] ys, int points);

  /**
   * Fills a path with the current color by the odd-even winding rule.
   * @param xs     : The x points.
   * @param ys     : The y points.
   * @param points : The number of points.
   */
  abstract public void fillPathEO(float[] xs, float[] ys, int points);

  /**
   * Set the current fill color.
   * @param gray 0-black 1-white
   */
  abstract public void setGray(float gray);

  /**
   * Set the current fill color.
   * @param red 0.0-1.0
   * @param green 0.0-1.0
   * @param blue 0.0-1.0
   */
  abstract public void setColor(float red, float green, float blue);

  /**
   * Set the current fill color.
   * @param red 0-255
   * @param green 0-255
   * @param blue 0-255
   */
  abstract public void setColor(int red, int green, int blue);

  /**
   * Set the line width.
   * @param width width of line.
   */
  abstract public void setLineWidth(float width);

  /**
   * Open the generator and set its output stream.
   * @param filename - Output file stream.
   */
  abstract public void open(String filename) throws IOException;

  /**
   * Open the generator and set its output stream.
   * @param out - Output Stream.
   */
  abstract public void open(OutputStream out);

  /**
   * Generate data and close the writers and the streams.
   */
  abstract public void close();

  /**
   * Create a new Image Object from local path or URI.
   */
  abstract public Image getImage(String path);

  /**
   * Create a new Image Object using the data of specified byte array.
   */
  abstract public Image getImage(byte[] image);

  /**
   * Show specified image on the canvas.
   * @param x - x position
   * @param y - y position
   * @param w - image width
   * @param h - image height
   * @param image - image object. see getImage()
   */
  abstract public void drawImage(float x, float y, float w, float h, Image image);

  /**
   * Set Link contents. Link to other page in same document.
   *
   * @param name - linkName
   * @param x - left
   * @param y - top
   * @param w - width
   * @param h - height
   * @param page - target page
   */
  abstract public void setLinkSrc(String name,
                                  float x,
                                  float y,
                                  float w,
                                  float h,
                                  int page);


  /**
   * Set Link contents. Link to other page in same document.
   *
   * @param name - linkName
   * @param x - left
   * @param y - top
   * @param page - target page
   */
  abstract public void setLinkDest(String name,
                                   float x,
                                   float y,
                                   int page);

  /**
   * Set URI Link contents. Link to other page via URI
   *
   * @param x - left
   * @param y - top
   * @param w - width
   * @param h - height
   * @param uri - URI.
   */
  abstract public void setLinkURI(float x,
                                  float y,
                                  float w,
                                  float h,
                                  String uri);

  /**
   * Initialize the properties of the generator.
   */
  abstract public void initProperties();

  /**
   * Set the properties to the generator.
   * This method only effect when new pages.
   */
  abstract public void setProperties(Properties props);

  /**
   * Return the properties of the generator.
   * This method only effect when new pages.
   */
  abstract public Properties getProperties();

  /**
   * Start canvas clip. By calling this method, the canvas will be clipped.
   * To stop clipping call endClip().
   * This command saves the graphics state. When restoring the graphics state
   * you should call endClip() instead of restoring by graphicsState command.
   * @param x
   * @param y
   * @param w
   * @param h
   * @see #endClip()
   */
  abstract public void startClip(float x, float y, float w, float h);

  /**
   * Stop the canvas clipping.
   */
  abstract public void endClip();

  /**
   * Set the locale.
   *
   * @param locale - Java Locale object from String.
   */
  abstract public void setLocale(String locale);

  /**
   * set dash pattern.
   * @param pattern - dash pattern defined by user
   * @param phase the distance into the dash pattern at which v
   */
  abstract public void setDashPattern(int[] pattern, int phase);

  /**
   * Set outline(Book mark). Each line indicate the each section of the document.
   * @param title - outline title
   * @param dest - destination name
   * @param parent - parent outline title
   * @param level - current outline level; starts with 0
   * @param count - amount of child items, 0 if no children
   * @param action - link icon action
   * @param href -  url for action
   * @param page - page number
   * @param top - vertical position in page
   */
  abstract public void newOutline(String title,
                                  String dest,
                                  String parent,
                                  int level,
                                  int count,
                                  String action,
                                  String href,
                                  int page,
                                  int top);

  /**
   * Start rotation of the CTM.
   * @param degree Degree.
   * @param x the X coordinate.
   * @param y the Y coordinate.
   * @param w the width.
   * @param h the height.
   */
  abstract public void startRotation(float degree, float x, float y, float w, float h);

  /**
   * end rotation.
   */
  abstract public void endRotation();

  /**
   * Returns the total page numbers.
   * This method is only effective in the PDF.
   * @return int total page numbers.
   */
  public int getTotalPageNumber() {
    // Always 1 in the base class. Only a generator that overrides this reports a real count, so
    // callers on any other generator see one page.
    return 1;
  }

  /**
   * Returns true if the object handling is supported.
   */
  public boolean isObjectSupported() {
    // A false result tells callers not to use registerObject, startDrawObject and endDrawObject.
    // Here those return -1 or do nothing.
    return false;
  }

  /**
   * This method should be implemented by object enabled generators.
   * Call StreamProcess.registerObject()
   */
  public int registerObject(String type, Object[] objDesc) {
    // -1 means no object was registered. On success the result is the id a caller passes to
    // startDrawObject.
    return -1;
  }

  /**
   * This method should be implemented by object enabled generators.
   * Call StreamProcess.registerObject()
   * @param id object id
   */
  public void startDrawObject(String type, Object[] objDesc, int id) {
  }

  /**
   * This method should be implemented by object enabled generators.
   * Call StreamProcess.registerObject()
   */
  public void endDrawObject() {
  }

  /**
   * This method is for SubClass generator.
   * Template Generators want access to the original generator. (ie. PDFGenerator)
   * Standard Generator does not use originalNode.
   */
  public Generator getOriginalGenerator() {
    // A wrapping generator returns the generator it delegates to. A plain generator is its own
    // original, so the base result is never null.
    return this;
  }

  /**
   * draw DVT chart to PDF.
   */
  public void drawChart(float x,
                        float y,
                        float w,
                        float h,
                        String dvtChartXML) {
  }

  /**
   * Returns a new empty Vector on every call. The base class keeps no error list, so adding to the
   * returned Vector changes nothing.
   */
  public Vector getErrors() {
    return new Vector();
  }

  /**
   * The base class has no work in progress to stop, so this does nothing.
   */
  public void cancelProcess() {

  }

  /**
   * Defining the layout model area.
   * FOP Like model.
   * @param layoutModel from the LayoutModel name.
   */
  public void beginArea(LayoutArea layoutModel) {
    // Delegates with null properties, so a subclass that overrides only the two-argument form
    // handles both calls. That override must therefore accept null.
    beginArea(layoutModel, null);
  }

  /**
   * Defining the layout model area.
   * FOP Like model.
   * @param layoutModel from the LayoutModel name.
   * @param properties properties.
   */
  public void beginArea(LayoutArea layoutModel, Properties properties) {

  }

  /**
   * Closing the layout model area.
   * @param layoutModel.
   */
  public void endArea(LayoutArea layoutModel) {

  }

  /**
   * set document title to PDF document.
   * Doucment title is used by Metadata.
   */
  public void setDocumentTitle(String title) {

  }
}
