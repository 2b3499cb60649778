package oracle.xdo.template.rtf.util.barcode;

/**
 * Builds UPC-A and UPC-E strings for the built-in bar code font: the digits of the symbol with
 * their check digit, as XDOBarcodeUtil.postnet does. Only the ASCII digits of the input count;
 * input that makes no such symbol throws IllegalArgumentException, so the caller keeps the data.
 */
public class BarCodeUPC {

    /**
     * UPC-A: 11 digits (a 12th, the old check digit, is dropped) and their check digit. Example:
     * "03600029145" gives "036000291452".
     */
    public final static String upca( String message ) {
      String digits = getDigits( message );
      if( digits.length() != 11 && digits.length() != 12 )
        throw new IllegalArgumentException( "UPC-A needs 11 digits: " + message );

      digits = digits.substring( 0, 11 );
      return digits + getCheckDigit( digits );
    }

    /**
     * UPC-E: the number system (0 or 1), six digits and the check digit of the UPC-A number they
     * stand for. Takes six digits (number system 0), seven, eight (the check digit is made anew),
     * or an 11- or 12-digit UPC-A number that can be zero-suppressed. Example: "04210000526" and
     * "0425261" both give "04252614".
     */
    public final static String upce( String message ) {
      String digits = getDigits( message );
      String upce = null;

      if( digits.length() >= 6 && digits.length() <= 8 ) {
        upce = digits.length() == 6 ? "0" + digits : digits.substring( 0, 7 );
      }
      else if( digits.length() == 11 || digits.length() == 12 ) {
        // Try each zero-suppressed form; the one that expands back to the number is it.
        String upca = digits.substring( 0, 11 );
        String[] forms = { upca.substring( 1, 3 ) + upca.substring( 8, 11 ) + upca.charAt( 3 ),
                           upca.substring( 1, 4 ) + upca.substring( 9, 11 ) + "3",
                           upca.substring( 1, 5 ) + upca.charAt( 10 ) + "4",
                           upca.substring( 1, 6 ) + upca.charAt( 10 ) };
        for( int i=0; i<forms.length && upce == null; i++ ) {
          if( expand( upca.charAt( 0 ) + forms[i] ).equals( upca ) )
            upce = upca.charAt( 0 ) + forms[i];
        }
      }

      if( upce == null || upce.charAt( 0 ) > '1' )
        throw new IllegalArgumentException( "No UPC-E form: " + message );

      return upce + getCheckDigit( expand( upce ) );
    }

    //
    // The 11-digit UPC-A body of a UPC-E number system and six digits; the last digit tells
    // where the suppressed zeros go.
    //
    private static String expand( String upce ) {
      String ns = upce.substring( 0, 1 );
      String digits = upce.substring( 1 );
      char last = digits.charAt( 5 );

      if( last <= '2' )
        return ns + digits.substring( 0, 2 ) + last + "0000" + digits.substring( 2, 5 );
      if( last == '3' )
        return ns + digits.substring( 0, 3 ) + "00000" + digits.substring( 3, 5 );
      if( last == '4' )
        return ns + digits.substring( 0, 4 ) + "00000" + digits.charAt( 4 );
      return ns + digits.substring( 0, 5 ) + "0000" + last;
    }

    //
    // Modulo 10 check digit: digits in odd positions (from 1) weigh 3, the others 1.
    //
    private static char getCheckDigit( String digits ) {
      int total = 0;
      for( int i=0; i<digits.length(); i++ )
        total += ( digits.charAt( i ) - '0' ) * ( i % 2 == 0 ? 3 : 1 );

      return (char) ( '0' + ( 10 - total % 10 ) % 10 );
    }

    private static String getDigits( String message ) {
      StringBuffer sb = new StringBuffer( message.length() );
      for( int i=0; i<message.length(); i++ ) {
        char c = message.charAt( i );
        if( c >= '0' && c <= '9' )
          sb.append( c );
      }
      return sb.toString();
    }
}
