/*
 * Holds one indirect PDF object parsed from bytes or from text of the form "n r obj ... endobj",
 * and writes it back as plain, encrypted or decrypted output. The superclass parses the
 * dictionary; when it finds none, the text between "obj" and "endobj" is kept as a raw body,
 * otherwise /Length and /Filter decide whether a PDFStream is built. getObjectType classifies the
 * object once and caches the result. toString, both encrypt methods and decrypt each write a
 * header, then a body chosen by that type, then an "endobj" trailer. deflate() only sets a flag;
 * compression and the /Filter and /Length updates happen at write time.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.object.v6.PDFDictionary;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 PDFObject represent PDF object.
*/
public class PDFObject extends PDFDictionary
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/scalable/PDFObject.java /st_bipublisher_dv61/1 2021/03/08 13:28:28 devuser Exp $";
    /**
     * Body text of an object without a dictionary, written verbatim in the NON_DICTIONARY_OBJECT
     * case; it stays null for dictionary objects.
     */
    private String   mNonDictionaryObject = null;

    /** unknown object type
     */
    public static final int UNKNOWN_OBJECT = -1;
    /** dicitonary object
     */
    public static final int DICTIONARY_OBJECT = 0;
    /** non-dictionary object
     */
    public static final int NON_DICTIONARY_OBJECT = 1;
    /** dictionay object with stream
     */
    public static final int DICTIONARY_OBJECT_WITH_STREAM = 2;

    /**
     * Cached by the first getObjectType call and never reset, so a later setStream on a plain
     * dictionary object does not move it to DICTIONARY_OBJECT_WITH_STREAM.
     */
    private int      mObjectType = UNKNOWN_OBJECT;

    private PDFStream mPDFStream = null;
    /**
     * Set only by deflate(); read each time the object is serialized or encrypted.
     */
    private boolean  mDeflate        = false;

    /**
     * Used only by clone, which fills every field directly instead of reparsing text.
     */
    private PDFObject()
    {
    }

    /**
     Constructor that uses the given ByteArray to initialize.
     @param pdfObject PDF object
     @exception InstantiationException When there is no paired string or
     special case like an element in the array.
    */
    public PDFObject(byte[] pdfObject) throws InstantiationException
    {
        super(pdfObject);

        // A null attribute set means the superclass found no dictionary, so the object is treated
        // as a bare value.
        Object attributes = super.getAttributes();
        if(attributes==null) {
            parseNonDictionary(pdfObject);
        } else {
            try {
                String lengthStr = (String)getAttributeValue("/Length");
                // -2 marks an absent /Length, because trim on null throws NullPointerException and
                // no stream is built. -1 marks a value that is not a plain integer: "/Length 12 0
                // R" gives "12 0 R", parseInt fails, and a stream is still built with length -1.
                int length = -2;
                try {
                    length = Integer.parseInt(lengthStr.trim());
                } catch(NullPointerException npe) {
                    ;
                } catch(NumberFormatException nfe) {
                    length = -1;
                } catch(Throwable t) {
                    Logger.log(t,1);
                }

                if(length>=-1) {
                    String filterValue = (String)getAttributeValue("/Filter");
                    boolean isDeflated = false;
                    if(filterValue!=null) {
                        // A substring test, so an array such as "[/FlateDecode /ASCII85Decode]"
                        // also sets isDeflated.
                        if(filterValue.indexOf("/FlateDecode")!=-1) {
                            isDeflated = true;
                            // Limitation. multiple filter is not supported as it appears.
                        }
                    }

                    mPDFStream = new PDFStream(pdfObject, length, isDeflated);
                }
            } catch(InstantiationException ie) {
                // A failed stream parse is fatal only when the text really holds "stream" followed
                // later by "endstream"; otherwise the object silently stays a plain dictionary
                // with no stream.
                if(containStream(pdfObject)) {
                    throw ie;
                }
            } catch(Throwable t) {
                // Any other failure is logged with the whole object decoded as ISO-8859-1, and the
                // object is kept without a stream.
                StringBuffer errorBuffer = new StringBuffer();
                errorBuffer.append("Following object caused serious problem\n");
                try {
                    errorBuffer.append(new String(pdfObject, "iso-8859-1"));
                } catch(UnsupportedEncodingException uee) {
                }
                Logger.log(errorBuffer.toString(), 5);
                Logger.log(t,5);
            }

        }
    }

    protected void parseNonDictionary(byte[] pdfObject)
    {
        try {
            // ISO-8859-1 maps each byte to exactly one char, so indexes in the text match byte
            // offsets; any failure leaves the body null.
            parseNonDictionary(new String(pdfObject, "iso-8859-1"));
        } catch(Throwable t) {
        }
    }

    protected void parseNonDictionary(String pdfObject)
    {
        // Example: "12 0 obj\r\n(Hello)\r\nendobj" gives the body "\r\n(Hello)\r\n", whitespace
        // included, and toString later adds its own CRLFs around it. If "obj" is missing, indexOf
        // returns -1 and the scan starts at 2.
        int firstIndex = pdfObject.indexOf("obj")+3; // skip "obj"
        int secondIndex = pdfObject.indexOf("endobj", firstIndex);
        mNonDictionaryObject = pdfObject.substring(firstIndex, secondIndex);
    }

    public String getNonDictionary()
    {
        return mNonDictionaryObject;
    }

    /**
     * The value is only written out when the object classifies as NON_DICTIONARY_OBJECT.
     */
    public void setNonDictionary(String nonDictionaryValue)
    {
        mNonDictionaryObject = nonDictionaryValue;
    }

    /**
     Constructor that uses the given string to initialize.
     @param  pdfString PDF String that must include "n n obj" at the begining and "endobj" at the end.
     @exception   InstantiationException When there is no paired string or
     special case like an element in the array.
    */
    public PDFObject(String pdfString) throws InstantiationException
    {
        super(pdfString);

        Object attributes = super.getAttributes();
        if(attributes==null) {
            // Unlike the byte[] constructor, this call is not wrapped, so a
            // StringIndexOutOfBoundsException from a missing "endobj" leaves this constructor.
            parseNonDictionary(pdfString);
        } else {
            try {
                String lengthStr = (String)getAttributeValue("/Length");
                int length = -2;
                try {
                    length = Integer.parseInt(lengthStr.trim());
                } catch(NullPointerException npe) {
                    ;
                } catch(NumberFormatException nfe) {
                    length = -1;
                } catch(Throwable t) {
                    Logger.log(t,1);
                }

                if(length>=-1) {
                    String filterValue = (String)getAttributeValue("/Filter");
                    boolean isDeflated = false;
                    if(filterValue!=null) {
                        if(filterValue.indexOf("/FlateDecode")!=-1) {
                            isDeflated = true;
                            // Limitation. multiple filter is not supported as it appears.
                        }
                    }

                    mPDFStream = new PDFStream(pdfString, length, isDeflated);
                }
            } catch(InstantiationException ie) {
                if(containStream(pdfString)) {
                    throw ie;
                }
            } catch(Throwable t) {
                StringBuffer errorBuffer = new StringBuffer();
                errorBuffer.append("Following object caused serious problem\n");
                errorBuffer.append(pdfString);
                Logger.log(errorBuffer.toString(), 5);
                Logger.log(t,5);
            }
        }
    }

    /**
     * Returns true only when both markers are found and "endstream" comes after the first
     * "stream"; any failure counts as false.
     */
    private boolean containStream(Object pdfObject)
    {
        try {
            int streamIndex = -1;
            int endstreamIndex = -1;
            if(pdfObject instanceof byte[]) {
                streamIndex = FPUtil.indexOf("stream", (byte[])pdfObject);
                endstreamIndex = FPUtil.indexOf("endstream", (byte[])pdfObject);
            } else if(pdfObject instanceof String) {
                // Because "endstream" itself contains "stream", text holding only "endstream" at
                // index 40 gives streamIndex 43 and endstreamIndex 40, and the order test below
                // rejects it.
                streamIndex = ((String)pdfObject).indexOf("stream");
                endstreamIndex = ((String)pdfObject).indexOf("endstream");
            }

            if(streamIndex==-1 || endstreamIndex==-1) {
                return false;
            }

            if(endstreamIndex <= streamIndex){
                return false;
            }

            return true;
        } catch (Throwable t) {
            Logger.log(t, 1);
            return false;
        }
    }

    /**
     getObjectType.
     @return      The constant representing the object type.
     */
    public int getObjectType()
    {
        // Order of tests: no dictionary means a bare value; a dictionary counts as a stream object
        // only if a PDFStream was built or set before this first call.
        if( mObjectType == UNKNOWN_OBJECT )
        {
            if( super.getAttributes() == null )
            {
                mObjectType = NON_DICTIONARY_OBJECT;
            }
            else if( mPDFStream != null )
            {
                mObjectType = DICTIONARY_OBJECT_WITH_STREAM;
            }
            else
            {
                mObjectType = DICTIONARY_OBJECT;
            }
        }

        return mObjectType;
    }

    /**
     Get the PDFStream object if the pdf object is for the stream.
    */
    public PDFStream getStream()
    {
        return mPDFStream;
    }

    /**
     Appned stream with new data.
    */
    public void appendStream(String newData)
    {
        // Requires a stream; on an object without one this throws NullPointerException.
        mPDFStream.appendData(newData);
    }

    /**
     Deflate stream
    */
    public void deflate()
    {
        // Compression is deferred: toString, both encrypt methods and decrypt's callers see it
        // only when they write the object.
        mDeflate = true;
    }

    /**
     Set stream.
    */
    public void setStream(PDFStream pdfStream)
    {
        mPDFStream = pdfStream;
        // /Length is written at once, and a null stream records 0.
        int length = (pdfStream==null?0:pdfStream.getLength());
        mDictionary.put("/Length", Integer.toString(length));
    }

    /**
     getString
     @return A string representing the object with proper format in PDF.
     */
    @Override
    public String toString()
    {
        StringBuffer objectBuffer = new StringBuffer();
        // Header line "n r obj" ends with CRLF, matching the CRLFs written around "endobj".
        objectBuffer.append( getObjectNumber() ).append(' ');
        objectBuffer.append( getRevisionNumber() ).append(" obj\r\n");

        switch( getObjectType() )
        {
            // Falls through on purpose: /Filter and /Length must be put into the dictionary before
            // the DICTIONARY_OBJECT branch serializes it, or the written length would be stale.
            case DICTIONARY_OBJECT_WITH_STREAM:
                if(mPDFStream!=null) {
                    if(mDeflate) {
                        mPDFStream.deflate();
                        mDictionary.put("/Filter", "/FlateDecode");
                    }
                    int length = mPDFStream.getLength();
                    mDictionary.put("/Length", Integer.toString(length));
                }

            case DICTIONARY_OBJECT:
                if( mDictionary != null )
                {
                    objectBuffer.append( super.toString() );
                }

                // Reached also by a DICTIONARY_OBJECT that received a stream after classification;
                // its /Length is then the one setStream stored.
                if( mPDFStream != null )
                {
                    objectBuffer.append( mPDFStream.toString() );
                }
                break;

            case NON_DICTIONARY_OBJECT:
                if( mNonDictionaryObject != null )
                {
                    objectBuffer.append( mNonDictionaryObject );
                }

                break;
        }

        // The trailer is written for every type, even when the body is empty.
        objectBuffer.append("\r\nendobj\r\n");

        return objectBuffer.toString();
    }

    @Override
    public Object clone()
    {
        // The dictionary and stream are cloned; the body String is immutable and can be shared,
        // and the cached type and deflate flag are copied so the clone serializes the same way.
        PDFObject pdfObject  = new PDFObject();

        pdfObject.mObjectNumber = getObjectNumber();
        pdfObject.mRevisionNumber = getRevisionNumber();
        pdfObject.setDictionary(getClonedDictionary());

        if(mPDFStream!=null) {
            pdfObject.mPDFStream = (PDFStream)mPDFStream.clone();
        }
        pdfObject.mNonDictionaryObject = mNonDictionaryObject;
        pdfObject.mObjectType = mObjectType;
        pdfObject.mDeflate = mDeflate;

        return pdfObject;
    }

  /**
   * encrypt.
   */
  @Override
  public int encrypt(PDFStandardSecurity pdfStandardSecurity, RandomAccessFile raf)
  {
    // Returns the count of bytes reported as written; on failure the bytes already written stay in
    // the file and the partial count is returned.
    int lengthFlushed = 0;

    try
    {
      StringBuffer objectBuffer = new StringBuffer();
      objectBuffer.append( getObjectNumber() ).append(' ');
      objectBuffer.append( getRevisionNumber() ).append(" obj\r\n");

      lengthFlushed += PDFObjectUtil.writeData(objectBuffer.toString(), raf);
      objectBuffer = null;

      switch( getObjectType() )
      {
      // Same fall-through as toString, so a deflate and its /Filter and /Length updates happen
      // before encryption.
      case DICTIONARY_OBJECT_WITH_STREAM:
        if(mPDFStream!=null) {
          if(mDeflate) {
            mPDFStream.deflate();
            mDictionary.put("/Filter", "/FlateDecode");
          }

          int length = mPDFStream.getLength();
          mDictionary.put("/Length", Integer.toString(length));
        }
      case DICTIONARY_OBJECT:

        if(mPDFStream==null) {
          if( mDictionary != null )  {
            lengthFlushed += super.encrypt(pdfStandardSecurity, raf);
          }
        } else {
          // The stream is encrypted into a buffer first so that /Length can be re-read afterwards
          // and written in the dictionary, which must come before the stream bytes in the output.
          ByteArrayOutputStream baos_stream = new ByteArrayOutputStream();
          mPDFStream.encrypt(pdfStandardSecurity, getObjectNumber(),
                             getRevisionNumber(), baos_stream);

          if( mDictionary != null ) {
            mDictionary.put("/Length", Integer.toString(mPDFStream.getLength()));
            lengthFlushed += super.encrypt(pdfStandardSecurity, raf);
          }

          // The buffered bytes are written after the dictionary and counted by their size.
          lengthFlushed += baos_stream.size();
          raf.write(baos_stream.toByteArray());

          baos_stream.close();
        }
        break;

      case NON_DICTIONARY_OBJECT:
        if( mNonDictionaryObject != null ) {
          lengthFlushed += PDFObjectUtil.writeData(mNonDictionaryObject, raf);
        }
        break;
      }

      lengthFlushed += PDFObjectUtil.writeData("\r\nendobj\r\n", raf);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return lengthFlushed;
  }

  /**
   * encrypt.
   *
   */
  @Override
  public int encrypt(PDFStandardSecurity pdfStandardSecurity, OutputStream outStream)
  {
    // Mirrors the RandomAccessFile variant, writing to a stream instead of a file.
    int lengthFlushed = 0;

    try
    {
      StringBuffer objectBuffer = new StringBuffer();
      objectBuffer.append( getObjectNumber() ).append(' ');
      objectBuffer.append( getRevisionNumber() ).append(" obj\r\n");

      lengthFlushed += PDFObjectUtil.writeData(objectBuffer.toString(), outStream);
      objectBuffer = null;

      switch( getObjectType() )
      {
      case DICTIONARY_OBJECT_WITH_STREAM:
        if(mPDFStream!=null) {
          if(mDeflate) {
            mPDFStream.deflate();
            mDictionary.put("/Filter", "/FlateDecode");
          }

          int length = mPDFStream.getLength();
          mDictionary.put("/Length", Integer.toString(length));
        }

      case DICTIONARY_OBJECT:

        if(mPDFStream==null) {
          if( mDictionary != null )  {
            lengthFlushed += super.encrypt(pdfStandardSecurity, outStream);
          }
        } else {
         // The buffer lets the dictionary, with its /Length updated after encryption, be written
         // ahead of the stream bytes.
         ByteArrayOutputStream baos_stream = new ByteArrayOutputStream();
         mPDFStream.encrypt(pdfStandardSecurity, getObjectNumber(),
                            getRevisionNumber(), baos_stream);

         if( mDictionary != null ) {
           mDictionary.put("/Length", Integer.toString(mPDFStream.getLength()));
           lengthFlushed += super.encrypt(pdfStandardSecurity, outStream);
         }

          lengthFlushed += baos_stream.size();
          outStream.write(baos_stream.toByteArray());

          baos_stream.close();
        }
        break;

      case NON_DICTIONARY_OBJECT:
        if( mNonDictionaryObject != null ) {
          lengthFlushed += PDFObjectUtil.writeData(mNonDictionaryObject, outStream);
        }
        break;
      }

      lengthFlushed += PDFObjectUtil.writeData("\r\nendobj\r\n", outStream);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return lengthFlushed;
  }

  /**
   * decrypt.
   */
  @Override
  public int decrypt(PDFStandardSecurity pdfStandardSecurity, OutputStream outStream)
  {
    // Unlike the encrypt methods, there is no deflate step here, so DICTIONARY_OBJECT_WITH_STREAM
    // shares the DICTIONARY_OBJECT path directly.
    int lengthFlushed = 0;

    try
    {
      StringBuffer objectBuffer = new StringBuffer();
      objectBuffer.append( getObjectNumber() ).append(' ');
      objectBuffer.append( getRevisionNumber() ).append(" obj\r\n");

      lengthFlushed += PDFObjectUtil.writeData(objectBuffer.toString(), outStream);
      objectBuffer = null;

      switch( getObjectType() )
      {
      case DICTIONARY_OBJECT_WITH_STREAM:
      case DICTIONARY_OBJECT:

        if(mPDFStream==null) {
          if( mDictionary != null )  {
            lengthFlushed += super.decrypt(pdfStandardSecurity, outStream);
          }
        } else {
         ByteArrayOutputStream baos_stream = new ByteArrayOutputStream();

         String type = null;
         if( mDictionary != null ) {
           // The /Type entry selects the path below; when there is no dictionary, type stays null
           // and the stream is decrypted.
           type = (String)mDictionary.get("/Type");
         }
         if(type!=null && type.trim().equals("/XRef")) {
           // there should not be encryption
           Object stream = mPDFStream.getStream();
           // String data is written as ISO-8859-1, one byte per char, so the raw stream bytes come
           // out unchanged.
           if(stream instanceof String) {
             baos_stream.write(((String)stream).getBytes("iso-8859-1"));
           } else if(stream instanceof byte[]) {
             baos_stream.write((byte[])stream);
           }
         } else {
           mPDFStream.decrypt(pdfStandardSecurity, getObjectNumber(),
                              getRevisionNumber(), baos_stream);
         }

         if( mDictionary != null ) {
           // /Length is refreshed after the stream has been copied or decrypted, then the
           // dictionary is written ahead of the buffered stream bytes.
           mDictionary.put("/Length", Integer.toString(mPDFStream.getLength()));
           lengthFlushed += super.decrypt(pdfStandardSecurity, outStream);
         }

          lengthFlushed += baos_stream.size();
          outStream.write(baos_stream.toByteArray());

          baos_stream.close();
        }

        break;

      case NON_DICTIONARY_OBJECT:
        if( mNonDictionaryObject != null ) {
          lengthFlushed += PDFObjectUtil.writeData(mNonDictionaryObject, outStream);
        }

        break;
      }

      // The trailer is written for every object type, so the returned count always includes header
      // and trailer unless a write failed.
      lengthFlushed += PDFObjectUtil.writeData("\r\nendobj\r\n", outStream);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return lengthFlushed;
  }

}
