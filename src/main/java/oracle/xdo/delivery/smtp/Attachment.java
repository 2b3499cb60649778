/*
 * Builds a multipart/mixed MIME body from files, streams or data sources, and turns an HTML
 * document into a multipart/related part with its images embedded. The HTML path scans the
 * document byte by byte and rewrites the src of each reachable img or embed tag to a cid:
 * reference. It collects those image sources in mImages, then adds the rewritten HTML and each
 * image to a nested Attachment of subtype related, which is wrapped in one body part and added
 * here. Every add path ends in the DataSource overload of addAttachment. That overload sets the
 * headers, encodes the file name with a charset taken from mProps, and appends or inserts the
 * part.
 */
package oracle.xdo.delivery.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * This class represents a file attachment. Its main function is to store
 * Content-Type and Content-Disposition attributes (in addition to Content's
 * real name) as well as offering a mechanism to allow the client to add more
 * attachments to this attachment.
 */
public class Attachment extends MimeMultipart implements
                                                              SMTPPropertyDefinitions {

  // Warning: In this class, keys and values of the Hashtable
  // are CaSe SeNsItIvE !!
  protected Hashtable mProps = null;

  /**
   * Only closeOutputStream reads this stream: it flushes and closes it when set, then clears it.
   */
  private OutputStream mOut = null;

  /**
   * Maps each Content-ID (refid as a string) to the source that DeliveryUtil.isAvailable returned
   * for it; rebuilt at the start of every HTML call and set to null when one finishes normally.
   */
  private Hashtable mImages = null;

  // Counter used to build the Content-ID of each embedded image
  private int refid = 0;

  /**
   * Every constructor sets subtype mixed, so parts added here sit side by side; the HTML path
   * switches only its own nested instance to related.
   */
  public Attachment() throws MessagingException {
    super();
    setSubType("mixed");
  }

  public Attachment(DataSource pDataSource) throws MessagingException {
    super(pDataSource);
    setSubType("mixed");
  }

  /**
   * Without a property table, header encoding in addAttachment falls back to charset UTF-8 and
   * encoding B.
   */
  public Attachment(Hashtable pProps) throws MessagingException {
    super();
    mProps = pProps;
    setSubType("mixed");
  }

  /**
   * Replaces the table read by the charset and encoding lookup in addAttachment; keys must match
   * exactly, e.g. SMTP_CHARSET:String.
   */
  public void setProperties(Hashtable pProps) {
    mProps = pProps;
  }

  public void addHtmlAttachment(String pFileName) throws
    DeliveryException {
    // No directory mappings are given; the file's parent directory still serves as the base passed
    // to DeliveryUtil.isAvailable for each src.
    addHtmlAttachment( pFileName, new MimeBodyPart(), null );
  }

  public void addHtmlAttachment(String pFileName, String pURLPath, String pPhysicalPath) throws
    DeliveryException {
    // The single URL path to physical path pair becomes a one-entry mapping table for resolving
    // image sources.
    Hashtable mappings = new Hashtable( 1 );
    mappings.put( pURLPath, pPhysicalPath );
    addHtmlAttachment( pFileName, new MimeBodyPart(), mappings );
  }

  public void addHtmlAttachment(String pFileName, Hashtable pDirMappings) throws
    DeliveryException {
    addHtmlAttachment( pFileName, new MimeBodyPart(), pDirMappings );
  }

  public void addHtmlAttachment(String pFileName, MimeBodyPart pBodyPart,
                                Hashtable pDirMappings) throws
    DeliveryException {

    // The stream is closed here once the nested call returns or fails; the parse has already read
    // it to the end by then.
    FileInputStream fin = null;
    try {
      // getParent is null when pFileName has no directory part, and that null becomes the base
      // directory.
      File f = new File(pFileName);
      fin = new FileInputStream(f);
      addHtmlAttachment(fin, f.getName(), f.getParent(), pBodyPart, pDirMappings);
    }
    catch(IOException e) {
      throw new DeliveryException(e);
    }
    finally {
      if(fin != null) {
        try {
          fin.close();
        } catch(IOException e) { }
      }
      fin=null;
    }
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pCurrentDir,
                                MimeBodyPart pBodyPart, Hashtable pDirMappings) throws DeliveryException {
    // Defaults: append the part (-1) and use inline disposition.
    addHtmlAttachment(pHtmlDocument, pFileName, pCurrentDir,
                      pBodyPart, pDirMappings, -1, "inline");
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pCurrentDir,
                                MimeBodyPart pBodyPart, Hashtable pDirMappings,
                                int pIndex, String pDisposition) throws DeliveryException {
    // Because a non-null content type reaches the final overload, the HTML part made through this
    // path gets no Content-Disposition; pDisposition only matters when pContentType is null.
    addHtmlAttachment(pHtmlDocument, pFileName, "text/html", pCurrentDir, pBodyPart,
                      pDirMappings, pIndex, pDisposition);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType,
                                String pCurrentDir, MimeBodyPart pBodyPart,
                                Hashtable pDirMappings, int pIndex, String pDisposition) throws DeliveryException {
    addHtmlAttachment(pHtmlDocument, pFileName, pContentType, pCurrentDir, pBodyPart,
                      pDirMappings, pIndex, pDisposition, false);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType,
                                String pCurrentDir, MimeBodyPart pBodyPart,
                                Hashtable pDirMappings, int pIndex, String pDisposition, boolean deleteImages)
    throws DeliveryException {
    // Images are kept on disk unless a caller asks for deletion.
    addHtmlAttachment(pHtmlDocument, pFileName, pContentType, pCurrentDir, pBodyPart,
                      pDirMappings, pIndex, pDisposition, deleteImages, null);
  }

  public void addHtmlAttachment(InputStream pHtmlDocument, String pFileName, String pContentType,
                                String pCurrentDir, MimeBodyPart pBodyPart,
                                Hashtable pDirMappings, int pIndex, String pDisposition, boolean deleteImages,
                                File pParsedHtmlFile) throws DeliveryException {

    DeliveryUtil.log(this, "Start parsing HTML file...(filename:" + pFileName + ")(current dir:" + pCurrentDir + ")", 1, mProps);

    // Table of Content-ID (refid as a string) -> image source
    OutputStream parsedHtml = null;

    ByteArrayOutputStream buf = null;
    int c = 0;
    byte[] headBytes = null;
    String str = null;

    Object pointer = null;
    MimeBodyPart bp = null;
    InputStream imageStream = null;
    String filename = null, id = null;

    // Rebuilt per document, so the image loop and the deletion below only see sources found in
    // this call.
    mImages = new Hashtable ();

    try {
      BufferedInputStream buffHtmlDocument = null;

      // If the HTML content is sent as an InputStream, just forward it
      if (pHtmlDocument instanceof BufferedInputStream) {
        buffHtmlDocument = (BufferedInputStream) pHtmlDocument;
      }
      else {
        buffHtmlDocument = new BufferedInputStream(pHtmlDocument, 32*1024);
      }

      // With a target file, the rewritten HTML streams to disk and is attached from there;
      // otherwise it is held in memory.
      if( pParsedHtmlFile != null ) {
        parsedHtml = new BufferedOutputStream(new FileOutputStream(pParsedHtmlFile), 32*1024);
      }
      else {
        parsedHtml = new ByteArrayOutputStream ();
      }

      while ((c = buffHtmlDocument.read()) != -1) {

        if( c == (int)'<' ) {

          parsedHtml.write(c); // write '<'

          // check if the next 6 characters start with "img " or "embed "
          headBytes = new byte[6];
          int value;
          int headLen = 0;
          // mark(6) lets the look-ahead be undone. If the bytes do not open a tag of interest,
          // reset returns to just after the '<' so they are scanned again; for example, in "<<img
          // " the second '<' is then found.
          buffHtmlDocument.mark(6);
          for (int i=0; i<6; i++) {
            value = buffHtmlDocument.read ();
            if (value == -1) {
              break;
            }
            headBytes[i] = (byte)value;
            headLen++;
          }
          // Near the end of the HTML fewer than 6 bytes follow: keep only those read
          headBytes = Arrays.copyOf(headBytes, headLen);

          // Lower-casing makes the check case-insensitive, so <IMG SRC=...> matches. A tag name
          // followed by a tab or newline instead of a space, or a bare "<img>", is copied
          // unchanged.
          str = new String (headBytes, "UTF-8").toLowerCase();

          //-----------------------------------------------------
          // If an <img> tag or <embed> tag is found
          //-----------------------------------------------------
          if (str.startsWith("img ") || str.startsWith("embed ")) {

            // refid is an instance field that is never reset, so a second document added to the
            // same Attachment continues the numbering. It counts every tag found, including ones
            // with no src or an unreachable one, so the cid numbers used can have gaps.
            refid++;

            DeliveryUtil.log(this,
                             refid + "th <img>/<embed> tag - Beginning of the tag.",1,mProps);

            // Remember all characters up to and including '>'
            buf = new ByteArrayOutputStream ();
            // The tag text is rebuilt from just after '<': first the six look-ahead bytes already
            // consumed, then everything up to '>'.
            buf.write(headBytes);
            while ((c = buffHtmlDocument.read()) != (int)'>') {
              if (c == -1) {
                // End of HTML file reached before closing '>'
                DeliveryUtil.log(this,
                                 "Reached the end of the HTML document before closing <img>/<embed> tag... output the contents as is.",1,mProps);
                break;
              }
              buf.write( c );
            }

            if (c != -1) {
              buf.write(c); // write '>'

              DeliveryUtil.log(this,
                               refid + "th <img>/<embed> tag - Reached the end of the tag.",1,mProps);

              // It's a complete <img> or <embed> tag. Let's handle it.
              str = DeliveryUtil.findAttribute( buf.toString("UTF-8"), "src");
              if (str != null) {

                DeliveryUtil.log(this,
                                 refid + "th <img>/<embed> tag - Original image src : " + str,1,mProps);

                // Make sure that the source is accessible to us
                pointer = DeliveryUtil.isAvailable( str, pCurrentDir, pDirMappings );
                if (pointer != null) {

                  // Remember this file
                  mImages.put( refid+"", pointer);

                  // Overwrite the <img> tag with the new one.
                  str = DeliveryUtil.replaceString( buf.toString("UTF-8"), str, "cid:"+refid );
                  parsedHtml.write(str.getBytes("UTF-8"));

                  if (pointer instanceof File) {
                    DeliveryUtil.log(this,
                                     refid + "th <img>/<embed> tag - source is reachable : " + ((File)pointer).getAbsolutePath(),1,mProps);
                  }
                  DeliveryUtil.log(this,
                                   refid + "th <img>/<embed> tag - source will be replaced with cid:"+ refid,1,mProps);

                }
                else {
                  // If it's not reachable, just write this tag as is.
                  parsedHtml.write(buf.toByteArray());

                  DeliveryUtil.log(this,
                                   refid + "th <img>/<embed> tag - source is NOT reachable. Value will be used as is.",1,mProps);

                }
              }
              else {
                //
                // No "src" attribute in this <img> tag.
                parsedHtml.write(buf.toByteArray());

                DeliveryUtil.log(this,
                                 refid + "th <img>/<embed> tag - No src attribute found",1,mProps);

              }
            }
            else {
              // Unclosed tag: output what was read as is.
              parsedHtml.write(buf.toByteArray());
            }
          } // end of if "img" or "embed"
          else {
            //
            // Not "<img" tag. Go back and scan these bytes as HTML, as they may hold the next '<'.
            buffHtmlDocument.reset();
          }

        } // end of if "<"
        else {
          // Write down the contents of HTML.
          parsedHtml.write(c);
        }

      } // end of while

      DeliveryUtil.log(this,
                       "Reached the end of InputStream.",1,mProps);


      //-----------------------------------------------------------------
      // Create a multipart/related
      Attachment html = new Attachment();
      // The rewritten HTML is added before any image, so it is the first, root part of the related
      // set.
      html.setSubType("related");

      // Attach the Parsed HTML to this new multipart/related
      if (pParsedHtmlFile != null) {
        // The file stream must be closed, flushing its 32 KB buffer, before the file is read back
        // as a data source; nulling it keeps the finally block from closing it again.
        parsedHtml.close();
        parsedHtml = null;
        // With an explicit content type the HTML part gets no disposition; only when pContentType
        // is null is text/html paired with pDisposition.
        if( pContentType != null ) {
          html.addAttachment(pFileName, pContentType, pBodyPart,
                             pParsedHtmlFile, -1, null);
        }
        else {
          html.addAttachment( pFileName, "text/html" , pBodyPart, pParsedHtmlFile, -1, pDisposition);
        }

        DeliveryUtil.log(this,
                         "Parsed HTML file: " + pParsedHtmlFile.getCanonicalPath(),1,mProps);

      }
      else {
        // With no target file, parsedHtml was created as a ByteArrayOutputStream, so this cast
        // holds.
        ByteArrayOutputStream baos = (ByteArrayOutputStream) parsedHtml;
        InputStream in = new ByteArrayInputStream(baos.toByteArray());
        if( pContentType != null ) {
          html.addAttachment(pFileName, pContentType, pBodyPart,
                             in, -1, null);
        }
        else {
          html.addAttachment(pFileName, "text/html", pBodyPart,
                             in, -1, pDisposition);
        }
        DeliveryUtil.log(this, baos.toString( "UTF-8" ),1,mProps);

        parsedHtml = null;
      }

      // add each image now
      Enumeration e = mImages.keys();
      // Hashtable enumeration order is unspecified, so image parts need not follow tag order. A
      // failure ends the loop and surfaces as a DeliveryException, but the finally block still
      // closes the open image stream.
      while (e.hasMoreElements()) {
        try {

          id = (String) e.nextElement();
          pointer = mImages.get(id);

          DeliveryUtil.log(this,
                           "addHtmlAttachment(): Adding an image (cid:" + id + ")",1,mProps);

          // Create a body part for this image file
          imageStream = new FileInputStream((File)pointer);
          filename = ((File)pointer).getName();
          bp = new MimeBodyPart();
          // Angle brackets are required around a Content-ID; id "3" gives <3>, referenced from the
          // HTML as cid:3.
          bp.setHeader("Content-ID", "<" + id + ">");
          // Only the file name ending decides the type, e.g. chart.SVG is lower-cased and matched.
          if (filename.toLowerCase().endsWith("svg")) {
            //
            // SVG files get an SVG content type
            //
            html.addAttachment(filename, "image/svg+xml", bp, imageStream, -1, "inline");
          }
          else {
            // Every other image is labelled image/jpg and named after its id, e.g. id 3 gives
            // 3.jpg, whatever the actual file format.
            html.addAttachment(filename, "image/jpg;name=\"" + id + ".jpg\"", bp, imageStream, -1, "inline");
          }
        } finally {
          if( imageStream != null ) {
            try { imageStream.close(); } catch( IOException ignored ) {};
          }
          imageStream = null;
        }
      }

      // Create a body part for entire HTML
      MimeBodyPart html_body = new MimeBodyPart();
      // The whole related set becomes the content of one body part in this mixed multipart.
      html_body.setContent(html);

      // Attach the HTML to this multipart
      if (pIndex == -1) {
        addBodyPart(html_body);
      }
      else {
        addBodyPart(html_body, pIndex);
      }

      //
      // delete only the images used in this document
      if( deleteImages && mImages != null ) {
        Object key;
        File image;
        String imagePath = null;
        Enumeration keys = mImages.keys();
        while( keys.hasMoreElements() ) {
          try {
            key = keys.nextElement();
            image = (File)mImages.get(key);
            imagePath = image.getCanonicalPath();
            // A failed delete is turned into an exception so the same log line at level 5 reports
            // it, and the loop moves on to the next image.
            if( !image.delete() ) {
              throw new Exception();
            }
          }
          catch( Throwable t ) {
            StringBuffer logBuffer = new StringBuffer();
              logBuffer.append( imagePath ).append( " is not deleted properly." );
            Logger.log( logBuffer.toString(), 5 );
          }
        } // end of while
      }
      mImages=null;
    } catch (IOException e) {
      throw new DeliveryException(e);
    } catch (MessagingException e) {
      throw new DeliveryException(e);
    } finally {
      // Reached only when a failure left the output open; a partly written parsed HTML file stays
      // on disk.
      if( parsedHtml != null ) {
        try { parsedHtml.close(); } catch(Exception e) { }
        parsedHtml=null;
      }
    }
  }

  public void addAttachment(String pFileName,
                            String pContentType,
                            InputStream pBody) throws
    DeliveryException {

    // Defaults: a fresh body part, appended, with inline disposition.
    addAttachment(pFileName, pContentType, new MimeBodyPart(),
                  pBody, -1, "inline");
  }

  public void addAttachment(String pFileName,
                            String pContentType,
                            InputStream pBody,
                            String pDisposition) throws
    DeliveryException {

    addAttachment(pFileName, pContentType, new MimeBodyPart(),
                  pBody, -1, pDisposition);
  }


  public void addAttachment(String pSourceFileName,
                            String pFileName,
                            String pContentType) throws
    DeliveryException {

    // Defaults: a fresh body part, appended, with inline disposition.
    addAttachment(pSourceFileName, pFileName, pContentType,
                  new MimeBodyPart(), -1, "inline");
  }

  void addAttachment(String pFileName,
                     String pContentType,
                     MimeBodyPart pMimeBody,
                     InputStream pBody,
                     int pPos,
                     String pDisposition) throws
    DeliveryException {

    // The whole body is held in memory, so the source stream can be closed as soon as this method
    // returns. Any failure, including a DeliveryException from the inner call, is wrapped in a new
    // DeliveryException.
    ByteArrayOutputStream bout = null;
    try {

      // Read the stream into memory and feed it to a data source
      bout = new ByteArrayOutputStream ();
      DeliveryUtil.readWrite( pBody, bout );
      bout.flush();
      bout.close();
      StreamDataSource src = new StreamDataSource(bout.toByteArray(),
                                                  pContentType);
      addAttachment(src, pFileName, pContentType, pMimeBody, pPos,
                    pDisposition);
      bout = null;

    }
    catch (Exception e) {
      throw new DeliveryException(e);
    }
    finally {
      bout = null;
    }

  }

  void addAttachment(String pFileName,
      String pContentType,
      MimeBodyPart pMimeBody,
      File pBodyFile,
      int pPos,
      String pDisposition) throws
    DeliveryException {

    // The file is opened only when its data is read, so it must still exist when the message is
    // written. Unlike the stream overload, nothing is held in memory.
    MyFileDataSource src = null;
    try {
      src = new MyFileDataSource(pBodyFile, pContentType);
      addAttachment(src, pFileName, pContentType, pMimeBody, pPos,
          pDisposition);

    }
    catch (Exception e) {
      throw new DeliveryException(e);
    }
  }

  /**
   * Serves a file's bytes under a fixed content type given by the caller, without looking at the
   * file name.
   */
  public static class MyFileDataSource implements javax.activation.DataSource {

    File mFile;
    String mContentType;
    public MyFileDataSource(File file, String contentType) {
      mContentType = contentType;
      mFile = file;
    }

    public String getContentType() {
      return mContentType;
    }

    /**
     * A new buffered stream is opened on each call, and the caller owns it; if the buffer wrapper
     * cannot be built, the raw stream is closed first.
     */
    public java.io.InputStream getInputStream() throws java.io.IOException {

      FileInputStream fis=null;
      InputStream bis=null;
      try {
        fis = new FileInputStream(mFile);
        bis = new BufferedInputStream(fis, 32*1024);
      }
      finally {
        if(fis != null && bis == null) {
          try { fis.close(); } catch(Exception e) { }
        }
      }
      return bis;
    }


    public java.lang.String getName() {
      return "dummy";
    }

    public java.io.OutputStream getOutputStream() throws java.io.IOException {
      return null;
    }

  }

  public OutputStream addAttachment(String pFileName,
                                    String pContentType) throws
    DeliveryException {
    return null;
  }

  public OutputStream addAttachment(String pFileName,
                                    String pContentType,
                                    MimeBodyPart pMimeBody,
                                    int pIndex) throws
    DeliveryException {
    return null;
  }

  void addAttachment(String pSourceFileName,
                     String pFileName,
                     String pContentType,
                     MimeBodyPart pMimeBody,
                     int pPos,
                     String pDisposition) throws
    DeliveryException {

    // pSourceFileName is the file that is read; pFileName is only the name shown in the headers.
    FileDataSource src = new javax.activation.FileDataSource(pSourceFileName);

    if (pFileName != null) {
      MimetypesFileTypeMap map = new MimetypesFileTypeMap();
      // Registers pContentType for the extension of pFileName; "report.pdf" with application/pdf
      // gives the entry "application/pdf pdf". A name without a dot uses the whole name as the
      // extension.
      map.addMimeTypes(pContentType + " " + pFileName.substring(pFileName.lastIndexOf('.') + 1));
      src.setFileTypeMap(map);
    }
    addAttachment(src, pFileName, pContentType, pMimeBody, pPos,
                  pDisposition);
  }

  void addAttachment(DataSource pContent,
                     String    pFileName,
                     String    pContentType,
                     MimeBodyPart pMimeBody,
                     int pIndex,
                     String pDisposition) throws
    DeliveryException {

    DeliveryUtil.log(this,
                     "addAttachment(): Adding an attachment ..." +
                     "[filename]=[" + pFileName + "]" +
                     ", [content-type]=[" + pContentType + "]" +
                     ", [index]=[" + pIndex + "]" +
                     ", [disposition]=[" + pDisposition + "]",1,mProps);

    try {
      // The data source supplies the content type used in the headers below.
      pMimeBody.setDataHandler(new DataHandler(pContent));

      if (pDisposition != null) {
        // Set first as given; when a file name is present it is overwritten below with a filename
        // parameter.
        pMimeBody.setHeader("Content-Disposition", pDisposition);
      }

      //
      // Encode filename
      //
      try {

        // Charset order: UTF-8 with no properties, then SMTP_CHARSET:String, then
        // SMTP_CHARACTER_ENCODING:String, each used only if present and available, otherwise
        // UTF-8.
        String charset = null;
        if (mProps == null) {
          charset = "UTF-8";
        }
        else if (mProps.get( "SMTP_CHARSET:String" ) != null && DeliveryUtil.isEncodingAvailable( (String)mProps.get("SMTP_CHARSET:String") )) {
          charset = (String)mProps.get( "SMTP_CHARSET:String" );
        }
        else if (mProps.get( "SMTP_CHARACTER_ENCODING:String" ) != null &&
                 DeliveryUtil.isEncodingAvailable( (String)mProps.get("SMTP_CHARACTER_ENCODING:String") )) {
          charset = (String)mProps.get( "SMTP_CHARACTER_ENCODING:String" );
        }
        else{
          charset = "UTF-8";
        }
        DeliveryUtil.log(this,
                         "addAttachment(): Character set for MIME headers : " + charset,1,mProps);

        String enc = null;
        if( mProps != null && mProps.get( "SMTP_ENCODING:String") != null ) {
          enc = (String)mProps.get("SMTP_ENCODING:String");
        }
        else{
          // B selects base64 encoded-words; the property may instead name Q.
          enc = "B";
        }
        DeliveryUtil.log(this,
                         "addAttachment(): Character encoding for MIME headers : " + enc,1,mProps);
        if (pFileName != null) {

          if (pDisposition != null) {
            // encodeText returns pure ASCII text unchanged, so whitespace in the name is replaced
            // by CRLF plus a space to fold the header; "my report.pdf" becomes "my", a line break,
            // then " report.pdf".
            String encoded = MimeUtility.encodeText(pFileName,charset,enc).replaceAll("\\s","\r\n ");

            pMimeBody.setHeader("Content-Type", pContent.getContentType() +
                                "; name=\"" + encoded + "\"");
            pMimeBody.setHeader("Content-Disposition", pDisposition +
                                "; filename=\"" + encoded + "\"");
          }
          else {
            pMimeBody.setHeader("Content-Type", pContent.getContentType());
            // JavaMail's setFileName also writes a Content-Disposition header, which the removal
            // below drops again when no disposition was asked for.
            pMimeBody.setFileName(pFileName);
          }
        }

        // No disposition requested: drop the header
        if (pDisposition == null) {
          pMimeBody.removeHeader("Content-Disposition");
        }
      }
      catch( UnsupportedEncodingException ex ) {
      // The name is then set without the chosen charset; the content type header has already been
      // set or left as the data handler gives it.
      DeliveryUtil.log(this,
                       "addAttachment(): Invalid encoding name specified for the filename. Use default. ",1,mProps);
      if(pFileName != null) {
        pMimeBody.setFileName(pFileName);
      }
      }

      // -1 appends; any other index inserts at that position.
      if (pIndex == -1) {
        addBodyPart(pMimeBody);
      }
      else {
        addBodyPart(pMimeBody, pIndex);
      }

    }
    catch (Exception e) {
      throw new DeliveryException(e);
    }
    DeliveryUtil.log(this, "addAttachment(): Exiting addAttachment()",1,mProps);

  }


  /**
   * Flushes before closing, then clears the field so a second call does nothing.
   */
  protected void closeOutputStream() throws IOException {
    if (mOut != null) {
      mOut.flush();
      mOut.close();
    }
    mOut = null;
  }


}
