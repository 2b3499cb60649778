/*
 * Produces Code 128 text for a bar code font whose glyphs sit at the positions defined below. The
 * result is a start glyph, data glyphs, a check glyph and STOP. code128a and code128b encode in
 * one fixed set, code128c packs digits in pairs through encodeC, and code128auto drives a new
 * ModeLogic per call, which switches sets as the char kind changes. The checksum is the start
 * value plus each symbol value times its 1-based position, reduced mod 103 by getCheckDigitChar.
 * All helpers are static and share the value-to-glyph mapping.
 */
package oracle.xdo.template.rtf.util.barcode;

public class LibreBarCode128  {
  
  /* Constants: Code Set 128 */
  
  private static final int CODESET_A = 0;
  /**
   * Set ids used across the helpers. An unknown id yields ' ', 0 or -1, and ModeLogic treats -1 as
   * meaning that no set has been started.
   */
  private static final int CODESET_B = 1;
  private static final int CODESET_C = 2;
  
  // The following values are used directly on the printed bar code
  
  private static final char START_A = (char) 203;
  private static final int  START_A_VALUE = 103;
  private static final char START_B = (char) 204;
  private static final int  START_B_VALUE = 104;
  private static final char START_C = (char) 205;
  private static final int  START_C_VALUE = 105;
  private static final char STOP    = (char) 206;
    
  private static final char SHIFT  = (char) 198;
  
  /**
   * Written when ModeLogic or encodeC changes set; the matching *_VALUE is added times the
   * position that the switch occupies.
   */
  private static final char CODE_A = (char) 201;
  private static final char CODE_B = (char) 200;
  private static final char CODE_C = (char) 199;
  
  private static final int CODE_A_VALUE = 101;
  private static final int CODE_B_VALUE = 100;
  private static final int CODE_C_VALUE = 99;

  /**
   * Printed for symbol value 0: a space in sets A and B, the pair "00", or a check remainder of 0.
   */
  private static final char SPACE_CHAR = (char) 194;
  private static final char BAD_CHAR = ' ';
  
  
  
  /**
   * Example in set A, "A1": 103 + 33*1 + 17*2 = 170, and 170 % 103 = 67, which prints as 'c'. The
   * result is START_A, 'A', '1', 'c', STOP.
   */
  private static String encode( int CodeSet, String DataToEncode )
  { 
    if( CodeSet == CODESET_C )
      return encodeC( DataToEncode );

      StringBuffer sf = new StringBuffer();
    
      char StartChar = getStartChar( CodeSet );
      int  Checksum  = getStartCode( CodeSet ); 
    
      sf.append( StartChar );
    
      for( int i=0; i<DataToEncode.length(); i++ ) {
        char c = DataToEncode.charAt( i );
        Checksum += getCodeValue( CodeSet, c ) * (i+1);
        // Each char stays in the chosen set, so a set A char above 95 adds -1 and prints as ' '.
        sf.append( getCodeChar( CodeSet, c ) ); // Disallow shifting
      }
    
      sf.append( getCheckDigitChar( Checksum ) );
      sf.append( STOP );
    
      return sf.toString();
    
  }

  /**
   * The input is cut into two-digit groups; a last single digit is sent in set B after a CODE_B
   * switch, as encodeAuto does. Example: "12345" gives 12, 34, CODE_B and '5'; 105 + 12*1 + 34*2 +
   * 100*3 + 21*4 = 569, and 569 % 103 = 54, which prints as 'V'.
   */
  private static String encodeC( String DataToEncode )
  { 
    
    int ch2n = 0;
    int odd_length = 0;
    // An odd length leaves one digit after the last pair, and that digit is handled after the
    // loop.
    if( (DataToEncode.length() % 2) == 1 ) 
      odd_length = 1;
    
    int digits = DataToEncode.length() / 2;
    
    String[] ch2arr = new String[digits];
    
    StringBuffer sf = new StringBuffer();
    
    char StartChar = getStartChar( CODESET_C );
    int  Checksum  = getStartCode( CODESET_C ); 
    
    sf.append( StartChar );

    for( int i=0; i<digits; i++ ) {
      ch2arr[ i ] = new String( DataToEncode.substring(i*2, (i*2)+2) );
    }

    for( int i=0; i<ch2arr.length; i++ ) {

      try {
        // Non-digit text such as "x7" parses to -1, lowering the checksum by its position and
        // printing BAD_CHAR.
        ch2n = Integer.parseInt( ch2arr[i] );
      }
      catch(Exception e) {
        ch2n = -1;
      }

      Checksum += ch2n * (i+1);

      // 1..94 print at value + 32, 95..99 at value + 100 (99 gives (char) 199), and 0 prints as
      // SPACE_CHAR.
      if( ch2n > 0 && ch2n < 95 ) {
        sf.append( (char) (ch2n + 32) );  
      } 
      else if( ch2n >= 95 ) {
        sf.append( (char) (ch2n + 100) );
      }
      else if( ch2n == 0 ) {
        sf.append( SPACE_CHAR );
      }
      else {
        sf.append( BAD_CHAR );
      }
    }

    if( odd_length == 1 ) {
      // The CODE_B switch gets weight digits+1 and the last digit gets weight digits+2.
      char c = DataToEncode.charAt( digits*2 );
      Checksum += CODE_B_VALUE * (digits+1) + getCodeValue( CODESET_B, c ) * (digits+2);
      sf.append( CODE_B ).append( getCodeChar( CODESET_B, c ) );
    }
    
    sf.append( getCheckDigitChar( Checksum ) );
    sf.append( STOP );
    
    return sf.toString();
    
  }

  /**
   * Digits are buffered in pairs and sent in set C. Control chars below 32 go in set A and
   * everything else goes in set B, together with a buffered digit. Example "A1": 'A' starts set B
   * (104 + 33), and the final lone '1' is flushed in set B at weight 2 (17*2). The sum 171 % 103 =
   * 68 gives 'd'.
   */
  private static String encodeAuto( String DataToEncode )
  { 
    
    ModeLogic ml = new ModeLogic();
    
    int digitCount = 0;
    char[] digit2 = new char[2];
    char ch;
    
    for( int i=0; i<DataToEncode.length(); i++ ) {
      
      ch = DataToEncode.charAt( i );
      
      if( Character.isDigit( ch ) ) {
        
        digit2[ digitCount ] = ch;
        
        if( ++digitCount == 2 ) {
          ml.process( CODESET_C, digit2, digitCount );
          digitCount = 0;
        }

      } // digit
      else if( ch < 32 ) { 
        digit2[ digitCount ] = ch;
        digitCount++;
        ml.process( CODESET_A, digit2, digitCount );
        digitCount = 0;
      } // ControlChar
      else
      {
        digit2[ digitCount ] = ch;
        digitCount++;
        ml.process( CODESET_B, digit2, digitCount );
        digitCount = 0;
      }

    }
    
    if( digitCount > 0 )
    {
      ml.process( CODESET_B, digit2, digitCount );
      digitCount = 0;
    }
    
    // Must follow the last process() call. For empty input the output is only SPACE_CHAR and STOP,
    // with no start glyph.
    ml.end();
    
    return ml.getString();
    
  }
  
  /**
   * Accumulates one string over several process() calls in shared fields (set, checksum, position,
   * text) that are never reset, so each encoding uses a new instance.
   */
  private static class ModeLogic
  {

    int mMode = -1;
    int mChecksum;
    /**
     * Next weight; switch glyphs consume a position too.
     */
    int mIndex = 0;
    StringBuilder mSB = new StringBuilder();


    /**
     * Example "\tA": the tab starts set A (103 + 73*1) and prints as 'i' (9 + 96). 'A' switches to
     * set B (100*2) and adds 33*3. The sum 475 % 103 = 63 gives '_'.
     */
    public void process(int mode, char[] chars, int charLng)
    {

      char ch = 0;

      if( mMode == -1 ) // First char
      {
        mIndex = 1;
        mMode = mode;

        char startChar = getStartChar( mode );
        mChecksum =  getStartCode( mode );

        mSB.append( startChar );
      }
      else
      {
        if( mMode != mode ) {

          mMode = mode;

          char switchChar = getSwitchChar( mode );
          mChecksum += getSwitchCode( mode ) * mIndex;
          mSB.append( switchChar );
          mIndex++;
        }
      }

      switch( mode ) {

        case CODESET_A:
        case CODESET_B:

          // Each char is a separate symbol; charLng is 2 when a waiting digit is sent along.
          for( int j=0; j<charLng; j++ ) {

            ch = chars[ j ];

            mChecksum += getCodeValue( mode, ch ) * mIndex;
            mSB.append( getCodeChar( mode, ch ) );
            mIndex++;
          }

          break;

        case CODESET_C:

          // Filter:
          int ch2n;
          try {
            // The pair becomes one symbol; a parse failure counts as -1 and prints as ' '.
            ch2n = Integer.parseInt( new String( chars, 0, charLng ) );
          }
          catch(Exception e) {
            ch2n = -1;
          }

          mChecksum += (ch2n * mIndex);
          ch = getCodeCharFromValue( ch2n );
          mSB.append( ch );
          mIndex++;
      }
    }

    public void end()
    {
      mSB.append( getCheckDigitChar( mChecksum ) );
      mSB.append( STOP );
    }

    int getMode()
    {
      return mMode;
    }

    int getChechsum()
    {
      return mChecksum;
    }

    String getString()
    {
      return mSB.toString();
    }
  }

  /* Utilities for Code Set 128 */

  private static char getStartChar( int CodeSet )
  {
    if( CodeSet == CODESET_A )
      return  START_A;
    else if( CodeSet == CODESET_B )
      return  START_B;
    else if( CodeSet == CODESET_C )
      return  START_C;
    else
      return BAD_CHAR;
  }

  private static char getSwitchChar( int CodeSet )
  {
    if( CodeSet == CODESET_A )
      return  CODE_A;
    else if( CodeSet == CODESET_B )
      return  CODE_B;
    else if( CodeSet == CODESET_C )
      return  CODE_C;
    else
      return BAD_CHAR;
  }

  private static int  getSwitchCode( int CodeSet )
  {
    if( CodeSet == CODESET_A )
      return  CODE_A_VALUE;
    else if( CodeSet == CODESET_B )
      return  CODE_B_VALUE;
    else if( CodeSet == CODESET_C )
      return  CODE_C_VALUE;
    else
      return 0;
  }

private static int getStartCode( int CodeSet ) 
{
	if ( CodeSet == CODESET_A )  return START_A_VALUE;
	else if ( CodeSet == CODESET_B ) return START_B_VALUE;
	else if ( CodeSet == CODESET_C ) return START_C_VALUE;
	else return -1;
}


/**
 * Set A maps controls to c + 64 and 32..95 to c - 32; set B maps every char to c - 32. An unknown
 * set, or a set A char above 95, gives -1.
 */
private static int getCodeValue( int CodeSet, char c ) 
{
	
	int CodeValue = -1;


	if ( CodeSet == CODESET_A ) {
		if ( (int) c <= 31 ) {
			CodeValue = (int) c + 64;
		}
		else if ( (int) c == 32 ) {
			CodeValue = 0;
		}
		else if ( (int) c > 32 &&
			      (int) c <= 95 ) {
			CodeValue = (int) c - 32;
		}
		else {
			CodeValue = -1;
		}
	}  // CODE SET A
	else if ( CodeSet == CODESET_B ) {
		if ( (int) c != 32 ) {
			CodeValue = (int) c - 32;
		}
		else {
			CodeValue = 0;
		}
	}   // CODE SET B

	return CodeValue;
}

  /**
   * The glyph printed for a char. Set A control chars 0..30 appear at c + 96 and 31 at (char) 195.
   * Set B prints DEL as (char) 195 and space as SPACE_CHAR. Anything unmatched returns ' '.
   */
  private static char getCodeChar( int CodeSet, char c )
  {
    char CodeChar = ' ';

    if ( CodeSet == CODESET_A ) {

      if ( c < 31 ) {
        CodeChar = (char) (c + 96);
      }
      else if ( c == 31 ) {
        CodeChar = (char) 195;
      }
      else if ( c == 32 ) {
        CodeChar = SPACE_CHAR;
      }
      else if ( c> 32 && c <= 95 ) {
        CodeChar = c;
      }
      else {
        CodeChar = ' '; // Bad Value
      }
    }  // CODE SET A
    else if ( CodeSet == CODESET_B ) {
      if ( c == ' ' || c == (char) 127 ) {
        if( c == (char) 127 ) {
          CodeChar = (char) 195;
        }
        else {
          CodeChar = SPACE_CHAR;
        }
      }
      else {
        CodeChar = c;
      }
    }   // CODE SET B

    return CodeChar;
  }

  private static char getCheckDigitChar( int checksum ) 
  {
	
	   char CheckDigitChar = ' ';
	
	   // Calculate the check digit
	   // 1. Take the sum of the start character plus ((first print character
	   //    multiplied by 1) plus (the second print character multiplied by 2) 
	   //    plus (the third print character multiplied by 3) etc.)
	   // 2. Divide by 103
	   // 3. Find the remainder
	
	   int CheckDigit = checksum % 103;

	   // A remainder of 100 prints as (char) 200; a negative remainder prints as ' '.
	   CheckDigitChar = getCodeCharFromValue( CheckDigit );
	
	   return CheckDigitChar;
	   
  }

  /**
   * 0 maps to SPACE_CHAR, 1..94 to value + 32, and 95 and up to value + 100; negatives stay ' '.
   */
  private static char getCodeCharFromValue( int value )
  {
     char ch = ' ';

     if( value == 0 ) {
       ch = SPACE_CHAR;
     }
     else if( value >= 95 ) {
       ch = (char) (value + 100);
     }
     else if( value > 0 ) {
       ch = (char) (value + 32);
     }

     return ch;
  }

  // End Utilities for Code Set 128

  public static final String code128a( String DataToEncode )
  {
    return LibreBarCode128.encode( CODESET_A, DataToEncode );
  }

  public static final String code128b( String DataToEncode )
  {
    return LibreBarCode128.encode( CODESET_B, DataToEncode );
  }

  public static final String code128c( String DataToEncode )
  {
    return LibreBarCode128.encode( CODESET_C, DataToEncode );
  }
  
  /**
   * The only entry point that changes set inside one string.
   */
  public static final String code128auto( String DataToEncode )
  {
    return LibreBarCode128.encodeAuto( DataToEncode );
  }


} // Code128
