/*
 * Static helpers for working with PDF object text held as ISO-8859-1 bytes or strings. They parse
 * dictionaries into maps of raw value text and write maps back out, format form field values from
 * AFNumber_Format and AFDate_Format scripts, configure standard encryption for output, and read
 * the encryption dictionary of a parsed input. They also unpack /ObjStm object streams into
 * standalone objects. A security object returned by getSecurityObject is what processObjectStreams
 * needs, in order to decrypt stream containers and re-encrypt the objects it extracts. The only
 * shared mutable state is the temp file counter, which is guarded by the class lock.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.fnd.i18n.common.text.SimpleDateFormat;
import oracle.xdo.batch.FileSearch;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.rtf.util.DateFormatUtil;

/**
 * Holds only static methods and static fields, so it is used without creating instances.
 */
public class PDFObjectUtil {
    
    /**
     * Starts the search for "<<" at byte 0. Like the two-argument form, it returns null both when
     * no dictionary is found and when the dictionary has no entries.
     */
    public static Hashtable parseDictionary(byte[] pdfObject) throws Throwable 
    {
        return parseDictionary(pdfObject, 0);
    }

    /**
     * Parses the dictionary at the first "<<" from fromIndex on.
     * Values are not interpreted: names keep their '/', strings keep their parentheses or angle
     * brackets, arrays keep their brackets, and nested dictionaries stay as "<<...>>" text that
     * can be passed back to parseDictionary. Bytes are decoded as ISO-8859-1, so each byte maps to
     * exactly one char and getBytes("iso-8859-1") restores the original bytes.
     */
    public static Hashtable parseDictionary(byte[] pdfObject, int fromIndex) throws Throwable 
    {
        try 
        {
            // Keys are the trimmed key text, such as "/Type". Values are the raw value text.
            Hashtable dictionary = new Hashtable(10);

            int length = pdfObject.length;

            // Without an opening "<<" the method returns null rather than an empty table, so
            // callers must test for null.
            int mDictionaryStartIdx = FPUtil.indexOf("<<", pdfObject, fromIndex);
            if(mDictionaryStartIdx == -1) 
            {
                return null;
            }
            
            // The loop bounds are the start plus 2 and the returned end minus 2. They only cover
            // the bytes between the delimiters if the returned index lies just past the matching
            // ">>".
            int mDictionaryEndIdx = PDFObjectTokenizer.getDictionaryEndIdx(mDictionaryStartIdx, pdfObject.length, pdfObject);
            
            int startIdx = mDictionaryStartIdx+2;
            int endIdx = mDictionaryEndIdx-2;
            
            StringBuffer keyBuffer = new StringBuffer();
            boolean isKeyObtained = false;
            boolean isValueObtained = false;
            // Each pass reads one key/value pair. A key starts at the first byte that is not blank
            // and grows until PDFObjectTokenizer.isValueStarted accepts a byte. That byte is then
            // the first byte of the value, and the switch below dispatches on it.
            for(int i=startIdx; i<endIdx; i++) 
            {
                // Casting a signed byte to char maps bytes 0x80 and above to large char values.
                // Such bytes are therefore never treated as whitespace by the "<= ' '" tests.
                char ch = (char)pdfObject[i];
                if(!isKeyObtained) 
                {
                    // Leading whitespace and control bytes before a key are skipped, so the key
                    // buffer always starts with a visible byte.
                    if(ch <= ' ') 
                    {
                        continue;
                    }
                    keyBuffer.append(ch);
                    isKeyObtained = true;
                    continue;
                }
                else 
                {
                    if(!PDFObjectTokenizer.isValueStarted(ch)) 
                    {
                        keyBuffer.append(ch);
                        continue;
                    }
                }
                
                // Blanks between the key and its value are skipped, so that ch holds the value's
                // first byte when the switch runs.
                if(ch <= ' ') 
                {
                    ch = (char)pdfObject[++i];
                    for(; ch <= ' '; ) 
                    {
                        ch = (char)pdfObject[++i];
                    }
                }
                
                String value = null;
                int valueEndIdx = -1;
                // Every case asks PDFObjectTokenizer for the end of the value, bounded by endIdx.
                // It then copies the bytes from i up to that end, unchanged, as an ISO-8859-1
                // string.
                switch(ch) 
                {
                    case '/' : 
                    {
                        valueEndIdx = PDFObjectTokenizer.getNameEndIdx(i, endIdx, pdfObject);
                        value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        break;
                    }
                    // These letters start the keywords true, false and null. All of them are
                    // measured with getBooleanEndIdx and kept as text such as "false".
                    case 'T' : 
                    case 't' : 
                    case 'F' : 
                    case 'f' : 
                    case 'n' : 
                    {
                        valueEndIdx = PDFObjectTokenizer.getBooleanEndIdx(i, endIdx, pdfObject);
                        value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        break;
                    }
                    case '<' : 
                    {
                        // A second '<' marks a nested dictionary. A single '<' marks a hex string.
                        // Both are returned with their delimiters.
                        if(pdfObject[i+1] == (int)'<') 
                        {
                            valueEndIdx = PDFObjectTokenizer.getDictionaryEndIdx(i, endIdx, pdfObject);
                            value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        }
                        else 
                        {
                            valueEndIdx = PDFObjectTokenizer.getHexaStringEndIdx(i, endIdx, pdfObject);
                            value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        }
                        break;
                    }
                    case '[' : 
                    {
                        valueEndIdx = PDFObjectTokenizer.getArrayEndIdx(i, endIdx, pdfObject);
                        value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        break;
                    }
                    case '(' : 
                    {
                        // String Object
                        valueEndIdx = PDFObjectTokenizer.getStringEndIdx(i, endIdx, pdfObject);
                        value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        break;
                    }
                    // Digits, signs and '.' cover both plain numbers and indirect references such
                    // as "11 0 R", and both come back as raw text.
                    case '0' : case '1' : case '2' : case'3' : case '4' : case '5' : case '6' : case'7' : case '8' : case '9' : case '-' : case '+' : case '.' : 
                    {
                        valueEndIdx = PDFObjectTokenizer.getRefOrNumberEndIdx(i, endIdx, pdfObject);
                        value = new String(pdfObject, i, valueEndIdx-i, "iso-8859-1");
                        break;
                    }
                    default :
                    {
                        break;
                    }
                }
                
                // The loop's i++ runs next, so setting i to one less than the value end makes the
                // next pass start on the byte right after the value. For example, a value spanning
                // indexes 10 to 19 gives an end of 20, so i becomes 19 and the next pass reads
                // index 20.
                i = valueEndIdx-1;
                // Trimming removes any blank bytes the key collected before the value started. A
                // key that appears twice keeps only its last value.
                dictionary.put(keyBuffer.toString().trim(), value);
                isKeyObtained = false;
                isValueObtained = false;
                // A fresh buffer is used for each pair, so text from one key never carries into
                // the next.
                keyBuffer = new StringBuffer();
            }
            // "<<>>" and other dictionaries with no pairs give null, just as a missing dictionary
            // does.
            return dictionary.size() == 0 ? null : dictionary;
        }
        catch(NullPointerException npe) 
        {
            throw npe;
        }
        catch(Exception exc) 
        {
            Logger.log(exc);
            throw exc;
        }
    }
    
        /**
	 * Get Object Number from object reference.
	 * For Example, If the argument is "11 0 R",
	 * this method returns "11".
	 * 
	 * @param objectReference
	 *		object reference, for example "11 0 R"
	 * @return String
	 *		object number, for example "11"
	 */
	public static String getObjectNumber(String objectReference) 
	{
		// StringTokenizer splits on whitespace, so the first token of "11 0 R" is "11". A null
		// argument, or one that is empty or only blanks, throws instead of returning.
		StringTokenizer tokenizer = new StringTokenizer(objectReference);
		return tokenizer.nextToken();
	}

	/**
	 * Get Revision number from object reference
	 * For example, if the argument is "11 0 R",
	 * this method returns "0".
	 * 
	 * @param objectReference
	 *		object reference, for example "11 0 R"
	 * @return String
	 *		revision number, for example "0"
	 */
	public static String getRevisionNumber(String objectReference) 
	{
		StringTokenizer tokenizer = new StringTokenizer(objectReference);
		// The first token is discarded. The reference therefore needs at least two
		// whitespace-separated tokens, or nextToken throws NoSuchElementException.
		tokenizer.nextToken();
		return tokenizer.nextToken();
	}

      /**
       * ISO-8859-1 maps chars 0 to 255 to one byte each, which keeps byte offsets equal to char
       * offsets. Chars above 255 are encoded as '?'.
       */
      public static Hashtable parseDictionary(String pdfString) throws Throwable 
      {
        return parseDictionary(pdfString.getBytes("iso-8859-1"));
      }

      /**
       * Because each char becomes exactly one byte, fromIndex can be given as a char position in
       * pdfString.
       */
      public static Hashtable parseDictionary(String pdfString, int fromIndex) throws Throwable 
      {
        return parseDictionary(pdfString.getBytes("iso-8859-1"), fromIndex);
      }
      
      /**
	 * Get rectangle coordinates individually
	 *
	 * @param rectStr
	 *		rectangle string.
	 *		For example if the argument is " [76.8 143.2 180.8 1.2]"
	 * @return float[]
	 *		float array, for example [76.8 143.2 180.8 1.2]
	 */
	public static float[] getRectCoords( String rectStr ) {
		float[] rectCoords = null;
		try {
			// Calling length() makes a null argument fail right away inside the try, so null input
			// only gets logged and returns null.
			rectStr.length();
			StringBuffer strBuffer = null;
			int startBracketIndex = rectStr.indexOf( '[' );
			int endBracketIndex	  = rectStr.indexOf( ']' );
			// Only the text between the first '[' and the first ']' is split, on whitespace. A
			// missing bracket makes substring throw, and the method then returns null.
			StringTokenizer tokenizer = new StringTokenizer( rectStr.substring( startBracketIndex + 1, endBracketIndex ) );
			// The array size is the number of tokens, so four numbers give a float[4]. A token
			// that is not a number ends parsing, and null is returned even if some values were
			// already stored.
			rectCoords = new float[tokenizer.countTokens()];
			int i = 0;
			while( tokenizer.hasMoreTokens() ) {
				rectCoords[i] = VersionUtil.parseFloat(tokenizer.nextToken());
				i++;
			}
		} catch ( Throwable t ) {
			Logger.log( t );
		}
		return rectCoords;
	}

      /**
       * Only the input stream opened here is closed. outStream stays open and stays owned by the
       * caller.
       */
      public static void copyFile(String srcFile, OutputStream outStream) throws IOException
      {
        FileInputStream inStream = null;

        try
        {
          inStream = new FileInputStream(srcFile);
          // The copy itself is done by the stream-to-stream overload.
          copyFile(inStream, outStream);
        }
        finally
        {
          if(inStream != null)
          {
            try
            {
              inStream.close();
            }
            catch(IOException ioe){}
          }
        }
      }
      
      /**
       * FileOutputStream creates destFile or truncates it. The output stream is closed here, but
       * inStream is left open for the caller.
       */
      public static void copyFile(InputStream inStream, String destFile) throws IOException
      {
        FileOutputStream outStream = null;

        try
        {
          outStream = new FileOutputStream(destFile);
          copyFile(inStream, outStream);
        }
        finally
        {
          if(outStream != null)
          {
            try
            {
              outStream.close();
            }
            catch(IOException ioe){}
          }
        }
      }
      
      /**
       * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
       */
      public static void copyFile(InputStream inStream, OutputStream outStream) throws IOException
      {
        try 
        {
          BufferedInputStream bInStream = new BufferedInputStream(inStream);
          BufferedOutputStream bOutStream = new BufferedOutputStream(outStream);
          byte[] buffer = new byte[1024];
          int length = 0;
          while((length=bInStream.read(buffer)) != -1)
          {
            bOutStream.write(buffer, 0, length);
          }
          // The buffered wrapper is never closed, so without this flush the last partial buffer
          // would never reach outStream.
          bOutStream.flush();
        }
        catch(IOException ioe)
        {
          // The IOException is passed on unchanged.
          throw ioe;
        }
      }

      /**
       * The source is opened here and closed in the finally block. The overload that takes the
       * InputStream and destination path creates, fills and closes the destination.
       */
      public static void copyFile(String srcFile, String destFile) throws IOException
      {
        FileInputStream inStream = null;
        
        try
        {
          inStream = new FileInputStream(srcFile);
          copyFile(inStream, destFile);
        }
        catch(IOException ioe) 
        {
          throw ioe;
        }
        finally
        {
          if(inStream != null)
          {
            try
            {
              inStream.close();
            }
            catch(IOException ioe){}
          }
        }
      }
      
      /**
       * Returns true when dir is null or does not exist, as well as after a deletion. It returns
       * false only when an exception is thrown.
       */
      public static boolean deleteDir(String dir) 
	{
		try
		{
			if( dir != null )
			{
				File tempSubRootDirFile = new File(dir);
				if(tempSubRootDirFile.exists())
				{
					String[] tempSubRootDir = new String[1];
					tempSubRootDir[0] = dir;
					// The single path is wrapped in an array for FileSearch. search() must run
					// before deleteAll().
					FileSearch fileSearch = new FileSearch(tempSubRootDir);
					fileSearch.search();
					fileSearch.deleteAll();
				}
			}
			return true;
		}
		catch(Throwable t)
		{
			Logger.log(t);
			return false;
                }
        }
      
        /**
         * A size is computed only when fontSize is 0 and the field is not multiline. In every
         * other case the method returns 10, whatever fontSize was passed.
         */
        public static float adjustFontSize(String newValue, float fontSize, String baseFontName, boolean isMultilineEnabled, float fieldLength, float fieldHeight, FontController fontFactory) {
                float newFontSize = 10;
                try {
                            if(fontSize == 0 && !isMultilineEnabled) 
                            {
                                int i = 2;
                                // Tries sizes 2, 4, 6 and so on. The loop stops at the first size
                                // whose line height or text width is no longer strictly smaller
                                // than the field's height or width.
                                for(;;i+=2) 
                                {
                                    newFontSize = i;
                                    // A height or width below 1 gets 1 added on each pass until it
                                    // reaches at least 1. For example, 0.5 becomes 1.5 on the
                                    // first pass and then stays.
                                    fieldHeight = (fieldHeight < 1) ? fieldHeight + 1 : fieldHeight;
                                    fieldLength = (fieldLength < 1) ? fieldLength + 1 : fieldLength;

                                    float lineHeight = fontFactory.getLineHeight(baseFontName, newFontSize);
                                    float valueLength = fontFactory.getTextWidth(baseFontName, newValue, newFontSize);
                                    // An empty value returns on the first pass with size 2, so the
                                    // field dimensions never matter for it.
                                    if("".equals(newValue)) 
                                    {
                                        return newFontSize;
                                    }

                                    if(!((lineHeight < fieldHeight) && (valueLength < fieldLength)))
                                    {
                                        break;
                                    }
                                }

                                // If the first try at 2 already fails to fit, 2 is returned rather
                                // than 0.
                                if(i == 2) 
                                {
                                    return newFontSize;
                                }
                                else 
                                {
                                    // Otherwise the size one step below the failing size is
                                    // returned. For example, if 8 fits but 10 does not, the loop
                                    // breaks with 10 and the method returns 8.
                                    newFontSize -= 2;
                                    return newFontSize;
                                }
                            }
                        } catch (Exception exc) {
                            // On an exception from the font controller, the size reached so far is
                            // returned.
                            Logger.log(exc);
                        }
		return newFontSize;
	}

      /**
       * A counter shared by every caller in the JVM. It is read and incremented only inside the
       * synchronized getTempFile methods, so two callers never receive the same number.
       */
      private static int mTempFileNumber = 0;
      /**
       * The default extension used by the one-argument getTempFile.
       */
      private static String mTempFileExt = "tmp";
      
      /**
       * Uses the default extension, so a directory "/tmp" gives names such as "/tmp/0.tmp", then
       * "/tmp/1.tmp".
       */
      public static synchronized String getTempFile(String tempDir)
      {
        return getTempFile(tempDir, mTempFileExt);
      }

      /**
       * Builds the directory, then a separator if the directory does not already end with one,
       * then the counter, a dot and the extension. Only a name is returned: no file is created and
       * no check is made for an existing file.
       */
      public static synchronized String getTempFile(String tempDir, String ext)
      {
        StringBuffer tempBuf = new StringBuffer();
        tempBuf.append(tempDir);
        String fileSep= File.separator;
        if(tempDir.endsWith(fileSep) == false) {
          tempBuf.append(fileSep);
        }
        tempBuf.append(mTempFileNumber++);
        tempBuf.append('.').append(ext);
        return tempBuf.toString();
      }

      /**
       * Looks at the /JS script of the format action. A script naming AFNumber_Format is tried
       * before one naming AFDate_Format. No script, any other script, or any Throwable (logged at
       * level 1) returns the value unchanged.
       */
      public static String applyFormat(String value, PDFObject formatPDFObject, Locale locale, TimeZone timeZone) 
      {
            try
            {
                String formattedValue = null;
                
                String jsValue = (String)formatPDFObject.getAttributeValue("/JS");

                if(jsValue == null)
                {
                    formattedValue = value;
                }
                else if(jsValue.indexOf("AFNumber_Format") != -1) 
                {
                    formattedValue = applyNumberFormat(value, formatPDFObject);
                }
                else if(jsValue.indexOf("AFDate_Format") != -1) 
                {
                    formattedValue = applyDateFormat(value, formatPDFObject, locale, timeZone);
                }
                else
                {
                    formattedValue = value;
                }
                
                return formattedValue;
            }
            catch(Throwable t)
            {
                Logger.log(t, 1);
                return value;
            }
        }

        /**
         * The "qa_mod_date" system property, when set, replaces the generated modification date.
         * If reading the property fails, the failure is logged and the date is generated as if the
         * property were absent.
         */
        public static void modifyDocSummary(PDFObject infoPDFObject, String producer)
        {
            String modDateStr = null;

            try
            {
                modDateStr = System.getProperty("qa_mod_date");

                if( modDateStr != null )
                {
                  Logger.log("Document ModDate is specified by custom value.", 4);
                }
            }
            catch(Throwable t)
            {
                Logger.log(t);
            }

            modifyDocSummary(infoPDFObject, producer, modDateStr);
        }

      /**
       * Writes /Producer and /ModDate into the info dictionary as PDF literal strings. Any
       * exception is logged and not thrown.
       */
      public static void modifyDocSummary(PDFObject infoPDFObject, String producer, String modDateStr)
      {
        try
        {
            StringBuffer producerBuffer = new StringBuffer();

            // The producer text is placed between parentheses as given.
            producerBuffer.append('(').append(producer).append(')');
            infoPDFObject.setAttribute("/Producer", producerBuffer.toString());

            producerBuffer = null;

            StringBuffer modDateBuffer = new StringBuffer();
            modDateBuffer.append('(');

            // A non-empty modDateStr is used verbatim inside the parentheses. A null or empty one
            // causes a date to be built from the current time.
            if( modDateStr != null && !"".equals(modDateStr) )
            {
                modDateBuffer.append(modDateStr);
            }
            else
            {
                Calendar cal = Calendar.getInstance( Locale.ENGLISH );
                // ModDate anyway should be in English.
                modDateBuffer.append("D:");

                // The generated date carries only the year, month and day after "D:". There is no
                // time of day.
                modDateBuffer.append(cal.get(Calendar.YEAR));

                // Calendar.MONTH counts from 0, so 1 is added. The month and the day are padded to
                // two digits, so month 3 and day 5 give "03" and "05".
                String month = Integer.toString(cal.get(Calendar.MONTH)+1);
                if(month.length() == 1) 
                {
                    modDateBuffer.append('0');
                }
                modDateBuffer.append(month);
                month = null;
                
                String date = Integer.toString(cal.get(Calendar.DATE));
                if(date.length() == 1) 
                {
                    modDateBuffer.append('0');
                }
                modDateBuffer.append(date);
                date = null;
            }

            modDateBuffer.append(')');
            infoPDFObject.setAttribute("/ModDate", modDateBuffer.toString());

            modDateBuffer = null;
        }
        catch(Exception exc)
        {
            Logger.log(exc);
        }
      }

      /**
       * Formats an XSD date string using the pattern in the AFDate_Format call. Any failure
       * returns isoDateStr unchanged.
       */
      protected static String applyDateFormat(String isoDateStr, PDFObject formatPDFObject, Locale locale, TimeZone timeZone) 
      {
            String result = null;
            try
            {
                String jsValue = (String)formatPDFObject.getAttributeValue("/JS");
                
                int fromIndex = jsValue.indexOf("AFDate_Format");
    
                // 13 is the length of "AFDate_Format", so the search for the opening quote starts
                // just after the function name. If the name is missing, the first quote in the
                // whole script is used.
                int stIndex = jsValue.indexOf("\"", (fromIndex != -1) ? fromIndex+13 : 0);
                int edIndex = jsValue.indexOf("\"", stIndex+1);
                
                // The date pattern is the text between the first pair of double quotes.
                String dateFormat = jsValue.substring(stIndex+1, edIndex);
                
                // The PDF date pattern is converted to a Java pattern by FormUtil before
                // formatting.
                String patternStr = FormUtil.convertDateFormatFromPDF2JAVA(dateFormat);
                
                Date currentValueDate = DateFormatUtil.xsdStringToDate(isoDateStr);
                // A null locale falls back to the JVM default locale. A null time zone falls back
                // to the default time zone.
                SimpleDateFormat dateFormatter = new SimpleDateFormat(11, patternStr, (locale == null) ? Locale.getDefault() : locale);
                dateFormatter.setTimeZone((timeZone == null) ? TimeZone.getDefault() : timeZone);
                result = dateFormatter.format(currentValueDate);
            }
            catch(Throwable t)
            {
                Logger.log(t, 1);
                result = isoDateStr;
            }
            finally
            {
                // Runs on both success and failure, so each conversion is logged at level 1
                // whenever that level is enabled.
                if(Logger.isEnabled(1) == true)
                {
                    StringBuffer logBuffer = new StringBuffer();
                    logBuffer.append("The iso Date string : ").append(isoDateStr).append(" ----- ");
                    logBuffer.append("Converted Date string : ").append(result);
                    Logger.log(logBuffer.toString(), 1);
                    logBuffer = null;
                }
            }
            
        return result;
      }

      /**
       * Returns the six AFNumber_Format arguments as trimmed strings. On a failure, the array is
       * still returned, with the entries not yet filled left null.
       */
      private static String[] getArgsOfAFNumber_Format(PDFObject numberFormatPDFObject)
      {
        String[] args = null;
        try
        {
          args = new String[6];
          String jsValue = (String)numberFormatPDFObject.getAttributeValue("/JS");

          // The literal "\\(" is a backslash followed by '(', so this matches escaped parentheses
          // in the script text. Adding 2 skips both characters.
          int bracketStIdx = jsValue.indexOf("\\(");
          int bracketEdIdx = jsValue.indexOf("\\)");
          
          // nDec, sepStyle, negStyle, strCurrencyStyle, strAfterNumber, bCurrencyPrepend
          StringTokenizer argToken = new StringTokenizer(jsValue.substring(bracketStIdx+2, bracketEdIdx), ",");

          for(int i=0; i<6; i++)
          {
            args[i] = argToken.nextToken().trim();
          }
          argToken = null;
          jsValue = null;
          
          // Currency text of length 2 is an empty quoted string and becomes "". Length 3 is one
          // quoted character, which is kept. Text containing "0024" is mapped to "$".
          if(args[4].length() == 2)
          {
            args[4] = "";
          }
          else if(args[4].length() == 3)
          {
            args[4] = args[4].substring(1,2);
          }
          else if(args[4].indexOf("0024") != -1)
          {
            args[4] = "$";
          }
        }
        catch(Throwable t)
        {
          Logger.log(t);
        }
        return args;
      }
      protected static String applyNumberFormat(String value, PDFObject numberFormatPDFObject) {
           
           try
           {
               /**
                * The Number format usually looks like this
                * AFNumber_Format(2, 0, 0, 0, "", true);
                * The first argument is the number of decimal digits,
                * the second argument is the separator style,
                * the third argument is ignored here,
                * the fifth argument is the currency string and
                * the last argument is whether currency will be prepended or not. 
                */
                
                String[] args = getArgsOfAFNumber_Format(numberFormatPDFObject);

                // Only a null from the helper is caught here. An array with missing entries fails
                // later, in parseInt.
                if(args == null)
                {
                  return value;
                }
                
                // Null and empty values are returned unchanged, before any formatting is
                // attempted.
                if(value == null || "".equals(value))
                {
                    return value;
                }

                // Builds a DecimalFormat pattern from the first argument. An nDec of 2 gives
                // "0.00", and an nDec of 0 gives "0".
                int nDec = Integer.parseInt(args[0]);
                StringBuffer dfArgBuffer = new StringBuffer("0");
                
                for(int i=0; i<nDec; i++) 
                {
                    if(i==0) 
                    {
                  dfArgBuffer.append(".");
                    }
                    dfArgBuffer.append("0");
                }

                // A pattern-only DecimalFormat uses the default locale's symbols and HALF_EVEN
                // rounding. For example, "1234.5" with nDec 2 becomes "1234.50".
                DecimalFormat df = new DecimalFormat(dfArgBuffer.toString());
                dfArgBuffer = null;
                
                try
                {
                    value = df.format(VersionUtil.parseDouble(value));
                    df = null;
                }
                catch(NumberFormatException nfe) 
                {
                    if(Logger.isEnabled(5) == true) 
                    {
                        Logger.log("The value : ["+value+"] is invalid. The value should be number.", 5);
                    }
                    return value;
                }
                int sepStyle = Integer.parseInt(args[1]);
                
                String currency = args[4];
                boolean prependFlag = Boolean.valueOf(args[5]).booleanValue();

                // The separator style, currency text and prepend flag are then applied to the
                // digits by FormUtil.
                value = FormUtil.handleSepStyleAndCurrency(value, sepStyle, currency, prependFlag);
                
                args = null;
            }
            catch(Exception exc) 
            {
                // On any other exception, the value as it stood at that point is returned. It may
                // already have been rounded.
                Logger.log(exc);
            }
            return value;
       }


      /**
       * Writes the text as ISO-8859-1 and returns the number of bytes written. That count equals
       * data.length() on success and is 0 when an error is logged.
       */
      public static int writeData(String data, OutputStream outStream) 
      {
        int lengthWritten = 0;

        try
        {
          byte[] temp = data.getBytes("iso-8859-1");
          
          outStream.write(temp);
          lengthWritten = temp.length;
          
          temp = null;
        }
        catch(Throwable t)
        {
          Logger.log(t);
        }
        
        return lengthWritten;
      }
      
      /**
       * Same as the stream version, but writes at the RandomAccessFile's current file pointer,
       * which then advances by the returned count.
       */
      public static int writeData(String data, RandomAccessFile raf) 
      {
        int lengthWritten = 0;

        try
        {
            byte[] temp = data.getBytes("iso-8859-1");
          
          raf.write(temp);
          lengthWritten = temp.length;
          
          temp = null;
        }
        catch(Throwable t)
        {
          Logger.log(t);
        }
        
        return lengthWritten;
      }

      /**
       * Builds the reverse of parseDictionary. Each key and value is written as raw text followed
       * by a space, so {"/Type" → "/Font"} gives "<</Type /Font >>".
       */
      public static String makeDictionary(Hashtable dictionaryTable)
      {
          StringBuffer objectBuffer = new StringBuffer();

          objectBuffer.append("<<");

          // Entries come out in Hashtable enumeration order, not in insertion order. Values are
          // not escaped, so they must already be valid PDF syntax.
          Enumeration attributes = dictionaryTable.keys();
          while( attributes.hasMoreElements() )
          {
            Object attribute = attributes.nextElement();
            Object value = dictionaryTable.get(attribute);

            objectBuffer.append(attribute).append(' ').append(value).append(' ');
          }
          objectBuffer.append(">>");

          return objectBuffer.toString();
      }
      
      /**
       * Turns the security properties into an encryption handler on the storage. It returns true
       * only when a handler was set, and false when security is off or creating the handler fails.
       */
      public static boolean applyPDFStandardSecurity( PDFObjectStorageA pdfObjectStorage, Properties securityProperties )
      {
            int pdfPermissions = 0;
            if( securityProperties == null || securityProperties.size() == 0 )
            {
                Logger.log("No security Property is specified.", 1);
                return false;
            }
            
            String pdfSecurity = (String)securityProperties.get("pdf-security");
            // Only a missing or empty value, or exactly "false", disables security. Any other text
            // enables it.
            if (pdfSecurity == null || "".equals(pdfSecurity) || "false".equals(pdfSecurity))
            {
                Logger.log("PDF security is disabled.", 1);
                return false;
            }
            
            String pdfEncLevelString = (String)securityProperties.get("pdf-encryption-level");
            // Level 2 stands for the AES 128-bit default. It also selects the 128-bit permission
            // branch of the switch below.
            int pdfEncryptionLevel = 2;
            
            // AES 128-bit by default
            int revision = 4;
            int keyLength = 128;
            int algorithm = PDFStandardSecurity.ALGORITHM_AES;;
            
            // Level "1" maps to RC4 128-bit, revision 3, and leaves the PDF version unchanged.
            if( pdfEncLevelString != null && pdfEncLevelString.equals("1") )
            {
                // RC4 128-bit
                pdfEncryptionLevel = 1;
                revision = 3;
                keyLength = 128;
                algorithm = PDFStandardSecurity.ALGORITHM_RC4;
            }
            else
            {
                // The version string is parsed as a float only in this branch. A value that is not
                // a number makes Float.parseFloat throw, and that exception is not caught in this
                // method.
                String pdfVersion = pdfObjectStorage.getPDFVersion();
                if( pdfEncLevelString != null && pdfEncLevelString.equals("3") )
                {
                    // AES 256-bit
                    pdfEncryptionLevel = 3;
                    revision = 6;
                    keyLength = 256;

                    // The raised header version is written to the file immediately. It therefore
                    // stays changed even if creating the handler fails later.
                    if( Float.parseFloat(pdfVersion) < 1.7 )
                    {
                        // Modify the PDF version
                        pdfObjectStorage.setPDFVersion("1.7");
                        pdfObjectStorage.writePDFVersionToRAF();

                    }
                }
                else if( pdfEncLevelString != null && pdfEncLevelString.equals("0") )
                {
                    // RC4 40-bit
                    pdfEncryptionLevel = 0;
                    revision = 2;
                    keyLength = 40;
                    algorithm = PDFStandardSecurity.ALGORITHM_RC4;
                }
                else
                {
                    // AES-128 (Default)
                    if( Float.parseFloat(pdfVersion) < 1.6 )
                    {
                        // Modify the PDF version
                        pdfObjectStorage.setPDFVersion("1.6");
                        pdfObjectStorage.writePDFVersionToRAF();
                    }                    
                }
            }
            
            String pdfOpenPW = (String)securityProperties.get("pdf-open-password");
            
            if (pdfOpenPW == null)
            {
                // A missing open password becomes the empty user password.
                pdfOpenPW="";
            }
            
            // The permissions password may remain null and is passed to the handler as is.
            String pdfOwnerPW = (String)securityProperties.get("pdf-permissions-password");
            
            switch (pdfEncryptionLevel) 
            {
            case 0:
            {
                    String pdfNoPrinting = (String)securityProperties.get("pdf-no-printing");
                    // For the 40-bit permissions, each restriction is on when its property is
                    // present and not exactly "false".
                    boolean noPrinting = (pdfNoPrinting != null && !"false".equals(pdfNoPrinting)) ? true : false;

                    String pdfNoChange = (String)securityProperties.get("pdf-no-changing-the-document");
                    boolean noChange = (pdfNoChange != null && !"false".equals(pdfNoChange)) ? true : false;

                    String pdfNoCCEDA = (String)securityProperties.get("pdf-no-cceda");
                    boolean noCCEDA = (pdfNoCCEDA != null && !"false".equals(pdfNoCCEDA)) ? true : false;

                    String pdfNoACCFF = (String)securityProperties.get("pdf-no-accff");
                    boolean noACCFF = (pdfNoACCFF != null && !"false".equals(pdfNoACCFF)) ? true : false;
                    
                    // RC4 40 Bit
                    pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting,
                                    noChange,
                                    noCCEDA,
                                    noACCFF);
                    break;
            }
            case 3: 
            case 2: 
            case 1:  
            {
                    String pdfPrintingAllowed =  (String)securityProperties.get("pdf-printing-allowed");
                    

                    // A permission level that is missing or not an integer stays 0.
                    int printingAllowed = 0;
                    if (pdfPrintingAllowed != null)
                    {
                        try
                        {
                            printingAllowed = Integer.parseInt(pdfPrintingAllowed);
                        }
                        catch(Exception e)
                        {
                            //ignore
                        }
                    }
                    String pdfChangesAllowed =  (String)securityProperties.get("pdf-changes-allowed");

                    int changesAllowed = 0;
                    if (pdfChangesAllowed != null)
                    {
                        try
                        {
                            changesAllowed = Integer.parseInt(pdfChangesAllowed);
                        }
                        catch(Exception e)
                        {
                            //ignore
                        }
                    }

                    String pdfEnableCopying = (String)securityProperties.get("pdf-enable-copying");
                    // Copying is enabled only when the property is present and not "false".
                    // Accessibility is enabled when the property is absent or exactly "true".
                    boolean enableCopying = (pdfEnableCopying != null && !"false".equals(pdfEnableCopying)) ? true : false;
                    String pdfScreenReader = (String)securityProperties.get("pdf-enable-accessibility");
                    boolean screenReader = (pdfScreenReader == null || "true".equals(pdfScreenReader)) ? true : false;
                    
                    // RC4 128 Bit, AES 128 Bit or AES 256 Bit
                    pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,
                                    changesAllowed,
                                    enableCopying,
                                    screenReader);
                    break;
            }
                    // pdfEncryptionLevel is only ever 0 to 3, so the default branch is never
                    // reached.
                    default: 
            }

            // An existing file identifier is reused. Otherwise one is created from the
            // "pdf-fileid" property, which may be null, and then read back.
            String[] fileID = pdfObjectStorage.getFileID();
            if (fileID == null)
            {
                pdfObjectStorage.setFileID(FPUtil.createFileID((String)securityProperties.get("pdf-fileid")));
                fileID = pdfObjectStorage.getFileID();
            }
            try 
            {
                // Only the first element of the file identifier takes part in the encryption
                // setup.
                PDFStandardSecurity pdfStandardSecurity = new PDFStandardSecurity(pdfOpenPW, 
                                                                pdfOwnerPW,
                                                                FPUtil.convertToByteArrayFromFileID(fileID[0]), 
                                                                revision,
                                                                pdfPermissions,
                                                                keyLength, true, algorithm);
                
                pdfObjectStorage.setSecurityHandler(pdfStandardSecurity);
                return true;
            }
            catch (Exception exc) 
            {
                Logger.log( exc );
            }
            
            return false;
      }
      
      /**
       * Returns null for an unencrypted document. Otherwise it returns a handler checked against
       * both passwords, and throws SecurityException if either check fails.
       */
      public static PDFStandardSecurity getSecurityObject(PDFParser pdfParser, String userPW, String ownerPW) throws Throwable
      {
          if (pdfParser.isEncrypted() == false)
          {
              return null;
          }
          
          String encryptionDictionary = null;
          String encryptValue = pdfParser.getEncryptValue().trim();
          char ch = encryptValue.charAt(0);
          // A leading digit means /Encrypt is an indirect reference such as "5 0 R". The object
          // text is then looked up by its number in the parser's storage. Any other first
          // character means the dictionary is written inline.
          if('0' <= ch && ch <= '9' )
          {
              StringTokenizer tokenizer = new StringTokenizer(encryptValue);
              String encryptKey = tokenizer.nextToken();

              encryptionDictionary = (String)pdfParser.getObjectStorage().get(new Integer(encryptKey));
          }
          else
          {
              encryptionDictionary = encryptValue;
              encryptValue = null;
          }

          // /R, /P and /V are required. A missing entry makes trim() throw a NullPointerException.
          Hashtable encryptionTable = PDFObjectUtil.parseDictionary(encryptionDictionary);

          // /O and /U are literal or hex strings, read into their raw bytes.
          byte[] mO = FPUtil.convertToByteArrayFromFileID((String)encryptionTable.get("/O"));

          String mRValue = (String)encryptionTable.get("/R");
          int mR = Integer.parseInt(mRValue.trim());

          String mPValue = (String)encryptionTable.get("/P");
          int mP = Integer.parseInt(mPValue.trim());

          // /Length is optional and 40 bits by default.
          String mLengthValue = (String)encryptionTable.get("/Length");
          // /Length is optional and defaults to 40 bits.
          int mLength = (mLengthValue == null) ? 40 : Integer.parseInt(mLengthValue.trim());

          byte[] mU = FPUtil.convertToByteArrayFromFileID((String)encryptionTable.get("/U"));

          int algorithm = PDFStandardSecurity.ALGORITHM_RC4;
          String mVValue = (String)encryptionTable.get("/V");

          int mV = Integer.parseInt(mVValue.trim());

          // The /V key determines the algorithm. For AES-128, this is set to 4
          // and for AES-256, this is set to 5
          if (mV == 4 || mV == 5)
          {
              // The filter name comes from /StmF, or from /StrF if /StmF is missing. After
              // FPUtil.deleteBrace it is compared with "/Identity" and used as a key in /CF.
              String filter = FPUtil.deleteBrace((String) encryptionTable.get("/StmF"));

              if (filter == null)
              {
                  filter = FPUtil.deleteBrace((String) encryptionTable.get("/StrF"));
              }

              // Get the /CF value
              String cf = (String) encryptionTable.get("/CF");

              // RC4 stays selected when there is no /CF, no filter name, or the /Identity filter.
              if (cf != null && filter != null && filter.equals("/Identity") == false)
              {
                  Hashtable cryptTable = PDFObjectUtil.parseDictionary(cf);

                  String filterDict = (String) cryptTable.get(filter);

                  if (filterDict != null)
                  {
                      Hashtable filterTable = PDFObjectUtil.parseDictionary(filterDict);

                      String method = (String) filterTable.get("/CFM");

                      if (method != null)
                      {
                          // Any /CFM starting with "/AES", such as /AESV2 or /AESV3, selects AES.
                          // Any other method keeps RC4.
                          if (method.startsWith("/AES"))
                          {
                              algorithm = PDFStandardSecurity.ALGORITHM_AES;
                          }
                      }
                  }

              }
          }

          boolean encryptMetadata = true;

          String encryptMetadataStr = (String)encryptionTable.get("/EncryptMetadata");
          // Only the exact value "/false" turns off metadata encryption. Absence, or any other
          // text, leaves it on.
          if(encryptMetadataStr != null && "/false".equals(encryptMetadataStr))
          {
              encryptMetadata = false;
          }

          byte[] mOE = null;
          byte[] mUE = null;
          byte[] mPerms = null;

          // /OE, /UE and /Perms are read only when /V is 5 or more. Below that, null is passed for
          // all three.
          if(mV >= 5)
          {
              mOE = FPUtil.convertToByteArrayFromFileID((String)encryptionTable.get("/OE"));

              mUE = FPUtil.convertToByteArrayFromFileID((String)encryptionTable.get("/UE"));

              mPerms = FPUtil.convertToByteArrayFromFileID((String)encryptionTable.get("/Perms"));
          }

          // Only the first file identifier is used.
          String[] fileIDs = pdfParser.getFileID();
          byte[] fileID = FPUtil.convertToByteArrayFromFileID(fileIDs[0]);
          PDFStandardSecurity pdfSecurity = new PDFStandardSecurity(userPW, mO, fileID, mR, mP, mLength, encryptMetadata, algorithm,
                mU, mOE, mUE, mPerms);

          // A wrong user password throws SecurityException, so no handler is ever returned for it.
          if (pdfSecurity.authenticateUserPassword(mU) == true)
          {
              Logger.log("user password is correct.", 1);
          }
          else
          {
              throw new SecurityException("Error: user password is incorrect!!");
          }
          
          // The owner check runs after the user check succeeds. A null ownerPW throws just as a
          // wrong owner password does.
          if (ownerPW != null && pdfSecurity.authenticateOwnerPassword(ownerPW) == true)
          {
              Logger.log("owner password is correct.", 1);
          }
          else
          {
              throw new SecurityException("Error: owner password is incorrect!!");
          }

          return pdfSecurity;
      }
      
      /**
       * Walks the parser's three index-aligned vectors of allocation flags, object numbers and
       * generation numbers. Each /ObjStm container is expanded into standalone objects in the
       * object storage. Returns false only when a Throwable was caught.
       */
      public static boolean processObjectStreams(PDFParser pdfParser, PDFStandardSecurity pdfSecurity)
      {
          boolean isSuccessful = false;
          try
          {
              Vector allocFlags = pdfParser.getAllocFlags();
              Vector objectNumbers = pdfParser.getObjectNumbers();
              Vector genNumbers = pdfParser.getReuseNumbers();
              Hashtable objectStorage = pdfParser.getObjectStorage();
              Integer securityObjectId = pdfParser.getSecurityObjectID();
                  
              int objectLength = objectNumbers.size();              
              for(int i=0; i<objectLength; i++)
              {
                  String flag = (String)allocFlags.elementAt(i);
                  // Entries that are free ("f", in either case), null or empty are left as they
                  // are.
                  if(flag == null || "".equals(flag) || "f".equalsIgnoreCase(flag))
                  {
                      continue;
                  }
                  
                  // An "o" entry is an object held inside a stream. It is marked in use ("n") with
                  // generation 0, which matches the "N 0 obj" text that processObjectStream stores
                  // for it.
                  if("o".equals(flag))
                  {
                      // objects stored in an object stream become regular in-use objects
                      allocFlags.setElementAt("n", i);
                      genNumbers.setElementAt(0, i);
                      continue;
                  }
                  
                  Integer objectNumber = (Integer)objectNumbers.elementAt(i);
                  
                  // The encryption dictionary object is skipped, so it is never parsed as a
                  // possible container.
                  if(securityObjectId != null && objectNumber.equals(securityObjectId))
                  {
                      continue;
                  }
                  
                  Object object = objectStorage.get(objectNumber);
                  PDFObject pdfObject = createPDFObject(object, objectNumber.intValue());
                  
                  if(pdfObject == null)
                  {
                      continue;
                  }
                  
                  Hashtable dict = pdfObject.getDictionary();
                
                  // Only objects whose /Type is exactly "/ObjStm" are expanded. All others stay in
                  // storage untouched.
                  if(dict == null || !"/ObjStm".equals(dict.get("/Type")))
                  {
                      pdfObject = null;
                      continue;
                  }

                  if(pdfSecurity != null)
                  {
                      // With a handler, the container is first decrypted into a byte array and
                      // re-parsed, so processObjectStream reads plain stream data.
                      ByteArrayOutputStream baos = new ByteArrayOutputStream();
                      pdfObject.decrypt(pdfSecurity, baos);
                      pdfObject = createPDFObject(baos.toByteArray(), objectNumber.intValue());
                      baos = null;
                  }
                  processObjectStream(pdfObject, objectStorage, pdfSecurity);
                  // After expansion, the container is removed from storage and from all three
                  // vectors at the same index, which keeps the vectors aligned.
                  objectStorage.remove(objectNumber);
                  allocFlags.remove(i);
                  objectNumbers.remove(i);
                  genNumbers.remove(i);
                  // the entries after i moved down by one
                  i--;
                  objectLength--;
              }
              isSuccessful = true;
          }
          catch(Throwable t)
          {
              Logger.log(t);
          }

          return isSuccessful;
      }
      
      /**
       * Splits an /ObjStm stream into separate "N 0 obj ... endobj" texts and stores each under
       * its object number. Any entry already stored under that number is replaced. Objects of
       * other types are ignored.
       */
      public static void processObjectStream(PDFObject pdfObject, Hashtable objectStorage, 
                                             PDFStandardSecurity pdfSecurity) 
      {
          Hashtable dict = pdfObject.getDictionary();
          if(dict != null && "/ObjStm".equals(dict.get("/Type")))
          {
            // Retrieve Stream
            PDFStream stream = pdfObject.getStream();
            
            // The stream is inflated before its body is read, because the header and the objects
            // are read from the decompressed data.
            stream.inflate();
            
            byte[] streamData = null;
            Object streamBody = stream.getStream(); 
            try
            {
                // The body may be a String or a byte array. A String is turned back into bytes one
                // per char through ISO-8859-1.
                if (streamBody instanceof String)
                {
                    streamData = ((String)streamBody).getBytes("iso-8859-1");
                }
                else
                {
                    streamData = (byte[])streamBody;
                }

                // First object index of stream
                String firstStr = (String)dict.get("/First");
                // /First is the byte offset where the first object starts. The text before it is
                // the header of "objectNumber offset" pairs. A /First of 0 stores nothing.
                int first = Integer.parseInt(firstStr.trim()); 

                // Process object stream header
                if(first > 0)
                {
                    StringTokenizer token = new StringTokenizer(new String(streamData, 0, first, "iso-8859-1"));
                    int objNo = Integer.parseInt(token.nextToken());
                    int offset = Integer.parseInt(token.nextToken());
                    
                    StringBuffer buf=null;
                    // Each object runs from its own offset to the next object's offset, measured
                    // from /First. For example, a header "12 0 13 25" with /First 10 makes object
                    // 12 span bytes 10 to 35.
                    while(token.hasMoreTokens())
                    {
                        int nextObjNo = Integer.parseInt(token.nextToken());
                        int nextOffset = Integer.parseInt(token.nextToken());
                        
                        buf = new StringBuffer();
                        // Every extracted object is given generation 0.
                        buf.append(objNo+" 0 obj"+"\r\n");
                        buf.append(new String(streamData, first+offset, nextOffset-offset, "iso-8859-1")+"\r\n");
                        buf.append("endobj"+"\r\n");
                        
                        encryptAndStorePDFObject(buf.toString(), objNo, objectStorage, pdfSecurity);
                        
                        objNo = nextObjNo;
                        offset = nextOffset;
                    }

                    buf = new StringBuffer();
                    buf.append(objNo+" 0 obj"+"\r\n");
                    // The last object runs from its offset to the end of the data. In the example
                    // above, object 13 spans byte 35 to the end.
                    buf.append(new String(streamData, first+offset, streamData.length-(first+offset), "iso-8859-1")+"\r\n");
                    buf.append("endobj"+"\r\n");
                    
                    encryptAndStorePDFObject(buf.toString(), objNo, objectStorage, pdfSecurity);
                }
            }
            catch( Exception e )
            {
                // A parse error is logged. Objects stored before the error stay in storage.
                Logger.log( e );
            }
        }
      }
      
      /**
       * When a handler is given, the plain object text is encrypted before storing. Storage then
       * holds extracted objects in the same encrypted form as the other objects read from the
       * file.
       */
      private static void encryptAndStorePDFObject(Object object, int objNo, Hashtable objectStorage, 
                                                   PDFStandardSecurity pdfSecurity)
      {
          if(pdfSecurity != null)
          {
              PDFObject obj = createPDFObject(object, objNo);
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              obj.encrypt(pdfSecurity, baos);
              // objNo is autoboxed to an Integer key, which matches the Integer keys used for
              // lookups in processObjectStreams.
              objectStorage.put(objNo, baos.toByteArray());
          }
          else
          {
              objectStorage.put(objNo, object);
          }
      }
      
      /**
       * Accepts only a String or a byte array. Any other type, or an InstantiationException
       * (logged at level 5 with the object number), gives null.
       */
      private static PDFObject createPDFObject(Object object, int objNo)
      {
          PDFObject pdfObject = null;
                  try
                  {
                      if (object instanceof String) 
                      {
                          pdfObject = new PDFObject((String)object);
                      }
                      else if (object instanceof byte[]) 
                      {
                          pdfObject = new PDFObject((byte[])object);
                      }
                  }
                  catch (InstantiationException ie) 
                  {
                      StringBuffer errorBuffer = new StringBuffer();
                      errorBuffer.append(objNo).append(" caused severe problem. This might cause output PDF corrupted");
                      Logger.log(errorBuffer.toString(), 5);
                      Logger.log( ie, 5 );
                  }

          return pdfObject;
      }

	/**
	 * Create a PDF Object
	 *
	 * @param objectNumber
	 *		Object Index number
	 * @param objectStr
	 *		String of Object data
	 * @return PDFObjectInfo
	 *		PDFObjectInfo object created from specified data
	 */
	public static PDFObjectInfo createPDFObject( int objectNumber, String objectStr)
	{
		// The object is built with generation 0 and flag 'n', marking it in use.
		PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
		pdfObjectInfo.setObjectNumber( objectNumber );
		pdfObjectInfo.setGenerationNumber(0);
		pdfObjectInfo.setFlag('n');
		pdfObjectInfo.setData( objectStr );
		return pdfObjectInfo;
	}

	/**
	 * The byte array form of the String overload above, with the same generation 0 and 'n' flag.
	 */
	public static PDFObjectInfo createPDFObject( int objectNumber, byte[] objectData)
	{
		PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
		pdfObjectInfo.setObjectNumber( objectNumber );
		pdfObjectInfo.setGenerationNumber(0);
		pdfObjectInfo.setFlag('n');
		pdfObjectInfo.setData( objectData );
		return pdfObjectInfo;
	}
	
	/**
	 * The number is formatted in decimal, so 7 gives "7 0 R". The generation is always 0.
	 */
	public static String getObjectReference( int objectNumber )
	{
		return getObjectReference(Integer.toString(objectNumber));
	}
	
	/**
	 * Get the Object reference
	 *
	 * @param objectNumber
	 *		object number. "1"
	 * @return String
	 *		Object Reference. "1 0 R"
	 */
	public static String getObjectReference( String objectNumber )
	{
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append(objectNumber).append(" 0 R");
		return strBuffer.toString();
	}

        /**
         * Reads the whole file into memory in 10240-byte chunks. The input is closed even when
         * reading fails, and errors while closing are ignored.
         */
        public static byte[] getFileData(File file) throws IOException
        {
           ByteArrayOutputStream outStream = new ByteArrayOutputStream();
           byte[] buffer =  new byte[10240];
           BufferedInputStream inputStream = null;
           try 
           {
             inputStream = new BufferedInputStream(new FileInputStream(file));
             int length = -1;
             while((length = inputStream.read(buffer)) != -1) 
             {
                outStream.write(buffer, 0, length);
             }
          } 
          finally 
          {
            if(inputStream != null) 
            {
              try 
              {
                inputStream.close();
              }
              catch(IOException ioe){}
            }
          }
          return outStream.toByteArray();
       }

      /**
       * Returns the MD5 digest of the bytes as hex text from FPUtil.toHexString. Returns null only
       * if the MD5 algorithm cannot be obtained.
       */
      public static String checksum(byte[] fileData) 
      {
        MessageDigest messageDigest = null;
        try 
        {
          messageDigest = MessageDigest.getInstance("MD5");
        } 
        catch(NoSuchAlgorithmException nsae) 
        {
          Logger.log(nsae);
          return null;
        }
        byte[] checksum = messageDigest.digest(fileData);
        return FPUtil.toHexString(checksum);
      }

    /**
     * Runs only test3. test1 and test2 are not called from main.
     */
    public static void main(String[] args) 
    {
        test3();
    }

    private static void test3() 
    {
        // An object with an empty dictionary "<<>>". parseDictionary returns null rather than a
        // table for it.
        String pdfObjecStr = "1 0 obj <<>> endobj";

        PDFObjectInfo pdfObjectInfo = PDFObjectUtil.createPDFObject(1, pdfObjecStr);

        PDFObject pdfObject = pdfObjectInfo.getPDFObject();

        String testVal = (String)pdfObject.getAttributeValue("/Names");

        System.out.println(pdfObject.toString());
    }

    private static void test2() 
    {
        try
        {
              // Sample dictionary with names, booleans and numbers, all of them written without
              // spaces before the slashes. The parsed result is discarded.
              String data = "17 0 obj<</Type/ExtGState/SA false/OP false/SM 0.02/op false/OPM 1>>endobj";

              parseDictionary(data);
        }
        catch(Throwable t)
        {
            Logger.log(t);
        }
        }
        
        private static void test1() 
        {
          try
          {
              // Sample dictionary containing an indirect reference, an array, a literal string and
              // a negative number. Any failure is only logged.
              String data = "14 0 obj<</Type/FontDescriptor/FontFile2 13 0 R/FontBBox[0 -154 1000 861]"+
              "/FontName/LFCHAM+Batang/Flags 6/StemV 0/CapHeight 0/Ascent 858/Descent -141"+
              "/ItalicAngle 0/Lang/ko/FontFamily(Batang)/FontStretch"+
              "/Normal/FontWeight 400>>endobj";
              
            parseDictionary(data);
          }
          catch(Throwable t)
          {
            Logger.log(t);
          }

        }
}
