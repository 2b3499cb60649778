package oracle.xdo.template.rtf.util.barcode;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Builds Code 39 strings for a bar code font. '*' frames the message, and spaces become the font's
 * own space glyph.
 */
public class LibreBarCode39   {

    private final static String CHARSET_CODE39 = 
      "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";

    private static final String START_CHAR = "*";
    private static final String END_CHAR = "*";
    private static final String FONT_SPACE_CHAR = "" + (char) 194;

    // 
    // Compute the checksum for the src Code39 string, this is the standard algorithm
    // 
    private static char getChecksum( String message ) {
        CharacterIterator it = new StringCharacterIterator( message );
        char ch;
        int charValue, total = 0, checksum;

        // Example: "AB" sums 10 + 11 = 21, and 21 % 43 picks 'L'. A char outside CHARSET_CODE39
        // makes the result (char) 0.
        for ( ch = it.current(); ch != CharacterIterator.DONE; ch = it.next() ) {
            // sum corresponding values of each char
            charValue = CHARSET_CODE39.indexOf( ch );
            if( charValue == -1 )
              return (char) 0;
            total += charValue;
        }

        checksum = total % 43;
        return CHARSET_CODE39.charAt( checksum );
    }

    //
    // Returns 1 if every char is ASCII, otherwise minus the position (from 1) of the first char
    // that is not
    // 
    private static int isExtendedCode39( String message ) {
      char ch;
      for( int i=0; i<message.length(); i++ ) {
        ch = message.charAt( i ); 
        if( ch < 0 || ch > 127 )
          return -(i + 1);
      }

      return 1;
  }

  private static int isCode39( String message ) {
    char ch;
    for( int i=0; i<message.length(); i++ ) {
      ch = message.charAt( i );

      // '-' through '9' covers '-', '.', '/' and the digits.
      if( ch == '$' || ch == '%' || ch == '+' || ch == ' ' ||
          (ch >= '-' && ch <= '9') || // 45 - 57 Numbers and some Punctuation
          (ch >= 'A' && ch <= 'Z') ) 
      {
         // Ok
      }
      else
      {
        return -(i + 1);
      }
    }

    return 1;
  }

    //  
    //  This is the extended implementation, using additional characters
    //  that are represented by two characters.
    // 
    private final static String toBC39CharMap (String message) {

      // Each ASCII char outside Code 39 becomes a two-char escape: 'a' gives "+A", ctrl-A gives
      // "$A", '!' gives "/A" and '{' gives "%P". Chars above 127 match no branch and are dropped.
      StringBuffer res = new StringBuffer();
      char ch;

      CharacterIterator it = new StringCharacterIterator (message);
      for (ch = it.current (); ch != CharacterIterator.DONE; ch = it.next ()) {

        int toIndex = CHARSET_CODE39.indexOf( ch );
        if( toIndex != -1 ) { 
          // append & continue on it's being a Code39 standard character
        } else {
          if( ch == 0 ) { // ctrl-@ (000, NULL)
            res.append( '%' );
            ch = 'U';
          } else if( ch >= 1 && ch <= 26 ) { //ctrl-A through ctrl-Z 
            res.append( '$' );
            ch = (char) ('A' + (ch - 1));
          } else if( ch >= 27 && ch <= 31 ) { // Ctrl-[ (033, ESCAPE) | through ctrl-_
            res.append( '%' );
            ch = (char) ('A' + (ch - 27));
          } else if( ch >= 33 && ch <= 58 ) { // ! through :
            res.append( '/' );
            ch = (char) ('A' + (ch - 33));
          } else if( ch >= 59 && ch <= 63 ) { // ; through ?
            res.append( '%' );
            ch = (char) ('F' + (ch - 59));
          } else if( ch == '@' ) { // '@'
            res.append( '%' );
            ch = 'V';
          } else if( ch >= '[' && ch <= '_' ) { // [ through _
            res.append( '%' );
            ch = (char) ('K' + (ch - '['));
          } else if( ch == '`' ) { // '`'
            res.append( '%' );
            ch = 'W';
          } else if( ch >= 'a' && ch <= 'z' ) { // a through z
            res.append( '+' );
            ch = (char) ('A' + (ch - 'a'));
          } else if( ch >= '{' && ch <= 127 ) { // { through DEL
            res.append( '%' );
            ch = (char) ('P' + (ch - '{'));
          } 
        }

        if( ch >= 0 && ch <= 127 ) {
          res.append( ch );
        }

      } // for CharacterIterator
      
      return res.toString ();      
    }
    
    /**
     * Invalid input is replaced by "$INVALID/-n$", whose chars are all in the set, so the checksum
     * still finds each one. The checksum is taken from the message before spaces are swapped for
     * FONT_SPACE_CHAR.
     */
    public final static String code39mod43( String message ) {
        return code39mod43( message, FONT_SPACE_CHAR );
    }

    /**
     * code39mod43 for a font that draws a space as the given glyph.
     */
    static String code39mod43( String message, String spaceChar ) {

        if( message.length() < 0 ) {
          message = "$INVALID LENGTH$";
        } else if( isCode39( message ) < 0 ) {
          message = "$INVALID/" + isCode39( message ) + "$";
        }
        
        return START_CHAR + 
            message.replaceAll( " ", spaceChar ) + 
            getChecksum( message ) + 
            END_CHAR;
    }

    /**
     * Adds no check char. Only ASCII input passes, and chars are written as they are, without the
     * escapes of toBC39CharMap.
     */
    public final static String code39( String message ) {
      return code39( message, FONT_SPACE_CHAR );
    }

    /**
     * code39 for a font that draws a space as the given glyph.
     */
    static String code39( String message, String spaceChar ) {

      if( message.length() < 0 ) {
        message = "$INVALID LENGTH$";
      }
      else if( isExtendedCode39( message ) < 0 ) {
        message = "$INVALID/" + isExtendedCode39( message ) + "$";
      }

      return START_CHAR + 
             message.replaceAll( " ", spaceChar ) +
             END_CHAR;
    }
    
}
