package oracle.xdo.common.pdf.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import oracle.xdo.common.MetaInfo;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.pdf.scalable.FieldInfo;
import oracle.xdo.template.pdf.scalable.FieldsInfo;
import oracle.xdo.template.pdf.scalable.PDFIncrementalEngine;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.scalable.PDFReader;
import oracle.xdo.template.pdf.scalable.WidgetInfo;
import oracle.xdo.template.pdf.util.FPUtil;

/**
 * This class implements PDFSignatureIF which performs PDF Signature.
 */
public class PDFSignature implements PDFSignatureIF {

  /**
   * PDF field: UPPER_LEFT.
   */
  public static final int PDF_SIGNFIELD_UPPER_LEFT = 1000;

  /**
   * PDF field: UPPER_CENTER.
   */
  public static final int PDF_SIGNFIELD_UPPER_CENTER = 1001;

  /**
   * PDF field: UPPER_RIGHT.
   */
  public static final int PDF_SIGNFIELD_UPPER_RIGHT = 1002;

  /**
   * PDF field: LOWER_LEFT.
   */
  public static final int PDF_SIGNFIELD_LOWER_LEFT = 1003;

  /**
   * PDF field: LOWER_CENTER.
   */
  public static final int PDF_SIGNFIELD_LOWER_CENTER = 1004;

  /**
   * PDF field: LOWER_RIGHT.
   */
  public static final int PDF_SIGNFIELD_LOWER_RIGHT = 1005;

  /**
   * PDF Signature Style: simple
   */
  public static final String STYLE_SIMPLE = "simple";

  /**
   * PDF Signature Style: detailed
   */
  public static final String STYLE_DETAILED = "detailed";

  private PDFIncrementalEngine mPDFEngine = null;
  private X509Certificate mCertificate = null;
  private Certificate[] mCertificateChain = null;
  private PrivateKey mRSAPrivateKey = null;

  private String mTempDir = null;
  private Properties mProperties = null;

  private final String CRLF = "\r\n";
  private String mLocale = null;

  private ArgumentStorage mArgumentStorage = null;

  private Vector mGarbageList = null;

  private int mSignatureLength;
  private String mTL;

  private PDFSignature() {
    Logger.init();
    mProperties = new Properties();
    mArgumentStorage = new ArgumentStorage();
    mGarbageList = new Vector();
  }

  /**
   * Constructor
   * @param inPDF input PDF file path.
   */
  public PDFSignature(String inPDF) {
    this(inPDF, inPDF);
  }

  /**
   * Constructor
   * @param inPDF input PDF InputStream.
   */
  public PDFSignature(InputStream inPDF) {
    this();
    mArgumentStorage.inStream = inPDF;
  }

  /**
   * Constructor
   * @param inPDF input PDF InputStream.
   * @param outPDF output PDF OutputStream; the signed document is written to it by cleanup.
   */
  public PDFSignature(InputStream inPDF, OutputStream outPDF) {
    this(inPDF);
    mArgumentStorage.outStream = outPDF;
  }

  /**
   * Constructor
   * @param inPDF input PDF file path.
   * @param outPDF output PDF file.
   */
  public PDFSignature(String inPDF, String outPDF) {
    this();
    mArgumentStorage.inPDF = inPDF;
    mArgumentStorage.outPDF = outPDF;
  }

  /*
   * Common initialization called by each init method.
   */
  private void initPDFSignature() throws IOException {
    applyDefaultConfig();

    Properties securityProperties = getEncryptionProperties(mProperties);

    checkTempDir();

    String inPDF = mArgumentStorage.inPDF;
    String outPDF = mArgumentStorage.outPDF;
    boolean isEncryptionApplied = false;

    // if input stream, then save file then regarded as input file.
    if (inPDF == null) {
        inPDF = FPUtil.getTempFileName(mTempDir, "pdf");
        try {
            FPUtil.saveStreamToFile(mArgumentStorage.inStream, inPDF);
            mGarbageList.addElement(inPDF);
            outPDF = inPDF;
            mArgumentStorage.outPDF = outPDF;
        } catch(Throwable t) {
            throw new IOException(t.toString());
        }
    }

    if(securityProperties == null || securityProperties.size() == 0) {
        // Copy only when input and output differ.
        if(!inPDF.equals(outPDF)) {
            FPUtil.copyFile(new File(inPDF), new File(outPDF));
        }

        PDFReader pdfReader = new PDFReader(outPDF);
        mPDFEngine = pdfReader.parseGenericPDF();

        mProperties.getProperty("hide-bip-version-number");

        mPDFEngine.setProducer(MetaInfo.getProduct());
        mPDFEngine.collectFormFields(false);
    } else {
        PDFReader pdfReader = new PDFReader(inPDF);
        mPDFEngine = pdfReader.parseGenericPDF();

        mProperties.getProperty("hide-bip-version-number");

        mPDFEngine.setProducer(MetaInfo.getProduct());

        // deleteing the output pdf file in case , if it already existing with
        // same name
        File outFile = new File(outPDF);
        if(outFile.exists()){
            boolean outFileDeleted = outFile.delete();
            if(outFileDeleted == false){
                throw new IOException(outPDF +" can't be created.");
            }
        }
        mPDFEngine.optimize(outPDF);

        isEncryptionApplied = PDFObjectUtil.applyPDFStandardSecurity(mPDFEngine, securityProperties);

        mPDFEngine.collectFormFields(false);
    }

    mPDFEngine.setLocale(mLocale);
    mPDFEngine.applyDefaultTTF();

    if(isEncryptionApplied) {
        if(Logger.isEnabled(1)) {
            Logger.log("This document is being encrypted before signing", 1);
        }
    }
  }

  /**
   * If locale is not assigned, then the default locale's language is used.
   *
   * @param locale locale string such as EN, JA, etc.
   */
  public void setLocale(String locale) {
    mLocale = locale;
  }

  /*
   * Apply default configuration.
   */
  private void applyDefaultConfig() {

    try{
      mLocale = (mLocale == null) ? Locale.getDefault().getLanguage() : mLocale;
      String defaultConfigFile = ConfigLocation.getPath(0);
      if(defaultConfigFile == null) {
        return;
      }

      Properties defaultProperties = ConfigReader.read(defaultConfigFile, mLocale);
      // Keep setting existing property while add default configuration property.
      if(defaultProperties != null) {
        Object propName;
        for(Enumeration propNames = defaultProperties.keys(); propNames.hasMoreElements(); ) {
          propName = propNames.nextElement();
          if(!mProperties.containsKey(propName)) {
            mProperties.put(propName, defaultProperties.get(propName));
          }
        }
      }

    } catch(IOException ioe) {
      Logger.log("Default Configuration is not picked properly.", 1);
      Logger.log(ioe, 1);
    }
  }

  /*
   * Get encryption related properties from all properties
   */
  private Properties getEncryptionProperties(Properties configProperties) {
    Properties encryptionProps = new Properties();

    if (configProperties != null) {
      String propName;
      for (Enumeration propNames = configProperties.keys(); propNames.hasMoreElements();) {
        propName = (String)propNames.nextElement();
        if(FPUtil.isEncryptionProperty(propName)) {
          encryptionProps.put(propName, configProperties.get(propName));
        }
      }
    }

    if(encryptionProps.size() == 0) {
      return null;
    }

    return encryptionProps;
  }

  private SignatureFields mSignatureFields = null;

  /**
   * API implements to access SignatureFields to fill signature value into signature fields.
   */
  public SignatureFields getSignatureFields() {
      if (mSignatureFields == null) {
          mSignatureFields = new SignatureFields(mPDFEngine);
      }
      return mSignatureFields;
  }

  /**
   * API implements to set configuration.
   *
   * @param propName property name.
   * @param propValue property value.
   */
  public void setConfig(String propName, String propValue) {
    if("system-temp-dir".equalsIgnoreCase(propName)) {
      mTempDir = propValue;
    } else {
      mProperties.put(propName, propValue);
    }
  }

  /**
   * API implements to set configuration.
   *
   * @param props properties which will be applied.
   */
  public void setConfig(Properties props) {
    if(props == null) {
      return;
    }

    try {
      for(Enumeration propNames = props.propertyNames(); propNames.hasMoreElements();) {
        String propName = (String) propNames.nextElement();
        setConfig(propName, props.getProperty(propName));
      }
    } catch(Throwable t) {
      Logger.log(t);
    }
  }

  /**
   * initialize method.
   *
   * @param privateKey private key.
   * @param x509Certificates a chain of X509Certificates, first element must be PrivateKey owner.
   */
  protected void init(PrivateKey privateKey, Vector x509Certificates)
    throws IllegalArgumentException, CertificateExpiredException, CertificateNotYetValidException, IOException {

    try {

      mRSAPrivateKey = privateKey;

      mCertificateChain = (Certificate[])x509Certificates.toArray(new Certificate[0]);
      mCertificate = (X509Certificate)mCertificateChain[0];

      checkCertificate();

      initPDFSignature();

    } catch(CertificateExpiredException cee) {
      throw cee;
    } catch(CertificateNotYetValidException cnyve) {
      throw cnyve;
    } catch(IOException ioe) {
    	Logger.log("a PDF document is not accessible or file io problem happens.", 5);
    	throw ioe;
    } catch(Throwable t) {
      Logger.log(t);
      throw new IllegalArgumentException(t.toString());
    }
  }

  /**
   * initialize method.
   * It reads certificate file which is in PKCS12.
   *
   * @param password a password for PKCS12. Some kinds of PKCS12 file may not need password.
   * @param pkcs12File file path of PKCS12. Public Key Cryptography Standards #12. such as *.p12 or *.pfx.
   */
  public void init(String password, String pkcs12File)
    throws IllegalArgumentException, CertificateExpiredException, CertificateNotYetValidException, IOException {

    FileInputStream fis = null;
    try {

      fis = new FileInputStream(pkcs12File);
      KeyStore keystore = KeyStore.getInstance("PKCS12");
      keystore.load(fis, password.toCharArray());
      Enumeration<String> aliases = keystore.aliases();
      String alias = aliases.nextElement();
      mRSAPrivateKey = (PrivateKey)keystore.getKey(alias, password.toCharArray());
      mCertificateChain = keystore.getCertificateChain(alias);
      mCertificate = (X509Certificate)keystore.getCertificate(alias);

      checkCertificate();

      initPDFSignature();

    } catch(CertificateExpiredException cee) {
      throw cee;
    } catch(CertificateNotYetValidException cnyve) {
      throw cnyve;
    } catch(IOException ioe) {
    	Logger.log("a PDF document is not accessible or file io problem happens.", 5);
    	throw ioe;
    } catch(Throwable t) {
      Logger.log(t);
      throw new IllegalArgumentException(t.toString());
    } finally {
      if(fis != null) {
        fis.close();
      }
    }
  }

  /**
   * initialize method without certificate.
   */
  public void init() throws IOException {
      initPDFSignature();
  }

  /*
   * Check whether the certificate is valid or not
   */
  private void checkCertificate() throws CertificateExpiredException, CertificateNotYetValidException {
    try {
      mCertificate.checkValidity();
    } catch(java.security.cert.CertificateExpiredException cee) {
      throw new CertificateExpiredException();
    } catch(java.security.cert.CertificateNotYetValidException cnyve) {
      throw new CertificateNotYetValidException();
    }
  }

  /*
   * Check the directory to use as system temp directory
   */
  private void checkTempDir() {
    // In case the user setConfig('system-temp-dir', xxx) before this processor
    if(mTempDir != null) {
      return;
    }

    mTempDir = (String)mProperties.get("system-temp-dir");

    if((mTempDir == null) || !(new File(mTempDir).exists())) {
      mTempDir = System.getProperty("java.io.tmpdir");
    }
  }

  /**
   * API implements to add signature field to PDF document.
   *
   * @param pageIndex page index to add signature field.
   * @param coords coordination to place signature field. from bottom-left ( 612,792 ) in default size.
   * @param signatureFieldName unique name for signature field.
   *
   * @throws IOException
   *
   * @return true if the signature field was added.
   */

  public boolean addSignatureField(int pageIndex, float[] coords, String signatureFieldName) throws IOException {

      if(!this.isValidSignatureFieldName(signatureFieldName)) {
          return false;
      }

      int signatureFieldObjectNumber = mPDFEngine.addSignatureField(pageIndex, coords, signatureFieldName);
      mPDFEngine.collectFormFields(false);
      if(signatureFieldObjectNumber > 0) {
          return true;
      }

      return false;
  }

  /**
   * API implements to add signature field to PDF document.
   *
   * @param pageIndex page index to add signature field.
   * @param location location to place signature field.
   * @param signatureFieldName unique name for signature field.
   * @param fieldLength length of the signature field
   * @param fieldHeight height of the signature field
   * @throws IOException
   *
   * @return true if the signature field was added.
   */

  public boolean addSignatureField(int pageIndex, int location, String signatureFieldName,
          float fieldLength, float fieldHeight) throws IOException {

      if(!this.isValidSignatureFieldName(signatureFieldName)) {
          return false;
      }

      int signatureFieldObjectNumber = mPDFEngine.addSignatureField(pageIndex, location, signatureFieldName, fieldLength, fieldHeight);
      mPDFEngine.collectFormFields(false);
      if(signatureFieldObjectNumber > 0) {
          return true;
      }

      return false;
  }

  /*
   * Check if signature field name is valid.
   */
  private boolean isValidSignatureFieldName(String signatureFieldNameToCreate) {
      if(signatureFieldNameToCreate != null && !"".equals(signatureFieldNameToCreate)) {
          return true;
      }

      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("The signature name [").append(signatureFieldNameToCreate).append("] to be created is invalid.");

      Logger.log(logBuffer.toString(), 5);

      return false;
  }

  /**
   * API implements to sign signature field of this PDF document.
   *
   * @param signatureFieldName name of signature field which will be signed.
   *
   * @return true: success to sign, false: failure to sign
   */
  public boolean sign(String signatureFieldName) {

    return sign(signatureFieldName, "");

  }
  
  /**
   * API implements to sign signature field of this PDF document.
   *
   * @param signatureFieldName name of sinatrue field which will be signed.
   * @param reason intent of signing. It is able to be null for no infomation.
   *
   * @return true: success to sign, false: failure to sign
   */
  public boolean sign(String signatureFieldName, String reason) {

    return sign(signatureFieldName, reason, "");

  }

  /**
   * API implements to sign signature field of this PDF document.
   *
   * @param signatureFieldName name of sinatrue field which will be signed.
   * @param reason intent of signing. It is able to be null for no infomation.
   * @param location location of signing. It is able to be null for no information.
   *
   * @return true: success to sign, false: failure to sign
   */
  public boolean sign(String signatureFieldName, String reason, String location) {

      return sign(signatureFieldName, reason, location, "");

  }
  
  /**
   * API implements to sign signature field of this PDF document.
   *
   * @param signatureFieldName name of sinatrue field which will be signed.
   * @param reason intent of signing. It is able to be null for no infomation.
   * @param location location of signing. It is able to be null for no information.
   * @param canonicalDateTime xsd canonical datetime string, e.g. 2011-09-15T09:00:00+09:00
   *
   * @return true: success to sign, false: failure to sign
   */
  public boolean sign(String signatureFieldName, String reason, String location, String canonicalDateTime) {

    if(reason == null) reason = "";
    if(location == null) location = "";
    if(canonicalDateTime == null) canonicalDateTime = "";

    boolean result = false;

    try {
      FieldsInfo fieldsInfo = mPDFEngine.getFieldsInfo();

      if((signatureFieldName == null) || "".equals(signatureFieldName)) {
        // Get all signature field names.
        Vector sigFieldNames = mPDFEngine.getFieldNames(PDFIncrementalEngine.SIGNATURE_FIELD);
        if(sigFieldNames == null) {
          Logger.log("There is no signature field to be signed", 5);
          return false;
        } else {
          int size = sigFieldNames.size();
          for(int i=0;i<size;i++) {
            String sigFieldName = (String)sigFieldNames.elementAt(i);
            FieldInfo fieldInfo = fieldsInfo.getFieldInfo(sigFieldName);
            String vValue = fieldInfo.getV();
            if(vValue == null) {
              signatureFieldName = sigFieldName;
              break;
            }
          }
        }
      }
      FieldInfo signatureFieldInfo = fieldsInfo.getFieldInfo(signatureFieldName);
      if(signatureFieldInfo == null) {
        Logger.log(signatureFieldName + " signature field can't be found", 5);
        return false;
      }

      int signatureFieldObjectNumber =
        Integer.parseInt(signatureFieldInfo.getObjectNumber());


      // Dummy signature value, used to learn the signature length
      byte[] dummySignatureValue = sign(new byte[0]);
      mSignatureLength = dummySignatureValue.length;
      String lenStr = Integer.toHexString(dummySignatureValue.length);
      lenStr = (lenStr.length() % 2 != 0) ? "0" + lenStr : lenStr;
      mTL = "04" + Integer.toHexString(0x80 + (lenStr.length() / 2)) + lenStr;

      int signatureObjectNumber = mPDFEngine.createNewObject();
      Calendar signingDate = null;

      if (canonicalDateTime.length() > 0) {
    	  signingDate = FormatUtil.xsdStringToCalendar(canonicalDateTime);
      } else {
    	  signingDate = Calendar.getInstance(new Locale(mLocale));
      }

      String signatureObject
        = createSignatureObject(
            signatureObjectNumber,
            FPUtil.toPDFDate(signingDate),
            reason, location
          );

      mPDFEngine.addNewObject(signatureObjectNumber, 0, signatureObject);

      PDFObject signatureFieldPDFObject =
        mPDFEngine.getPDFObject(signatureFieldObjectNumber);
      signatureFieldPDFObject.setAttribute("/V", signatureObjectNumber + " 0 R");

      // displaying signature date in signature stamp.
      String dateTimeFormat = "";
      if (mProperties != null) {
          dateTimeFormat = mProperties.getProperty("pdf-signature-display-datetime-format");
          if (dateTimeFormat == null || dateTimeFormat.length() <= 0) {
              dateTimeFormat = "yyyy.MM.dd HH:mm:ss z";
          }
      }
      SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, new Locale(mLocale));

      String displayTimeZone = "";
      if (mProperties != null) {
          displayTimeZone = mProperties.getProperty("pdf-signature-display-timezone");
          if (displayTimeZone != null && displayTimeZone.length() > 0) {
              sdf.setTimeZone(TimeZone.getTimeZone(displayTimeZone));
          }
      }

      // create and add APObject

      PDFObject apPDFObject =
          createAPObject(
              signatureFieldInfo,
              sdf.format(signingDate.getTime()), reason, location);

      if(apPDFObject != null) {
        StringBuffer apRefBuffer = new StringBuffer();
        apRefBuffer.append("<< /N ").append(apPDFObject.getObjectNumber()).append(" 0 R >>");
        signatureFieldPDFObject.setAttribute("/AP", apRefBuffer.toString());
        apRefBuffer = null;
      }

      mPDFEngine.addNewObject(
          signatureFieldPDFObject.getObjectNumber(),
          signatureFieldPDFObject.getRevisionNumber(),
          signatureFieldPDFObject
        );

      PDFObject catalogPDFObject = mPDFEngine.getCatalog();
      String acroFormValue = (String)catalogPDFObject.getAttributeValue("/AcroForm");
      if(acroFormValue != null) {
        String objectNumber = PDFObjectUtil.getObjectNumber(acroFormValue);
        PDFObject acroFormPDFObject =
          mPDFEngine.getPDFObject(objectNumber);
          if (acroFormPDFObject != null) {
            acroFormPDFObject.setAttribute("/SigFlags", "3");
            mPDFEngine.addNewObject(
              acroFormPDFObject.getObjectNumber(),
              acroFormPDFObject.getRevisionNumber(),
              acroFormPDFObject
            );
          }
      }

      RandomAccessFile raf = mPDFEngine.getRandomAccessFile();
      long pdfSizeBeforeSigning = raf.length();

      // Before
      //   {object} {objectNumber} obj
      //   ......
      //   {object} {objectNumber} obj
      //   ......
      //   xref
      //   trailer
      //   startxref
      //   %%EOF
      //
      // After
      //   xref
      //   trailer
      //   startxref
      //   %%EOF
      //   {signature object} {signatureObjectNumber} obj
      //   xref
      //   trailer
      //   startxref
      //   %%EOF

      mPDFEngine.embedSubsetTTF();
      // Write the new objects, which are added by addNewObject method
      mPDFEngine.writeNewObjects();
      // Generate xref sections
      mPDFEngine.generateXREF();

      // Add security object at the end of PDF document
      mPDFEngine.addSecurityObject();
      mPDFEngine.writeNewObjects();
      mPDFEngine.generateXREF(true);

      long contentsOffset = mPDFEngine.indexOfRAF("/Contents <", pdfSizeBeforeSigning);
      // offset of '<'
      long contentsValueOffset = contentsOffset + 10;
      long contentsValueEndOffset = (contentsValueOffset
                                   + (mSignatureLength * 2)
                                   + mTL.length()
                                   + 4); // '<', two padding zeros and '>'
      long byteRangeOffset = mPDFEngine.indexOfRAF("/ByteRange", contentsOffset);
      long byteRangeValueOffset = byteRangeOffset + 11;

      // Update size according to position of SecurityObject
      long newFileSize = raf.length();

      long[] byteRangeOffsets = new long[4];

      byteRangeOffsets[0] = 0;
      byteRangeOffsets[1] = contentsValueOffset;
      byteRangeOffsets[2] = contentsValueEndOffset;
      byteRangeOffsets[3] = (newFileSize - contentsValueEndOffset);

      updateByteRange(byteRangeValueOffset, byteRangeOffsets, raf);

      byte[] signatureValue = sign(byteRangeOffsets, raf);

      // Convert binary to string
      String signatureValueStr = PDFString.dump(signatureValue);
      StringBuffer signatureValueBuffer = new StringBuffer();
      signatureValueBuffer.append(mTL);
      signatureValueBuffer.append(signatureValueStr);
      signatureValueBuffer.append("00"); // To support PKCS#7 detached form.

      raf.seek(contentsValueOffset + 1); // only after '<'
      raf.write(signatureValueBuffer.toString().getBytes("iso-8859-1"));

      result = true;
      if(Logger.isEnabled(1)) {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Signature field [").append(signatureFieldName).append("] is signed properly.").toString();
        Logger.log(logBuffer.toString(), 1);
      }
    } catch(Throwable t) {
      Logger.log(t);

      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("Signature field [").append(signatureFieldName).append("] is not signed properly.").toString();
      Logger.log(logBuffer.toString(), 5);
    }

    return result;
  }

  /**
   * API implements to clean up mPDFEngine.
   */
  public void cleanup() {
    mPDFEngine.cleanup();

    // A document given as a stream is signed in a temp file, handed on here before it is deleted.
    if(mArgumentStorage.outStream != null) {
      try {
        Files.copy(new File(mArgumentStorage.outPDF).toPath(), mArgumentStorage.outStream);
      } catch(IOException ioe) {
        Logger.log(ioe);
      }
    }

    String tempFileName = null;
    for(int i=0,size=mGarbageList.size();i<size;i++) {
      tempFileName = (String)mGarbageList.elementAt(i);
      try {
	boolean isDeleted = new File(tempFileName).delete();
	if(!isDeleted) {
          throw new FileNotFoundException();    
	}
      } catch(Throwable t) {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append(tempFileName).append(" is not deleted properly. Please delete it manually");
        Logger.log(logBuffer.toString(), 5);
        Logger.log(t, 1);
      }
    }
  }

  /*
   * Create the appearance object showing the signer name and, in detailed style, date, reason and location.
   */
  private PDFObject createAPObject(FieldInfo signatureFieldInfo,
                                   String dateString,
                                   String reason,
                                   String location) {
    PDFObject newAPPDFObject = null;
    try {
      Vector widgets = signatureFieldInfo.getWidgets();
      WidgetInfo widgetInfo = (WidgetInfo)widgets.elementAt(0);

      float [] rectInfo = widgetInfo.getRectCoords();
      if (rectInfo[2] - rectInfo[0] < 2) {
    	  // field too narrow to display anything
    	  return null;
      }

      String signerName = getSignerName();

      // create template AP objects such as N, R, D
      String newAPObjectNumber = mPDFEngine.createTemplateAPObject(widgetInfo);

      newAPPDFObject = mPDFEngine.getPDFObject(newAPObjectNumber);

      String displayStyle = STYLE_SIMPLE;
      if (mProperties != null) {
    	  displayStyle = mProperties.getProperty("pdf-signature-display-style");
      }

      if (displayStyle != null && displayStyle.equals(STYLE_DETAILED)) {
          widgetInfo.setMultiLine(true);
          widgetInfo.getFontInfo().setFontSize(6.216f);
          StringBuffer buf = new StringBuffer();
          buf.append("Digitally signed by " + signerName + CRLF);
          buf.append("Date : " + dateString + CRLF);
          buf.append("Reason : " + reason + CRLF);
          buf.append("Location : " + location);
          mPDFEngine.writeDataToAPPDFObject(buf.toString(), widgetInfo, newAPPDFObject);
      } else {
          mPDFEngine.writeDataToAPPDFObject(signerName, widgetInfo, newAPPDFObject);
      }

      mPDFEngine.addNewObject(newAPPDFObject.getObjectNumber(), 0, newAPPDFObject, true);

    } catch(Throwable t) {
      Logger.log(t);
    }

    return newAPPDFObject;
  }

  /*
   * Update byte range with the actual value after its file offset is determined.
   */
  private void updateByteRange(long byteRangeValueOffset, long[] byteRangeOffsets, RandomAccessFile raf) {

      try {
        StringBuffer byteRangeValueBuffer = new StringBuffer();
        byteRangeValueBuffer.append("[ 0 ").append(byteRangeOffsets[1]).append(' ');
        byteRangeValueBuffer.append(byteRangeOffsets[2]).append(' ');
        byteRangeValueBuffer.append(byteRangeOffsets[3]);

        raf.seek(byteRangeValueOffset);
        raf.write(byteRangeValueBuffer.toString().getBytes("iso-8859-1"));
      } catch(Throwable t) {
        t.printStackTrace();
      }
  }

  /*
   * Create Signature Object with Signer Name supplied.
   * There is is no widget information. Actually widget information is for APObject,
   * which is not Signature Object but Signature Field Object.
   */
  private String createSignatureObject(int signatureObjectNumber, String dateString,
                                       String reason, String location) {

    try {
      String signerName = getSignerName();

      StringBuffer signatureObjectBuffer = new StringBuffer();

      signatureObjectBuffer.append(signatureObjectNumber).append(" 0 obj").append(CRLF);
      signatureObjectBuffer.append("<<").append(CRLF);
      signatureObjectBuffer.append("/Type /Sig").append(CRLF);
      signatureObjectBuffer.append("/M (").append(dateString).append(')').append(CRLF);
      signatureObjectBuffer.append("/Filter /Adobe.PPKMS").append(CRLF);
      signatureObjectBuffer.append("/SubFilter /adbe.x509.rsa_sha1").append(CRLF);
      signatureObjectBuffer.append("/Name ");
      addStringValueToDictionary(signatureObjectBuffer, signerName);
      signatureObjectBuffer.append(CRLF);
      signatureObjectBuffer.append("/Reason ");
      addStringValueToDictionary(signatureObjectBuffer, reason);
      signatureObjectBuffer.append(CRLF);
      if (!location.equals("")) {
          signatureObjectBuffer.append("/Location ");
          addStringValueToDictionary(signatureObjectBuffer, location);
          signatureObjectBuffer.append(CRLF);
      }
      signatureObjectBuffer.append("/Cert ");
      signatureObjectBuffer.append(getCertValue()).append(CRLF);
      signatureObjectBuffer.append("/Contents <");
      for (int i = 0; i < ((mSignatureLength * 2) + mTL.length() + 2); i++) {
        signatureObjectBuffer.append('0');
      }
      signatureObjectBuffer.append('>').append(CRLF);

      signatureObjectBuffer.append("/ByteRange [");
      for(int i=0;i<38;i++) {
        signatureObjectBuffer.append(' ');
      }
      signatureObjectBuffer.append(']').append(CRLF);
      signatureObjectBuffer.append(">>").append(CRLF);
      signatureObjectBuffer.append("endobj");

      return signatureObjectBuffer.toString();
    } catch(Throwable t) {
      Logger.log(t);
    }

    return null;
  }

  /*
   * Append string value to buffer with ( ) or < > for UNICODE.
   */
  private void addStringValueToDictionary(StringBuffer strBuffer, String text) {
    strBuffer.append(PDFString.toTextString(text));
  }

  /*
   * Get the certificate chain which used to sign
   */
  private String getCertValue() {
    try {
      ByteArrayOutputStream x509OutStream = null;
      byte[] escapedCertificate = null;

      StringBuffer certValueBuffer = new StringBuffer();

      int numberOfCerts = mCertificateChain.length;

      if(numberOfCerts > 1) {
        certValueBuffer.append('[');
      }

      for(int i = 0; i < numberOfCerts; i++) {
        certValueBuffer.append('(');
        x509OutStream = new ByteArrayOutputStream();
        escapedCertificate = PDFString.escape(mCertificateChain[i].getEncoded());
        certValueBuffer.append(new String(escapedCertificate, "iso-8859-1"));
        certValueBuffer.append(')');
      }

      if(numberOfCerts > 1) {
        certValueBuffer.append(']');
      }

      return certValueBuffer.toString();

    } catch(Throwable t) {
      Logger.log(t);
    }
    return null;
  }

  /*
   * Sign the file by cutting the signature value
   */
  private byte[] sign(long[] byteRangeOffsets, RandomAccessFile raf) {
    byte[] signatureValue = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      raf.seek(byteRangeOffsets[0]);
      byte[] buffer = new byte[(int)byteRangeOffsets[1]];
      raf.read(buffer);
      baos.write(buffer);

      raf.seek(byteRangeOffsets[2]);
      buffer = new byte[(int)byteRangeOffsets[3]];
      raf.read(buffer);
      baos.write(buffer);

      signatureValue = sign(baos.toByteArray());
    } catch(Throwable t) {
      Logger.log(t);
    }

    return signatureValue;
  }

  /*
   * Sign the input byte array with SHA512, SHA256 or SHA1 with RSA, depending on the PDF version
   */
  private byte[] sign(byte[] src) {
    byte[] signatureValue = null;
    try {
    	float pdfVersion = Float.parseFloat(mPDFEngine.getPDFVersion());

    	Signature signature = null;
    	if(pdfVersion >= 1.7)
    		signature = getSignatureInstance("SHA512withRSA");
    	if((signature == null) && pdfVersion >= 1.6)
    		signature = getSignatureInstance("SHA256withRSA");
    	if(signature == null) 
    		signature = getSignatureInstance("SHA1withRSA");

      if (signature == null) {
    	  Logger.log("Signature instance cannot be created.", 5);
    	  return null;
      }

      signature.initSign(mRSAPrivateKey);
      signature.update(src);
      signatureValue = signature.sign(); // May takes time.
    } catch(Throwable t) {
      Logger.log(t);
    }

    return signatureValue;
  }

  private static Signature getSignatureInstance(String algorithm) {
    Signature signature = null;
    try {
      signature = Signature.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      Logger.log(e);
    }
    return signature;
  }

  /**
   * Get Signer's name from certificate.
   */
  private String getSignerName() throws InvalidNameException {
    X500Principal x500Name = mCertificate.getSubjectX500Principal();
    String dn = x500Name.getName();
    LdapName ldapDN = new LdapName(dn);
    for (Rdn rdn : ldapDN.getRdns()) {
      if("CN".equals(rdn.getType())) {
        return rdn.getValue().toString();
      }
    }
    // It may not happen because X500 certificate should have CommonName(CN)
    return "";
  }

  /*
   * This is the last method to call.
   */
  @Override
  protected void finalize() throws Throwable {
    if(mPDFEngine != null) {
      mPDFEngine.cleanup();
    }
  }

  /*
   * Keep the information of path, input stream, output stream
   */
  class ArgumentStorage {
    public String inPDF = null;
    public String outPDF = null;
    public InputStream inStream = null;
    public OutputStream outStream = null;
  }
  
  /**
   * Parse a PKCS12 file.
   * 
   * @param password a password for PKCS12. Some kinds of PKCS12 file may not need password.
   * @param pkcs12File file path of PKCS12. Public Key Cryptography Standards #12. such as *.p12 or *.pfx.
   * @return true if succeeded to parse the PKCS12 file, otherwise return false. 
   */
  public static boolean parsePKCS12(String password, String pkcs12File) {
    boolean isParsed = false;
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(pkcs12File);
      KeyStore keystore = KeyStore.getInstance("PKCS12");
      keystore.load(inputStream, password.toCharArray());
      Enumeration<String> aliases = keystore.aliases();
      String alias = aliases.nextElement();
      PrivateKey privateKey = (PrivateKey)keystore.getKey(alias, password.toCharArray());
      keystore.getCertificateChain(alias);
      X509Certificate certificate = (X509Certificate)keystore.getCertificate(alias);
      if(Logger.isEnabled(1)){
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("---------------- Certificate ----------------").append('\n');
        logBuffer.append(certificate.toString()).toString();
        Logger.log(logBuffer.toString(), 1);
      }
      isParsed = true;
    } catch(Throwable t) {
      Logger.log(t);
    } finally {
      if(inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          Logger.log(e);
        }
      }
    }

    return isParsed;
  }
}
