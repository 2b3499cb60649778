package oracle.xdo.template.rtf.util.barcode;

/**
 * Builds Code 39 strings for the built-in bar code font. The encoding is that of LibreBarCode39;
 * only the glyphs differ: this font draws a space as the space char itself.
 */
public class BarCode39 {

    private static final String FONT_SPACE_CHAR = " ";

    public final static String code39mod43( String message ) {
      return LibreBarCode39.code39mod43( message, FONT_SPACE_CHAR );
    }

    public final static String code39( String message ) {
      return LibreBarCode39.code39( message, FONT_SPACE_CHAR );
    }
}
