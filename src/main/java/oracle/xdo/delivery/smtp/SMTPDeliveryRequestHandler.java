/*
 * Turns the properties of an email delivery request into a MIME message, then either sends it over
 * SMTP or writes its raw form to a caller's stream. submitRequest builds the body through an
 * Attachment and a Session through createSession. It can route session debug output to a log, and
 * signs and encrypts with S/MIME when keys are given. It then sets headers, connects through
 * connect with retries, and records the outcome as a status code and message on the request.
 * writeEmailMessage repeats the body and header steps against a placeholder host and serializes
 * the message instead of sending it; generateMHTML drives it to wrap an HTML file. Constructing a
 * handler replaces the JVM-wide default activation maps, so every instance affects all mail code
 * in the process.
 */
package oracle.xdo.delivery.smtp;

import com.sun.mail.smtp.SMTPAddressFailedException;
import com.sun.mail.smtp.SMTPMessage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Provider;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import oracle.xdo.XDOException;
import oracle.xdo.common.MetaInfo;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.DiagnosticUtil;
import oracle.xdo.common.log.LogOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.ThreadContext;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * This class generates an email message based on SMTP mail protocol.<br/><br/>
 */
public class SMTPDeliveryRequestHandler
  implements DeliveryRequestHandler, SMTPPropertyDefinitions {
  /**
   * Every construction reruns init, so the process-wide default file type and command maps are
   * rebuilt and replaced each time a handler is created, including the one generateMHTML creates.
   */
  public SMTPDeliveryRequestHandler() {
    init();
  }
  
  /**
   * Registers the S/MIME mime types and the mail content handlers.
   */
  private void init() {
    // Each entry names a MIME type followed by the file extensions mapped to it, so the activation
    // framework can name a type for files such as .p7m or .p7s when they are attached.
    MimetypesFileTypeMap mft = new MimetypesFileTypeMap();
    //application/pkcs7-mime
    mft.addMimeTypes("application/pkcs7-mime p7m P7M");
    //application/pkcs7-signature
    mft.addMimeTypes("application/pkcs7-signature p7s P7S");
    mft.addMimeTypes("application/pkcs7-signature p7c p7C");
    //application/pkcs10
    mft.addMimeTypes("application/pkcs10 p10 P10");
    //multipart/signed
    mft.addMimeTypes("multipart/signed aps APS");
    // Installs the map as the static default, visible to every thread and library in the JVM, not
    // just this handler.
    FileTypeMap.setDefaultFileTypeMap(mft);

    // The command map tells the activation framework which class turns a body object of a given
    // MIME type into bytes; all the S/MIME and PKCS10 types below are bound to one handler class
    // so signed and encrypted parts can be written.
    MailcapCommandMap mcm = new MailcapCommandMap();

    //SMIME Handler
    mcm.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap("application/pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap("application/pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    //PKCS10 Handler
    mcm.addMailcap("application/x-pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap("application/pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap("multipart/signed;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");

    // Standard JavaMail handlers for plain text, HTML, any multipart and nested messages, needed
    // so text bodies and the Attachment multipart can be serialized by writeTo and sendMessage.
    mcm.addMailcap("text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
    mcm.addMailcap("text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
    mcm.addMailcap("multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    mcm.addMailcap("message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    // Installed process-wide, like the file type map above.
    CommandMap.setDefaultCommandMap(mcm);
  }

  /**
   * As a utility function, adds recipients into email.
   * @param pMessage
   * @param pType
   * @param pRecipients
   * @param pCharset
   * @param pEncoding
   * @throws DeliveryException
   * @throws AddressException
   * @throws UnsupportedEncodingException
   * @throws MessagingException
   */
  private static void addRecipients(MimeMessage pMessage, Message.RecipientType pType, Object pRecipients, 
                                    String pCharset, String pEncoding)
    throws DeliveryException, AddressException, 
           UnsupportedEncodingException, MessagingException {
    // Accepts either an array of address strings or one comma-separated string; a string is split
    // and fed back into the array branch, so both paths end in the same per-address loop. A null
    // pRecipients fails at getClass, so callers check for null first.
    if (pRecipients.getClass().isArray()) {
      String arr[] = (String[])pRecipients;

      for (int i = 0; i < arr.length; i++) {
        // Null and empty entries are skipped, which also discards the empty pieces produced by a
        // leading, trailing or doubled comma in the string form.
        if (arr[i] != null && arr[i].length() > 0) {
          pMessage.addRecipient(pType, 
                                new InternetAddress(encodeAddress(arr[i], pCharset, pEncoding)));
        }
      }
    } else if (pRecipients instanceof String) {
      String rec = (String)pRecipients;
      Vector recs = new Vector();
      // split on commas, but not on commas inside quotes
      StringBuffer buf = new StringBuffer();
     boolean inQuote = false;
      for (int i = 0; i < rec.length(); i++) {
        // is there a quote?
        if (rec.charAt(i) == '"') {
          // Each quote flips the state and is kept in the buffer, so quoted names reach
          // InternetAddress with their quotes; an unbalanced quote leaves the rest of the string
          // as one entry.
          inQuote = !inQuote;
          buf.append(rec.charAt(i));
        } else if (!inQuote && rec.charAt(i) == ',') {          
          // Only spaces are trimmed from each piece; tabs and other whitespace stay.
          recs.addElement(StringUtil.trim(buf.toString(), ' '));
          buf = new StringBuffer();
       } else {
          buf.append(rec.charAt(i));
        }
      }
      // The text after the last separator is never followed by a comma, so it is added here; an
      // input without commas becomes a one-element array.
      recs.addElement(StringUtil.trim(buf.toString(), ' '));
      addRecipients(pMessage, pType, (String[])recs.toArray(new String[recs.size()]), pCharset, pEncoding);
    } else {
      // Any other object type is rejected before a header is touched.
      throw new DeliveryException("Email address should be either String or String[]");
    }
  }

  /**
   * Encodes only the display name: when the address has a '<', everything before it, including the
   * space before the bracket, goes through MimeUtility.encodeText with the given charset and B or
   * Q encoding, and the bracketed part is appended unchanged. An address without '<' comes back as
   * written, as does a pure-ASCII name; an unsupported charset also returns the input unchanged
   * rather than failing.
   */
  private static String encodeAddress(String pAddress, String pCharset, String pEncoding) {
    try {
      int idx = pAddress.indexOf('<');
      if (idx == -1) {
        return pAddress;
      } else {
        return MimeUtility.encodeText(pAddress.substring(0, idx), pCharset, pEncoding) + 
               pAddress.substring(idx);        
      }
    } catch (UnsupportedEncodingException e) {
      // do nothing
      return pAddress;
    }
  }

  // PROXY SETTINGS
  // TYPE:  String - LABEL:  PROXY_HOST
  // TYPE: Integer - LABEL:  PROXY_PORT
  protected Session createSession(DeliveryRequest request) {
    // Builds a fresh, unshared Session from request properties; settings are keyed under
    // mail.smtp, and the server host is also set as mail.host.
    Properties props = new Properties();
    PasswordAuthenticator auth = null;
      
    props.put("mail.host", request.getProperty("HOST:String"));
    props.put("mail.smtp.host", request.getProperty("HOST:String"));
    
    // With sendpartial set, JavaMail still delivers to the accepted recipients when some are
    // rejected and then raises SendFailedException, which submitRequest turns into a per-address
    // report.
    props.put("mail.smtp.sendpartial", "true");
    // Authentication is switched on only when both username and password are present; the
    // authenticator built here goes to the Session, and submitRequest also passes the same
    // credentials directly to connect.
    if (request.getProperty("USERNAME:String") != null &&
      request.getProperty("PASSWORD:String") != null) {
      props.put("mail.smtp.auth","true");
      auth = new PasswordAuthenticator(
        request.getStringProperty("USERNAME:String"),
        request.getStringProperty("PASSWORD:String"));
  
      DeliveryUtil.log(this, 
                         "submitRequest(): Use SMTP authentication with " + 
                         request.getStringProperty("USERNAME:String") + "/*******", 1,
                         request.getProperties());
      // An optional AUTHTYPE value is copied into mail.smtp.auth.mechanisms, limiting which login
      // mechanisms JavaMail may use with the server.
      String authType = (String)request.getProperty("AUTHTYPE:String");
      if (authType != null){
        props.put("mail.smtp.auth.mechanisms", authType);
        DeliveryUtil.log(this, "submitRequest(): Use SMTP authentication types : " + authType, 1,
          request.getProperties());
      }
      
    }

    // A proxy is applied only for a non-empty host; the port defaults to 80 when unset, and a
    // negative port disables the proxy entirely.
    String proxyHost = request.getStringProperty("PROXY_HOST:String");
    int proxyPort = request.getIntegerProperty("PROXY_PORT:Integer", 80);
    
    if (proxyHost != null && !proxyHost.isEmpty() && proxyPort >= 0) {
      // The factory returned by getDefault is configured with the proxy and stored as an object
      // under mail.smtp.socketFactory, so JavaMail opens its sockets through it.
      ProxySocketFactory socketFactory = (ProxySocketFactory) ProxySocketFactory.getDefault();      
      socketFactory.setHttpProxy(proxyHost, proxyPort);  
      props.put("mail.smtp.socketFactory", socketFactory);  
    }

    // Defaults for plain SMTP; the ssl branch may change the port, and an explicit PORT property
    // finally overrides it.
    int port = 25;
    String transport = "smtp";
    
    String security = (String) request.getProperty("SMTP_SECURE_CONNECTION:String");
    if (security != null) {
      // The JVM system property takes a comma-separated list, while JavaMail expects
      // whitespace-separated protocol names, so pieces are trimmed and joined with single spaces:
      // " TLSv1.2, TLSv1.3" becomes "TLSv1.2 TLSv1.3". It is consulted only when a secure
      // connection mode is requested.
      String supportedProtocols = System.getProperty("XDO_DELIVERY_SSL_PROTOCOLS");
      if (supportedProtocols != null && supportedProtocols.length() > 0) {
        DeliveryUtil.log(this, 
                         "submitRequest(): -DXDO_DELIVERY_SSL_PROTOCOLS=" + supportedProtocols, 
                         1, null);
        
        String[] protocolsArray = supportedProtocols.trim().split(",");
        StringBuffer protocolsBuf = new StringBuffer();
        for (int i = 0; i < protocolsArray.length; i++) {
          if (protocolsBuf.length() > 0) {
            protocolsBuf.append(" ");
          }
          protocolsBuf.append(protocolsArray[i].trim());
        }
        props.put("mail.smtp.ssl.protocols", protocolsBuf.toString());
        DeliveryUtil.log(this, 
                         "submitRequest(): SSL protcols=" + 
                         props.getProperty("mail.smtp.ssl.protocols"), 
                         1, null);
      }
      
      DeliveryUtil.log(this, 
                       "submitRequest(): secure connection : " + security, 
                       1,
                       request.getProperties());
      // Mode ssl means TLS from the first byte, on port 465 unless PORT overrides it;
      // SMTP_SSL_TRUST, when given, is passed on as the hosts whose certificates are accepted.
      if ("ssl".equals(security)) {
        transport = "smtps";
        props.put("mail.smtp.ssl.enable", true);  
        String trust = (String)request.getProperty("SMTP_SSL_TRUST:String");
        if (trust != null) {
          props.put("mail.smtp.ssl.trust",trust);
          DeliveryUtil.log(this, 
                           "submitRequest(): SSL trusted host : " + trust,
                           1,
                           request.getProperties());
        }
        port = 465;
      } else if ("starttls_required".equals(security) || "tls_required".equals(security)) {
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
      } else if ("starttls".equals(security) || "tls".equals(security)) {
          props.put("mail.smtp.starttls.enable", "true");
      }
    }
    // An explicit PORT wins over both defaults, e.g. ssl with PORT 587 connects to 587, not 465.
    if (request.getProperty("PORT:Integer") != null) {
      port = request.getIntegerProperty("PORT:Integer"); 
    }
    // Stored as a string because submitRequest reads it back with Integer.parseInt from the
    // session properties.
    props.put("mail.smtp.port", port+"");
    
    return Session.getInstance(props, auth);
  }

  /**
   * Only the string "true" matches the ssl.enable test, and the class-name test reads
   * mail.smtp.socketFactory.class, not the socket factory object createSession may store; every
   * other configuration gets the plain smtp transport.
   */
  protected Transport getTransport(Session session) throws NoSuchProviderException {
    String transportProtocol = "smtp";
    Properties props = session.getProperties();
    // SSL enabled or an SSL socket factory in use: take the smtps transport
    if ("true".equals(props.get("mail.smtp.ssl.enable")) || 
        "javax.net.ssl.SSLSocketFactory".equals(props.get("mail.smtp.socketFactory.class"))) {
      transportProtocol = "smtps";
    } 
    
    return session.getTransport(transportProtocol);
  }

  /**
   * Submits this email request through SMTP protocol.
   * @param pRequest This email request that contains all required info 
   *                 to build and send email.
   * @throws DeliveryException
   */
  @Override
  public void submitRequest(DeliveryRequest pRequest)
            throws DeliveryException {
    // The request must be an SMTPDeliveryRequest; the cast is outside the try, so a different type
    // fails before any status is set.
    SMTPDeliveryRequest request = (SMTPDeliveryRequest)pRequest;
    Transport tr = null;
    
    // declared outside the try block so they can be closed in the finally block
    OutputStream logos = null;
    PrintStream logps = null;

    InputStream in = null;
    Session session = null;
    DeliveryUtil.log(this, "submitRequest(): called", 1,
                     request.getProperties());
    // The start status is recorded before any work; each exit path below replaces it with 0, 12 or
    // 19.
    request.setStatus(15);
    
    // Declared outside the try so the finally block can delete the file whichever path is taken.
    File parsedHtmlTmpFile = null;
    try {
      Attachment content = null;
      // A caller-built Attachment passed as a property is reused, so the body joins the parts it
      // already holds; otherwise a new one is built from the request properties.
      if (request.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
        content = (Attachment)request.getProperty("SMTP_ATTACHMENT:Attachment");
      } else {
        content = new Attachment(request.getProperties());
      }
      MimeBodyPart body = new MimeBodyPart();
      // The position passed to Attachment is 0 by default and -1 when SMTP_ATTACHMENT_FIRST is
      // true; both the property's presence and its value are checked.
      int pos = 0;
      if (request.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null && 
          request.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
        pos = -1;
      }

      in = (InputStream)request.getProperty("CONTENT:InputStream");
      // The content type is matched case-insensitively by prefix, so text/HTML; charset=UTF-8
      // takes the HTML branch. HTML bodies go through addHtmlAttachment with a base directory,
      // optional directory mappings and a scratch file; plain text and every other type take the
      // same addAttachment call.
      if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/html")) {
        Object o = request.getDocument();
        String currentDir = null;

        // The base directory is the parent folder of the document when it is a File, and
        // SMTP_CURRENT_DIRECTORY overrides it when set; for any other document with no override it
        // stays null.
        if (o instanceof File) {
          currentDir = ((File)o).getParent();
        }
        if (request.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
          currentDir = request.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
        }
        // get temp dir path and create the file
        String tmpDir = (String)request.getProperty("TEMP_DIR:String");
        // The scratch file goes into TEMP_DIR when set, else the JVM temp directory.
        if (tmpDir == null) {
          tmpDir = System.getProperty("java.io.tmpdir");
        }
        parsedHtmlTmpFile = TmpFile.createTmpFile("SMTPDeliveryRH", ".tmp", tmpDir);
        // The body's file name is SMTP_CONTENT_FILENAME formatted with the current Date at send
        // time.
        content.addHtmlAttachment(in, 
                                  StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()),
                                  request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                                  currentDir, 
                                  body, 
                                  (Hashtable)request.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"), 
                                  pos, 
                                  "inline", 
                                  false,
                                  parsedHtmlTmpFile);
      } else if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/plain")) {
        content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()), 
                              request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                              body, 
                              in, 
                              pos, "inline");
      } else {
        content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()), 
                              request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                              body, 
                              in, 
                              pos, "inline");
      }
      session = createSession(request);

      // Session debugging is turned on when any log target exists: global debug mode, a log file
      // name, a log stream, or a diagnostic helper stored in the thread context under xdoDiag.
      DiagnosticUtil diagUtil = (DiagnosticUtil)ThreadContext.contextGet("xdoDiag");
      if (Logger.isDebugMode() ||
          request.getProperty("SMTP_SESSION_LOG_FILE:String") != null ||
          request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream") != null ||
          (diagUtil != null)) {

        // Log target precedence: a caller stream first, then a non-empty file name, then the
        // diagnostic log file opened for appending, and finally a generated file name under the
        // logger's directory.
        logos = (OutputStream)request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream");
        if (logos == null) {
          String sessionLog = request.getStringProperty("SMTP_SESSION_LOG_FILE:String");
          if (sessionLog != null && sessionLog.length() > 0) {
            logos = new BufferedOutputStream(new FileOutputStream(sessionLog));
            DeliveryUtil.log(this, "submitRequest(): Session debug log file : " + sessionLog, 
                             1, request.getProperties());
          } else {
            if (diagUtil != null && diagUtil.getLogFile() != null) { // Use the diagnostic LOGFILE instead
              logos = new BufferedOutputStream(new FileOutputStream(diagUtil.getLogFile(),true));
            }
            else{
              sessionLog = getSessionLogFileName();
              DeliveryUtil.log(this, "submitRequest(): Session debug log file : " + 
                               Logger.getLogDir() + File.separator + sessionLog, 
                               1, request.getProperties());

              logos = new LogOutputStream(sessionLog);
            }
          }
        }
        // Autoflush keeps the debug transcript current even if sending fails midway; the finally
        // block closes this stream only when the caller did not supply it.
        logps = new PrintStream(logos, true);
        session.setDebugOut(logps);
        session.setDebug(true);
      }
      
      // SMTPMessage is used instead of a plain MimeMessage because it carries the delivery status
      // notification options set further down.
      SMTPMessage mesg = new SMTPMessage(session);
      
      // S/MIME signature and encryption support
      Multipart multipart = content;
      String contentType = content.getContentType();
      // Signing happens before encryption, so when both are configured the signature is sealed
      // inside the encrypted envelope; signing also replaces the content type with one derived
      // from the signature.
      if (request.getProperty("SMTP_SENDER_PKCS12_FILE:String") != null) {
        Multipart sig = SMIMEUtils.signData(request.getStringProperty("SMTP_SENDER_PKCS12_FILE:String"),
                                        request.getStringProperty("SMTP_SENDER_PKCS12_PASSWORD:String"), 
                                        content);
        contentType = SMIMEUtils.generateContentType(sig);
        multipart = sig;
      }
      if (request.getProperty("SMTP_RECEIVER_CERTIFICATES_FILE:String") != null) {
        // Encryption always uses the ENCRYPT_DES_EDE3 constant and wraps whichever multipart is
        // current, signed or not; the envelope object then becomes the whole message content with
        // its own content type.
        int encryptionAlgo = SMIMEUtils.ENCRYPT_DES_EDE3;
        
        Object envelope = SMIMEUtils.encryptData(encryptionAlgo, 
                                     request.getStringProperty("SMTP_RECEIVER_CERTIFICATES_FILE:String"), 
                                     multipart);
        mesg.setContent(envelope, SMIMEUtils.generateContentType(envelope));  
      } else {
        mesg.setContent(multipart, contentType);
      }

      // Header charset precedence: SMTP_CHARSET, then SMTP_CHARACTER_ENCODING, then UTF-8; a name
      // the JVM cannot encode is skipped silently rather than reported.
      String charset = null;
      if (request.getProperty("SMTP_CHARSET:String") != null && 
          DeliveryUtil.isEncodingAvailable(request.getStringProperty("SMTP_CHARSET:String")))
      {
        charset = request.getStringProperty("SMTP_CHARSET:String");
      } else if (request.getProperty("SMTP_CHARACTER_ENCODING:String") != null && 
                 DeliveryUtil.isEncodingAvailable(request.getStringProperty("SMTP_CHARACTER_ENCODING:String")))
      {
        charset = request.getStringProperty("SMTP_CHARACTER_ENCODING:String");
      }
      else {
        charset = "UTF-8";
      }
      DeliveryUtil.log(this, "submitRequest(): Character set for MIME headers : " + charset, 
                         1, request.getProperties());
      String enc = null;
      // Header encoding defaults to B (base64 encoded-words); SMTP_ENCODING may select Q instead,
      // and the value goes unchecked to MimeUtility.
      if (request.getProperty("SMTP_ENCODING:String") != null) 
      {
        enc = request.getStringProperty("SMTP_ENCODING:String");
      } 
      else {
        enc = "B";
      }
      DeliveryUtil.log(this, "submitRequest(): Character encoding for MIME headers : " + enc, 
                         1, request.getProperties());
      
      // Set From address
      mesg.setFrom(new InternetAddress(
        encodeAddress( (String) request.
                      getProperty("SMTP_FROM:String"), charset, enc)
      ));

      // Recipient properties are read as String here, unlike writeEmailMessage which also accepts
      // arrays; an empty string is treated like an absent property.
      String toRecipients = (String)request.getProperty("SMTP_TO_RECIPIENTS:String");
      if (toRecipients != null && toRecipients.length() > 0) {
        // Set To addresses
        addRecipients(mesg, Message.RecipientType.TO, toRecipients, charset, enc);
      }
      String ccRecipients = (String)request.getProperty("SMTP_CC_RECIPIENTS:String");
      if (ccRecipients != null && ccRecipients.length() > 0) {
        // Set cc addresses
        addRecipients(mesg, Message.RecipientType.CC, ccRecipients, charset, enc);
      }
      String bccRecipients = (String)request.getProperty("SMTP_BCC_RECIPIENTS:String");
      if (bccRecipients != null && bccRecipients.length() > 0) {
        // Set bcc addresses
        addRecipients(mesg, Message.RecipientType.BCC, bccRecipients, charset, enc);
      }

      // Reply-To accepts an array or a single string; an empty string yields an empty array, and
      // then no header is set.
      if (request.getProperty("SMTP_REPLY_TO:String") != null) {
        String[] arr = null;
        if (request.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
          arr = (String[])request.getProperty("SMTP_REPLY_TO:String");
        } else {
          String replyTo = request.getStringProperty("SMTP_REPLY_TO:String");
          if (replyTo != null && replyTo.length() > 0) {
            arr = new String[1]; 
            arr[0] = replyTo;
          } else {
            arr = new String[0]; 
          }
        }
        if (arr != null && arr.length > 0) {
          InternetAddress[] addresses = new InternetAddress[arr.length];
          for (int i = 0; i < arr.length; i++) {
            addresses[i] = new InternetAddress(encodeAddress(arr[i], charset, enc));
          }
          mesg.setReplyTo(addresses);
        }
      }

      // The subject is encoded with the same charset as the address headers.
      mesg.setSubject(request.getStringProperty("SMTP_SUBJECT:String"),charset); 
      
      DeliveryUtil.log(this, "submitRequest(): connecting to SMTP server", 
                         1, request.getProperties());
      // A caller-named transport class replaces the JavaMail default, registered under the smtp
      // protocol with the given vendor and version strings.
      if (request.getProperty("SMTP_TRANSPORT_PROVIDER_CLASSNAME:String") != null) {

        tr = session.getTransport(new Provider(
                                 Provider.Type.TRANSPORT,
                                 "smtp",
                                 request.getStringProperty("SMTP_TRANSPORT_PROVIDER_CLASSNAME:String"),
                                 request.getStringProperty("SMTP_TRANSPORT_PROVIDER_VENDOR:String"),
                                 request.getStringProperty("SMTP_TRANSPORT_PROVIDER_VERSION:String")
                                  ));
      } else {
        tr = getTransport(session);
      } 
      DeliveryUtil.log(this, "submitRequest(): transport class=" + tr.getClass().getCanonicalName(),
                       1, request.getProperties());
      
      // The retry property counts extra attempts, so 2 retries means 3 attempts; connect then
      // clamps attempts to 1..10 and the interval to 0..600000 ms.
      int attempts = request.getIntegerProperty("SMTP_CONNECTION_RETRY:Integer") + 1;
      int interval = request.getIntegerProperty("SMTP_CONNECTION_RETRY_INTERVAL:Integer");
      DeliveryUtil.log(this, "submitRequest(): connection attempts=" + attempts + ", interval=" + interval, 
                       1, request.getProperties());

      // With credentials, host and port are passed explicitly, and the port is read back from the
      // session so the default, ssl or PORT choice made in createSession applies; without
      // credentials, connect relies solely on the session properties.
      if (request.getProperty("USERNAME:String") != null &&
          request.getProperty("PASSWORD:String") != null) {
        
        int port = Integer.parseInt(session.getProperty("mail.smtp.port"));
        connect(tr, request.getStringProperty("USERNAME:String"), 
                request.getStringProperty("PASSWORD:String"), 
                request.getStringProperty("HOST:String"), 
                port,
                attempts,
                interval
        ); // connect with authentication
      } else {
        connect(tr,null,null,null,0,attempts,interval); //connect without authentication
      } 
      
      // Read receipts are requested to the From address, encoded the same way as the From header.
      if (request.getBooleanProperty("SMTP_DISPOSITION_NOTIFICATION:Boolean")) {
        mesg.setHeader("Disposition-Notification-To", 
                       new InternetAddress(
                        encodeAddress((String)request.getProperty("SMTP_FROM:String"),
                                      charset, enc)).toString());
      }
      
      // enable Delivery Status Notification as per user request
      if (request.getBooleanProperty("SMTP_DELIVERY_STATUS_NOTIFICATION:Boolean")) {
        // The DSN request asks for only the headers to be returned, with the notify option bit
        // mask 7.
        mesg.setReturnOption(SMTPMessage.RETURN_HDRS);
        mesg.setNotifyOptions(7);
      }     
      

      // saveChanges fills in the Message-ID and MIME headers now, so the ID logged next is the one
      // sent.
      mesg.saveChanges();
      DeliveryUtil.log(this, "submitRequest(): sending message (Message-ID=" + mesg.getMessageID() + ")", 
                       1, request.getProperties());
      
      // getAllRecipients covers To, Cc and Bcc, so each gets the message in this single call.
      tr.sendMessage(mesg, mesg.getAllRecipients());
      // Closed on success here; the finally block closes again and ignores any error from that
      // second close.
      tr.close();
      
      // Request Suceeded. Set Status
      request.setStatus(0);
      request.setStatusMessage("Message has been successfully sent to all addresses.");

      DeliveryUtil.log(this, "submitRequest(): exiting", 
                         1, request.getProperties());
    } catch (SendFailedException e) {
      // Reached when some or all recipients failed; this handler does not rethrow, so the caller
      // learns the outcome only from the status and message set at its end.
      StringBuffer msg = new StringBuffer();

      Hashtable addressErrorTbl = new Hashtable();
      Exception ex = e;
      // Walks the chained exceptions: address failures are stored by address for use below, other
      // mail errors are appended unless their text begins with 2 (an SMTP success reply code), and
      // the first non-mail exception ends the walk.
      do {
        String errorMsg = ex.getMessage();

        if (ex instanceof MessagingException) {
          MessagingException mex = (MessagingException)ex;
          if (mex instanceof SMTPAddressFailedException) {
            if (errorMsg != null && !"".equals(errorMsg)) {
              // The key is the address's string form, the same form toString gives for the unsent
              // addresses below, so the later lookup matches.
              addressErrorTbl.put( ((SMTPAddressFailedException)mex).getAddress() + "", errorMsg.trim()); 
            }
          } else {
            if (errorMsg != null && !"".equals(errorMsg) && !errorMsg.startsWith("2")) {
              msg.append(errorMsg.trim()).append("\n");
            } 
          }
          ex = mex.getNextException();
        } else {
          if (errorMsg != null && !"".equals(errorMsg)) {
            msg.append(errorMsg.trim()).append("\n");
          } 
          ex = null;
        }

      } while (ex != null);
      
      // The report lists, in order, invalid addresses, valid but unsent addresses with any server
      // reply stored for them, and addresses that did receive the message.
      if (e.getInvalidAddresses() != null && e.getInvalidAddresses().length > 0) {
        msg.append("Message has not been sent for following invalid addresses: \n");
        Address[] address = e.getInvalidAddresses();
        for (int i = 0; i < address.length; i++){
          msg.append(address[i].toString()).append("\n");
        }
      }
      if (e.getValidUnsentAddresses() != null && e.getValidUnsentAddresses().length > 0) {
        // Partly failed
        request.setStatus(12);

        msg.append("Message has not been sent for following addresses by some reason: \n");
        Address[] address = e.getValidUnsentAddresses();
        for (int i = 0; i < address.length; i++){
          String addr = address[i].toString();
          msg.append(addr).append("\n");
          if (addressErrorTbl.get(addr) != null) {
            msg.append(addressErrorTbl.get(addr)).append("\n");
          }
        }
      }
      if (e.getValidSentAddresses() != null && e.getValidSentAddresses().length > 0) {
        msg.append("Message has been sent for following addresses: \n");
        Address[] address = e.getValidSentAddresses();
        for (int i = 0; i < address.length; i++){
          msg.append(address[i].toString()).append("\n");
        }
      }
      // An empty report means the chain gave no usable text and no address lists were present, so
      // the exception itself is logged instead.
      if (msg.length() == 0) {
        DeliveryUtil.log(this, e.getMessage(), 4,
                        request.getProperties());

        DeliveryUtil.log(this, e, 4,
                        request.getProperties());
      } else {
        DeliveryUtil.log(this, msg.toString(), 4,
                        request.getProperties());
      }
      // Request failed or partly failed. Set Status.
      request.setStatus(12);
      request.setStatusMessage(msg.toString());
    }catch (MessagingException e) {
      request.setStatus(19);
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    } catch (IOException e) {
      request.setStatus(19);
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    } catch (Exception e) {
      request.setStatus(19);
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    }  finally {
      // Cleanup runs on every exit: the scratch file is deleted, the transport closed quietly and
      // the debug stream flushed.
      if (parsedHtmlTmpFile != null) {
        parsedHtmlTmpFile.delete();
      }
      
      try{
        if (tr != null) {
          tr.close();
        }
      } catch (Exception e) {
        // do nothing
      } finally {
        tr = null;
      }      

      session = null;
      in = null;
      
      try {
        if(logps != null) {
          logps.flush();
          // A caller-supplied log stream is flushed but left open, since closing the PrintStream
          // would close the caller's stream too.
          if (request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream") == null) {
            logps.close();
          } // end of if ()        
        }
      } catch (Exception e) {
        // ignore close error for logfile
      } finally {
        logps = null;
      }
    }
  }

  /**
   * Puts the converted Email stream into the specified output stream. Instead
   * of sending the email, it writes the stream output to another output stream :-).
   * 
   * @param pRequest
   * @param outStream
   * @throws XDOException
   */
  public void writeEmailMessage(DeliveryRequest pRequest, OutputStream outStream) throws XDOException {
    // Builds the same body and recipient headers as submitRequest but never contacts a server: the
    // Session points at a placeholder host and the result is serialized to outStream. No S/MIME,
    // receipt or DSN option is applied, and From and subject are replaced by product text.
    SMTPDeliveryRequest request = (SMTPDeliveryRequest)pRequest;
    
    InputStream in = null;
    Session session = null;

    DeliveryUtil.log(this, "writeEmailMessage(): called", 1,
                     request.getProperties());    
    
    File parsedHtmlTmpFile = null;

    try  {
      Attachment content = null;
      if (request.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
        content = (Attachment)request.getProperty("SMTP_ATTACHMENT:Attachment");
      } else {
        content = new Attachment(request.getProperties());
      }
      // Assumption : this method does no do actual submission
      if (request.getDocument() == null) {
        // A request whose document is null is treated as already processed, so no body part is
        // added and only parts the Attachment already holds are written.
        DeliveryUtil.log(this, "writeEmailMessage(): This request has been submitted at least once before. ", 
                         1, request.getProperties());        
      } else {
        DeliveryUtil.log(this, "writeEmailMessage(): This request has never been submitted before. ", 
                         1, request.getProperties());        
        MimeBodyPart body = new MimeBodyPart();
        int pos = 0;
        if (request.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null &&
            request.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
          pos = -1;
        }
  
        in = (InputStream)request.getProperty("CONTENT:InputStream");
        if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/html")) {
          Object o = request.getDocument();
          String currentDir = null;
  
          if (o instanceof File) {
            currentDir = ((File)o).getParent();
          }
          if (request.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
            currentDir = request.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
          }
          // get temp dir path and create the file
          String tmpDir = (String)request.getProperty("TEMP_DIR:String");
          if (tmpDir == null) {
            tmpDir = System.getProperty("java.io.tmpdir");
          }        
          parsedHtmlTmpFile = TmpFile.createTmpFile("SMTPDeliveryRH", ".tmp", tmpDir);        
          content.addHtmlAttachment(in, 
                                    StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()),
                                    request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                                    currentDir, 
                                    body, 
                                    (Hashtable)request.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"), 
                                    pos, 
                                    "inline", 
                                    false,
                                    parsedHtmlTmpFile);
        } else if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/plain")) {
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()), 
                                request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                                body, 
                                in, 
                                pos, "inline");
        } else {
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"), new Date()), 
                                request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                                body, 
                                in, 
                                pos, "inline");
        }
      }
      
      Properties props = new Properties();
      PasswordAuthenticator auth = null;
      // The placeholder host is never contacted because the message is only written out, not sent.
      props.put("mail.host", "anonymous.anonymous.com");
      props.put("mail.smtp.host", "anonymous.anonymous.com");

      // No Authentication as it is not a sending task
      int port = 25;
      session = Session.getInstance(props, null);      
      MimeMessage mesg = new MimeMessage(session);
      
      // The Attachment multipart is the content as is; there is no signing or encryption in this
      // path.
      mesg.setContent(content);

      String charset = null;
      if (request.getProperty("SMTP_CHARSET:String") != null && 
          DeliveryUtil.isEncodingAvailable(request.getStringProperty("SMTP_CHARSET:String"))) 
      {
        charset = request.getStringProperty("SMTP_CHARSET:String");
      } else if (request.getProperty("SMTP_CHARACTER_ENCODING:String") != null && 
                 DeliveryUtil.isEncodingAvailable(request.getStringProperty("SMTP_CHARACTER_ENCODING:String"))) 
      {
        charset = request.getStringProperty("SMTP_CHARACTER_ENCODING:String");
      }
      else {
        charset = "UTF-8";
      }      
      DeliveryUtil.log(this, "submitRequest(): Character set for MIME headers : " + charset, 
                         1, request.getProperties());
      String enc = null;
      if (request.getProperty("SMTP_ENCODING:String") != null) 
      {
        enc = request.getStringProperty("SMTP_ENCODING:String");
      } 
      else {
        enc = "B";
      }
      DeliveryUtil.log(this, "submitRequest(): Character encoding for MIME headers : " + enc, 
                         1, request.getProperties());

      // Set From address: a blank address with the product name as personal name
      StringBuffer msgBuffer = new StringBuffer();
      msgBuffer.append("Created by ").append(MetaInfo.getProduct());
      // From carries an empty address with a personal name built from the product name, encoded in
      // the header charset; the subject below reuses the same text.
      mesg.setFrom(new InternetAddress("", msgBuffer.toString(), charset));
      
      // Set To addresses
      if (request.getProperty("SMTP_TO_RECIPIENTS:String") != null) {
        // Recipients are passed as Object, so both String and String[] values are accepted here.
        addRecipients(mesg, Message.RecipientType.TO, request.getProperty("SMTP_TO_RECIPIENTS:String"),
                      charset, enc);
      }
      // Set cc addresses
      if (request.getProperty("SMTP_CC_RECIPIENTS:String") != null) {
        addRecipients(mesg, Message.RecipientType.CC, request.getProperty("SMTP_CC_RECIPIENTS:String"),
                      charset, enc);
      }
      // Set bcc addresses
      if (request.getProperty("SMTP_BCC_RECIPIENTS:String") != null) {
        addRecipients(mesg, Message.RecipientType.BCC, request.getProperty("SMTP_BCC_RECIPIENTS:String"),
                      charset, enc);
      }
      // Set ReplyTo addresses      
      if (request.getProperty("SMTP_REPLY_TO:String") != null) {
        String[] arr = null;
        InternetAddress[] addresses = null;
        // Unlike submitRequest, a single Reply-To string is used even when empty.
        if (request.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
          arr = (String[])request.getProperty("SMTP_REPLY_TO:String");
          addresses = new InternetAddress[arr.length];
        } else {
          arr = new String[1]; 
          arr[0] = request.getStringProperty("SMTP_REPLY_TO:String");
          addresses = new InternetAddress[1];
        }
        for (int i = 0; i < arr.length; i++) {
          addresses[i] = new InternetAddress(encodeAddress(arr[i], charset, enc));
        }
        mesg.setReplyTo(addresses);
      }

      // Set subject to the product text to tell it apart from a normal message
      mesg.setSubject(msgBuffer.toString(), charset);
      // Headers are finalized before writing so Message-ID and MIME headers appear in the output.
      mesg.saveChanges();      

      OutputStream myOutStream = outStream;
      // Unbuffered streams get a 32 KB buffer; the stream is flushed but not closed, leaving that
      // to the caller.
      if (!(myOutStream instanceof BufferedOutputStream)) {
        myOutStream = new BufferedOutputStream(myOutStream,32 * 1024);
      }
      mesg.writeTo(myOutStream);
      myOutStream.flush();
    } catch (IOException e) {
      // Request failed. Set Status.
      request.setStatus(19);
      // Both handlers set status 19 and wrap the cause in XDOException; the second catches any
      // Throwable, errors included.
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new XDOException(e);
    } catch (Throwable e) {
      // Request failed. Set Status.
      request.setStatus(19);
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new XDOException(e);
    } finally {
      
      // The scratch file from the HTML branch is removed on every exit.
      if (parsedHtmlTmpFile != null) {
        parsedHtmlTmpFile.delete();
      }
      
      session = null;
      in = null;
    }
  }

  /**
   * No-op because delivery finishes synchronously: submitRequest has already set the final status
   * before returning.
   */
  public void updateRequestStatus() throws DeliveryException {
    // Do nothing. This is an on-line delivery.
  }

  
  @Override
  public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException {
    // Do nothing. This is an on-line delivery.
  }

  /**
   * Generates an MIME format mail body stream based on the HTML
   * provided as a property (HTML_FILE) and writes it to the given output stream.
   * 
   * @param props
   * @param mhtmlOut
   * @throws XDOException
   */
  public static void generateMHTML(Properties props, OutputStream mhtmlOut)  
      throws XDOException {
        String htmlFile = null;
        String tmpDir = null;
        String htmlImageDir = null;    

        String htmlImageBaseURI = null;
          
        File parsedHtmlTmpFile = null;
        try {
            // The temp dir comes from system-temp-dir, else the JVM temp directory; the scratch
            // file made here goes to addHtmlAttachment and is deleted in the outer finally, after
            // the message has been written.
            tmpDir = props.getProperty("system-temp-dir");
            if (tmpDir == null) {
              tmpDir = System.getProperty("java.io.tmpdir");
            }
            parsedHtmlTmpFile = TmpFile.createTmpFile("SMTPDeliveryRH", ".tmp", tmpDir);
          
          // HTML_FILE must name a readable file; a non-empty html-image-base-uri becomes the
          // single key of the directory mapping, pointing at html-image-dir, which may be null.
          htmlFile = props.getProperty("HTML_FILE");
          htmlImageDir = props.getProperty("html-image-dir");
          htmlImageBaseURI = props.getProperty("html-image-base-uri");
          
          // A new handler is constructed only to reach writeEmailMessage, and its construction
          // also resets the process-wide activation maps.
          SMTPDeliveryRequestHandler reqHandler = new SMTPDeliveryRequestHandler();
          DeliveryRequest pReq = new DeliveryManager().createRequest("smtp_email");
          
          // These From and subject values only fill the request; writeEmailMessage writes its own
          // product text for both.
          pReq.addProperty("SMTP_FROM:String","nobody@nobody.com");
          pReq.addProperty("SMTP_SUBJECT:String","");
          
          Attachment attachment = new Attachment();
          File f = new File(htmlFile);
          Hashtable pDirMappings = null;
          
          FileInputStream fIn = null;
          
          try {
            fIn = new FileInputStream(f);
            if (htmlImageBaseURI != null && !"".equals(htmlImageBaseURI)) {
              pDirMappings = new Hashtable(1);
              pDirMappings.put(htmlImageBaseURI,htmlImageDir);
            }
            
            // The HTML part is added with position -1, inline disposition and the flag true,
            // unlike the false both request methods pass.
            attachment.addHtmlAttachment(fIn, 
                                         f.getName(),
                                         "text/html",
                                         f.getParent(), 
                                         new MimeBodyPart(),
                                         pDirMappings,
                                         -1,
                                         "inline",
                                         true,
                                         parsedHtmlTmpFile);
          } finally {
            // The input file is closed whether or not parsing succeeded; a close failure is
            // ignored.
            if (fIn != null) {
              try {
                fIn.close();
              } catch (IOException e) {}
            }
          }
          
          f = null;
          pDirMappings = null;
                  
          // The prepared attachment travels on the request, so writeEmailMessage reuses it and
          // adds the text body to it.
          pReq.addProperty("SMTP_ATTACHMENT:Attachment",attachment);
          pReq.addProperty("SMTP_CONTENT_TYPE:String","text/plain;charset=UTF-8");          
          pReq.addProperty("SMTP_CONTENT_FILENAME:String","messageBody.txt");
          
          // The text/plain body is a single space, encoded as UTF-8 to match the charset in its
          // content type.
          String messageBody = " ";          
          pReq.addProperty("CONTENT:InputStream",new ByteArrayInputStream(messageBody.getBytes("UTF-8")));
          
          // Buffering mode and TEMP_DIR are set only when the temp directory exists on disk.
          if (tmpDir != null && new File(tmpDir).exists()) {
            pReq.addProperty("BUFFERING_MODE:Boolean","true");
            pReq.addProperty("TEMP_DIR:String",tmpDir);
          }
          reqHandler.writeEmailMessage(pReq, mhtmlOut);
        } catch (Throwable t) {
          // Any failure, including an XDOException from writeEmailMessage, is wrapped once more in
          // a new XDOException.
          throw new XDOException(t);
        } finally {
            if (parsedHtmlTmpFile != null) {
                parsedHtmlTmpFile.delete();
            }            
        }
    } // endof function generateMHTML
  
  
  /**
   * Synchronized on the class so concurrent callers never share a counter step; the name is
   * prefix, logger timestamp, an underscore, a hex number and .out.
   */
  private static final synchronized String getSessionLogFileName() {
    // The counter wraps back to 1 on reaching Integer.MAX_VALUE instead of overflowing to a
    // negative value.
    sLogFileNameIndexNum++;
    if (sLogFileNameIndexNum >= Integer.MAX_VALUE) {
      sLogFileNameIndexNum = 1;
    }
    // The double sum is cast to int and reduced modulo 1048575, giving 0 to 1048574, at most five
    // hex digits; counter 3 with random 0.5 gives 1073741826, remainder 1026, hex 402, so the name
    // ends in _402.out.
    int ranNo = (int)((Math.random() * Integer.MAX_VALUE) + sLogFileNameIndexNum) % 1048575;
    
    return LOG_PREFIX + Logger.getTimeStampStr() + "_" + Integer.toHexString(ranNo) + ".out";
  }

  /**
   * Read and written only inside the synchronized getSessionLogFileName.
   */
  private static int sLogFileNameIndexNum = 0;
  private static final String LOG_PREFIX = "xdo_delivery_smtp_";

  /**
   * Connects the transport, retrying on failure.
   * @param tr
   * @param username
   * @param password
   * @param host
   * @param port
   * @param connectionAttempts
   * @param retryInterval
   * @throws MessagingException
   */
  protected void connect(Transport tr, String username, String password, String host, int port, int connectionAttempts, int retryInterval)
    throws MessagingException {

    // Attempts outside 1..10 collapse to a single attempt, and an interval outside 0..600000 ms
    // becomes 30000 ms.
    int count = 1;  
    int max = (connectionAttempts > 0 && connectionAttempts <= 10) ? connectionAttempts : 1;    
    int wait = (retryInterval >= 0 && retryInterval <= 600000) ? retryInterval : 30000;
    
    // Each pass makes one attempt; a successful connect falls through to the return, while a
    // failure either sleeps and loops or rethrows. With 3 attempts and 1000 ms, two failures each
    // cause a one-second pause and the third failure rethrows its exception.
    while (true) {
        DeliveryUtil.log(this, "Connection attempt: " + count, 1, null);
        try {
            if (username != null && password != null) {
                tr.connect(host, port, username, password); // connect with authentication                
            }
            else {
                tr.connect(); //connect without authentication
            }
        }
        catch (AuthenticationFailedException afe) {
            // Bad credentials and an already-connected transport are rethrown at once, since
            // retrying cannot help; the authentication catch must precede the MessagingException
            // catch because it is a subclass of it.
            throw afe;            
        }
        catch (IllegalStateException ise) {
            throw ise;
        }
        catch (MessagingException me) {
            DeliveryUtil.log(this, "Connection attempt[" + count + "] failed: " + me.getMessage(), 4, null);
            // If the transport reports itself connected despite the exception, the attempt counts
            // as a success and the loop ends.
            if (!tr.isConnected()) {
                if (++count <= max) {
                    try {
                        // Waits the clamped interval before the next try; an interval of 0 retries
                        // immediately.
                        Thread.sleep(wait);
                    } catch (InterruptedException ie) {
                        DeliveryUtil.log(this, ie, 4, null);                        
                        // Interrupted: keep the interrupt for the caller and stop retrying
                        Thread.currentThread().interrupt();
                        throw me;
                    }
                    continue;
                }
                throw me;
            }
            else {
                DeliveryUtil.log(this, "Transport is connected", 4, null);
                break;
            }
        }
        // Reached only when connect returned without an exception.
        return;
    }    
  }
}
