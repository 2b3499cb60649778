package oracle.xdo.flowgenerator.docx;

import java.util.ArrayList;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.BidiUnicode;
import oracle.xdo.common.lang.XDOChar;

/**
docx requires bidi text to be separated into runs of text with the same
direction and wrapped in a w:r element which is marked as either ltr or rtl.
This class takes a String as input and returns an ArrayList of RunStrings,
which contain a direction.
*/


public class BidiRunSplitter {

	/**
	 * Type codes match indexes in typeChar: 0 is 'L' and 3 is 'R'.
	 */
	private static final byte TYPE_L = (byte)0;
	private static final byte TYPE_R = (byte)3;	
	
	/** Splits a string into bidi runs */
	public static ArrayList splitIntoRuns(String text, boolean isRTLPara){
	ArrayList strs = new ArrayList();
		
		// Null or empty input gives one empty left-to-right run, so callers always get at least
		// one run.
		if(!(text == null || text.equals(""))){

		//don't do much if there's no RTL in the string:
			if(!Bidi.isBidiString(text)){
				// Text with no bidi characters becomes one left-to-right run, even in a
				// right-to-left paragraph.
				strs.add(new RunString(text, false));
				return strs;
			}	
			
			XDOChar[] chars = stringToXDOChars(text);
			BidiUnicode bu = new BidiUnicode();
			// Plus and minus are given type 18 before resolving, which typeChar lists as WS.
			bu.changeType((byte)'+', (byte)18);
			bu.changeType((byte)'-', (byte)18);
			bu.resolve(chars, isRTLPara ? 1 : 0);		
			byte[] resolvedTypes = bu.getResolvedTypes();

			//start a run with the type of the first character
			boolean isRTL = false;
			// Only R on the first character starts a right-to-left run. Every other type,
			// including A, starts left-to-right.
			if(resolvedTypes != null && 
				resolvedTypes.length > 0 && 
				resolvedTypes[0] == TYPE_R){
				isRTL = true;
		    }
		    
			int s = 0;
			int len = text.length();
			// Only L and R switch direction. Every other resolved type stays in the current run.
			// For example, types L,L,R,R give the runs [0,2) ltr and [2,4) rtl.
			for(int i = s+1; i <= len; i++){
				//end of text? make a string
				if(i == len){
					strs.add(new RunString(text.substring(s, i), isRTL));
			    //char type change? make a string
				}else{
					if(typeChanged(resolvedTypes[i], isRTL)){
						strs.add(new RunString(text.substring(s, i), isRTL));
						isRTL = !isRTL;
						//start again
						s = i;
						// Steps back so the loop revisits i as the first character of the new run.
						// The direction was already flipped, so that character no longer counts as
						// a change and the loop moves on.
						i--;
					}				
				}
			}
		}else{
			strs.add(new RunString("", false));
		}
		return strs;
	}
	
	/** Checks if the char type is inconsistent with the run direction:
	L ends an rtl run, R ends an ltr run */
	private static boolean typeChanged(byte type, boolean isRTL){
		if((isRTL && type == TYPE_L) ||
		   (!isRTL && type == TYPE_R)){
			return true;
		}
		return false;		
	}
	
	
	/**
	 * Takes a string and converts it to a xdo char array
	 */
	private static XDOChar[] stringToXDOChars(String text){
		// There is one XDOChar per UTF-16 unit, so resolved type indexes match the substring
		// indexes used for the runs.
		XDOChar[] chars = new XDOChar[text.length()];
		for(int i = 0; i < chars.length; i++){
			char ch = text.charAt(i);
			XDOChar c = new XDOChar(ch, null);
			chars[i] = c;
		}
		return chars;
	}
	
   /**
     * Display characters for each resolved bidi type
     */
    private static final char typeChar[] =
    {
        'L',  // L levels
        '+',  // LRE+ levels
        '+',  // LRO+ levels
        'R',  // R levels
        'A',  // AL levels
        '+',  // RLE+ levels
        '+',  // RLO+ levels
        '-',  // S levels

        '1',  // EN levels
        ',',  // ES levels
        '$',  // ET levels

        '9',  // AN levels

        '.',  // CS levels

        '@',  // NSM levels
        ':',  // B levels

        'B',  // NS levels (no boundary neutral)

        'X',  // control characters
        '_',  // PDF levels

        ' '  // WS levels
    };

    /**
     * Dumps the resolved array of types
     *  @return print debug string
     */
    public static String dumpTypes(byte[] types)
    {
        // Each type must be between 0 and 18, or the typeChar lookup goes out of bounds.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < types.length; i++)
            buf.append(typeChar[types[i]]);
        return buf.toString();
    }
	
}
