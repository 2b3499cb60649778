/*
 * Changes a parsed PDF held in a PDFParser's object storage. It stamps page numbers and page
 * totals, adds text or image watermarks, encrypts the document with the standard security handler,
 * and decrypts it again. Each operation reads object text or bytes from the parser's shared
 * storage, keyed by object number, and writes them back. New objects are added through
 * FormUtil.addNewObject with the PDFObjectDictionary made in the constructor. The constructor
 * registers two one-operator streams whose references addPageNumbers passes to each page, and it
 * counts them so decryptPDF can leave them alone. setFontController, when used, should run before
 * setWaterMark, which resolves its fonts through getFontTable.
 */
package oracle.xdo.template.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.util.Type1FontDef;
import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontAlias;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.scalable.PDFStream;

/**
 * ContentsUtil collects some widely used methods to manipulate PDF contents streams.
 *
 */
public class ContentsUtil
{
    public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/util/ContentsUtil.java /st_bipublisher_dv71/1 2022/12/19 16:05:44 devuser Exp $";

    /**
     * Supplies the Type 1 encoding and font dictionary text that getFontTable adds when a standard
     * Type 1 font is requested.
     */
    private Type1FontDef mType1FontDef = null;
    /**
     * Indirect reference text of the form "N 0 R" to the stream holding only the q (save graphics
     * state) operator; it stays null if the constructor failed.
     */
    private String ref_q = null;
    /**
     * Indirect reference to the matching stream holding only the Q (restore graphics state)
     * operator; it is also null after a failed constructor.
     */
    private String ref_Q = null;
    /**
     * Registry through which every object created in this class is added to the parser.
     */
    private PDFObjectDictionary objectDictionary = null;
    private PDFParser pdfParser = null;
    /**
     * Running page number. addPageNumbers resets it to 0, sets it to the first value drawn and
     * leaves it one past the last number drawn; getNextPageNumber reports it.
     */
    private int pageNumber = 0;
    /**
     * Watermark settings kept in a field across setWaterMark calls, so a page index or position
     * left by one call can carry into the next one unless it is overwritten.
     */
    private WatermarkArguments mBGArgs = null;
    /**
     * Font metrics and font lookup; it starts as a fresh FontController and is replaced by
     * setFontController.
     */
    private FontController fontFactory = null;
    private Vector mPageKeys = null;
    /**
     * Number of objects the constructor added: two when both streams were registered.
     * decryptAllPDFObjects leaves that many entries at the end of the object-number list
     * untouched.
     */
    private int mAddedObjectCount = 0;

    /**
     * Constructs ContentsUtil object.
     * @param pdfParser PDF parser for the contents which will be manipulated by
     * this object.
     */
    public ContentsUtil(PDFParser pdfParser) {
        // The helpers are created before the try block, so they exist even when registering the
        // two streams fails.
        mBGArgs = new WatermarkArguments();
        fontFactory = new FontController();
        this.pdfParser = pdfParser;
        StringBuffer init_q_Buffer = new StringBuffer();
        StringBuffer init_Q_Buffer = new StringBuffer();
        Integer qKey, QKey;

        try {
            mType1FontDef = new Type1FontDef();
            objectDictionary = new PDFObjectDictionary(pdfParser);
            // The new object numbers are derived from the last entry of this list. An empty list
            // makes elementAt(-1) throw; the exception is logged and both references stay null.
            Vector objectNumbers = pdfParser.getObjectNumbers();

            // adding the graphics control code "q"
            ///////////////////////////////////////
            qKey = new Integer((((Integer)objectNumbers.
                elementAt(objectNumbers.size() - 1)).intValue() + 1));

            // The object is written as complete text with its own number, a /Length of 3 that
            // matches the three characters " q ", and carriage-return line ends.
            init_q_Buffer.append(qKey.toString());
            init_q_Buffer.append(" 0 obj");
            init_q_Buffer.append("\r");
            init_q_Buffer.append ("<< /Length 3 >>");
            init_q_Buffer.append("\r");
            init_q_Buffer.append("stream");
            init_q_Buffer.append("\r");
            init_q_Buffer.append(" q ");
            init_q_Buffer.append("\r");
            init_q_Buffer.append("endstream");
            init_q_Buffer.append("\r");
            init_q_Buffer.append("endobj");
            init_q_Buffer.append("\r");
            // ref_q is set only after the text is built, and the object is registered on the next
            // line; other code reads it through getRef_q.
            ref_q = qKey.toString() + " 0 R";


            FormUtil.addNewObject(init_q_Buffer.toString(), objectDictionary);
            mAddedObjectCount++;

            // adding the graphics control code "Q"
            ///////////////////////////////////////
            QKey = new Integer((((Integer)objectNumbers.
                elementAt(objectNumbers.size() - 1)).intValue() + 1));

            // QKey is computed the same way as qKey, from the last object number at this moment,
            // so its value depends on what the previous addNewObject did to the shared number
            // list.
            init_Q_Buffer.append(QKey.toString());
            init_Q_Buffer.append(" 0 obj");
            init_Q_Buffer.append("\r");
            init_Q_Buffer.append ("<< /Length 3 >>");
            init_Q_Buffer.append("\r");
            init_Q_Buffer.append("stream");
            init_Q_Buffer.append("\r");
            init_Q_Buffer.append(" Q ");
            init_Q_Buffer.append("\r");
            init_Q_Buffer.append("endstream");
            init_Q_Buffer.append("\r");
            init_Q_Buffer.append("endobj");
            init_Q_Buffer.append("\r");
            ref_Q = QKey.toString() + " 0 R";
            FormUtil.addNewObject(init_Q_Buffer.toString(), objectDictionary);
            mAddedObjectCount++;
        } catch (Exception exc) {
            // Failures are only logged. The constructor always completes, and later methods then
            // work with null references.
            Logger.log(exc);
        }

        init_q_Buffer = null;
        init_Q_Buffer = null;
    }

    /**
     * Both getters return null when the constructor could not register the streams.
     */
    public String getRef_q() { return ref_q; }
    public String getRef_Q() { return ref_Q; }

    /**
     * Adds the page numbers to the PDF specified before using this class.
     *
     * @param pageNumberTable Table includes all necessary information to create "page number + total pages" string.
     * The corresponding add method creates first page and the rest of the pages simultaniously.
     * The page numbers start from the specified value in the table.
     * @return returns the actual number of pages numbered
     */
    public int addPageNumbers(Hashtable pageNumberTable) {
        // Passing null for the total table draws only the page numbers.
        return addPageNumbers(pageNumberTable, null);
    }

    /**
     * Adds the page numbers to the PDF specified before using this class.
     * @param pageNumberTable Table includes all necessary information to create "page number + total pages" string.
     * @param pageTotalTable Table includes all necessary information to create "page number of total pages" string.
     * The corresponding add method creates first page and the rest of the pages simultaniously.
     * The page numbers start from the specified value in the table. If pageTotalTable is null,
     * it only adds the page number to the pages.
     * @return returns the actual number of pages numbered
     */
    public int addPageNumbers(Hashtable pageNumberTable,
                              Hashtable pageTotalTable) {
        // The reset comes first, so the early returns below and any exception thrown before the
        // FieldValue parse report 0.
        pageNumber = 0;
        PageTotalArguments pageTotalArg = null;
        try {
            Hashtable objectStorage = pdfParser.getObjectStorage();
            Vector objectNumbers = pdfParser.getObjectNumbers();
            Vector reuseNumbers = pdfParser.getReuseNumbers();
            // Page object keys in document order, found from the catalog root.
            Vector pageKeys = FormUtil.getPageKeys(pdfParser.getRootKey(), objectStorage);
            if (pageKeys == null || pageKeys.size() == 0) {
            return pageNumber;
        }
        // pageTotal is the page count of the whole document, not the count from the start page. A
        // run that starts on page 3 of 10 still prints 10 as the total.
        int pageTotal = pageKeys.size();
            float[] pageTotalTM = null;

            if (pageTotalTable != null) {
                // The total's font and position are resolved once here, because they do not change
                // from page to page.
                pageTotalArg = new PageTotalArguments(pageTotalTable, pageTotal, fontFactory,objectStorage);
                pageTotalTM = (float[])pageTotalTable.get("pageNumberMatrix");
            }

            // The first page to number comes from an explicit page key. Failing that it comes from
            // pageNumberStartIdx as a zero-based index string (for example "2" means the third
            // page), and otherwise it is the first page.
            Integer initPageKey = (Integer)pageNumberTable.get("PageKey");
            if (initPageKey == null) {
                String startPageIdx = (String)pageNumberTable.get("pageNumberStartIdx");
                if (startPageIdx != null) {
                    initPageKey = (Integer)pageKeys.elementAt(Integer.parseInt(startPageIdx));
                }
                else {
                    initPageKey = (Integer)pageKeys.elementAt(0);
                }
            }

            String[] startPos = (String[])pageNumberTable.get("pageNumberStartPos");
            String baseFontName = (String)pageNumberTable.get("BaseFontName");
            float[] pageNumberTM = (float[])pageNumberTable.get("pageNumberMatrix");
                // If pageNumberMatrix exists, pageNumberTM supersedes FieldCoordinate, pageNumberStartPos , and rotation state

            // get fontSize
            float fontSize = 0F;
            // FontSize may be a Float or an Integer. A missing entry or any other type fails the
            // cast or unboxing, and the outer catch then ends the whole call.
            Object fontSizeV = pageNumberTable.get("FontSize");
            if(fontSizeV instanceof Float) {
                fontSize = ((Float)fontSizeV).floatValue();
            }
            else {
                fontSize = ((Integer)fontSizeV).intValue();
            }

            // alignment for text
            String[] coord = (String[])pageNumberTable.get("FieldCoordinate");
            int alignment = 0;
            float fieldLength = 0F;
            float startY = 0F;
            // With a field rectangle, the text is placed inside the field. fieldLength is the
            // third coordinate minus the first, so 100 and 250 give a field 150 wide. startY is
            // the fourth coordinate less the font's ascent and descent.
            if (coord != null) {
                Integer fieldKey = (Integer)pageNumberTable.get("FieldKey");
                alignment = FormUtil.getAlignment(fieldKey, objectStorage);
                fieldLength = VersionUtil.parseFloat(coord[2]) - VersionUtil.parseFloat(coord[0]);
                startY = VersionUtil.parseFloat(coord[3]) - fontFactory.getAscent(baseFontName, fontSize) - fontFactory.getDescent(baseFontName, fontSize);
            }

            // Page size and rotation are used only together: the rotated branch runs only when all
            // three are present.
            Float pageWidth = (Float)pageNumberTable.get("FieldPageWidth");
            Float pageHeight = (Float)pageNumberTable.get("FieldPageHeight");
            Integer rotate = (Integer)pageNumberTable.get("FieldPageRotate");

            // get page number field
            try {
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                // value, so numbering then starts at 1.
                pageNumber = Integer.parseInt((String)pageNumberTable.get("FieldValue"));
            }
            catch (NumberFormatException nfe) {
                pageNumber = 1;
            }

            // Position of the first page in the page list; the loop walks from here to the last
            // page.
            int startIdx = pageKeys.indexOf(initPageKey);
            String fontName = (String)pageNumberTable.get("FontName");
            Integer fontKey = (Integer)pageNumberTable.get("FontKey");
                String fontCmd = FormUtil.getFontRef(pageNumberTable);
            // The reuse (generation) number sits at the same index in its list as the font's
            // object number in the object-number list, which is how the "key gen R" reference is
            // formed.
            Integer reuseNumber = (Integer)reuseNumbers.elementAt(objectNumbers.indexOf(fontKey));

            // Maps each font resource name to its indirect reference; addFontInfoToResources
            // writes these into the resources of every numbered page.
            Hashtable usedFontStorage = new Hashtable(1);
            usedFontStorage.put(fontName, fontKey.toString() + " " + reuseNumber.toString() + " R");

            if (pageTotalArg != null) {
                Integer pageTotalReuseNumber = (Integer)reuseNumbers.elementAt(objectNumbers.indexOf(pageTotalArg.fontKey));
                usedFontStorage.put(pageTotalArg.fontName, pageTotalArg.fontKey.toString() + " " + pageTotalReuseNumber.toString() + " R");
            }

            // pageNumber rises with each page. Starting at 5 on the second of four pages draws 5,
            // 6 and 7 and leaves pageNumber at 8 for the return.
            for (int i = startIdx; i < pageTotal; i++, pageNumber++) {
                Integer pageKey = (Integer)pageKeys.elementAt(i);
                FormUtil.addFontInfoToResources(usedFontStorage, pageKey, objectDictionary);

                //** create Contents
                Contents newContents = new Contents("0 0 obj");
                // With a supplied matrix, the text is bracketed by q and Q, so any graphics state
                // set for it is restored afterwards.
                if (pageNumberTM != null) newContents.addContent("q");
                newContents.beginText();
                newContents.addContent(fontCmd);// start of font information

                // Add page Number
                if (coord != null)  { // if page number field exists
                    if (pageNumberTM != null) { // if new method
                        newContents.drawTransformedText(pageNumberTM, "(" + Integer.toString(pageNumber) + ")");
                    } else { // if legacy method
                        if (rotate != null && pageWidth != null && pageHeight != null) { //if page rotation
                            StringBuffer buf = new StringBuffer();
                            float tm[] = new float[6];

                            // Adding 360 before taking the remainder turns negative rotations into
                            // their positive equivalents, e.g. -90 becomes 270. Values that are
                            // not a multiple of 90 fall through to the unrotated matrix.
                            int ir = (360 + rotate.intValue())%360 ;
                            float pw=0F, ph=0F;
                            // For quarter turns the page's width and height trade places, and the
                            // first four Tm values turn the text with the page: 90 gives 0 1 -1 0
                            // and 270 gives 0 -1 1 0.
                            if (ir == 90 || ir == 270) {
                                pw = pageHeight.floatValue();
                                ph = pageWidth.floatValue();
                                if (ir == 90) {
                                    buf.append("0 1 -1 0 ");
                                } else {
                                    buf.append("0 -1 1 0 ");
                                }
                            } else {
                                ph = pageHeight.floatValue();
                                pw = pageWidth.floatValue();
                                if (ir == 180) {
                                    buf.append("-1 0 0 -1 ");
                                } else {
                                    buf.append("1 0 0 1 ");
                                }
                            }

                            // The field rectangle is turned back by the page rotation within the
                            // swapped page size. Its first two values become the text origin, with
                            // the alignment offset added to x.
                            String[] pos = FormUtil.rotateRect(coord,pw,ph,-ir);
                            float startX = FormUtil.getXPosition(Integer.toString(pageNumber),
                                                                     fontSize,
                                                                     baseFontName,
                                                                     fieldLength,
                                                                     alignment,
                                    fontFactory) + VersionUtil.parseFloat(pos[0]);
                            // The Tm operator sets both the rotation and the origin, so this
                            // branch needs no separate drawText call.
                            buf.append(startX + " " + pos[1] + " Tm\r");
                            buf.append("(" + Integer.toString(pageNumber) + ") Tj\r");
                            newContents.addContent(buf.toString());
                        } else { //if non-rotated
                            // Without rotation, x is the field's left edge plus the alignment
                            // offset for the number's width, and y is the startY computed above.
                            float startX = FormUtil.getXPosition(Integer.toString(pageNumber),
                                                                 fontSize,
                                                                 baseFontName,
                                                                 fieldLength,
                                                                 alignment,
                                                                 fontFactory) + VersionUtil.parseFloat(coord[0]);
                            newContents.drawText(Float.toString(startX),
                                                 Float.toString(startY),
                                                 "(" + Integer.toString(pageNumber) + ")");
                        }
                    }
                }
                else { // legacy
                    // Without a field or a start position there is nowhere to draw, so the method
                    // returns 0. This check runs on the first page, after the fonts were already
                    // added to that page's resources.
                    if (startPos == null) return 0;
                    if (pageNumberTM != null) {
                        newContents.drawTransformedText(pageNumberTM, "(" + Integer.toString(pageNumber) + ")");
                    } else {
                        newContents.drawText(startPos[0],
                                             startPos[1],
                                             "(" + Integer.toString(pageNumber) + ")");
                    }
                }
                newContents.endText();
                if (pageNumberTM != null) newContents.addContent("Q");

                // The total is a separate text object with its own font and is drawn on every
                // numbered page.
                if (pageTotalArg != null) {
                    if (pageTotalTM != null) newContents.addContent("q");
                    newContents.beginText();
                    newContents.addContent(pageTotalArg.fontCmd);// start of font information

                    if (pageTotalTM != null)  {
                        newContents.drawTransformedText(pageTotalTM, "(" + Integer.toString(pageTotal) + ")");
                    } else {
                        newContents.drawText(pageTotalArg.startPos[0],
                                             pageTotalArg.startPos[1],
                                             "(" + Integer.toString(pageTotal) + ")");
                    }
                    newContents.endText();
                    if (pageTotalTM != null) newContents.addContent("Q");
                }

                // The page dictionary is reparsed from storage on each pass, so the update builds
                // on any earlier change to that page.
                String pageString = (String)objectStorage.get(pageKey);
                Page page = (Page)Page.createInstance(
                    pageString, objectStorage);
                FormUtil.reInitPageContents(page, objectStorage);
                // Hands the page the references of the constructor's q-only and Q-only streams.
                FormUtil.reInitToPage(page, getRef_q(), getRef_Q());


                // newKey is taken before addNewObject, so it names one past the current last
                // object number; the page then references that number.
                Integer newKey = new Integer((((Integer)objectNumbers.
                    elementAt(objectNumbers.size() - 1)).intValue() + 1));

                FormUtil.addNewObject(newContents.toString(), objectDictionary);
                page.addContent(newKey.toString() + " 0 R");

                // Writing the page text back into storage is what makes the change visible to the
                // rest of the program; the parsed Page object is then discarded.
                objectStorage.put(pageKey, page.toString());
                page = null;
                newContents = null;
            }
        } catch (Exception exc) {
            Logger.log(exc);
        }
        // Returns one past the last number drawn, e.g. 4 after numbering three pages from 1.
        return pageNumber;
    }

    /**
     * Sets the encryption property to the input PDF specified before using this class.
     *
     * @param securityTable Table includes all necessary information to encrypt input PDF.
     */
    public boolean setSecurity(Hashtable securityTable) {
        // Builds standard-security settings from the table and encrypts every in-use object by
        // editing its text. On success it adds the encryption dictionary and records its number on
        // the parser. If the encryption pass fails, the object storage is restored from a copy.
        int pdfPermissions = 0;

        if (securityTable == null) {
            Logger.log(this, "No security Property is specified.", 1);
            return false;
        }

        String pdfSecurity =  (String)securityTable.get("pdf-security");
        // Any value other than null, empty or "false" enables security, so "no" or "0" still turns
        // it on.
        if (pdfSecurity == null || "".equals(pdfSecurity) || "false".equals(pdfSecurity)) {
            Logger.log(this, "PDF security is disabled.", 1);
            return false;
        }

        // Levels map as follows: "0" to RC4 40-bit revision 2, "1" to RC4 128-bit revision 3, "3"
        // to AES 256-bit revision 6, and anything else, including a missing or unknown value, to
        // AES 128-bit revision 4.
        String pdfEncLevelString =  (String)securityTable.get("pdf-encryption-level");
        int  pdfEncryptionLevel = 2; // default is ENCRYPTION_AESV2;
        int revision = 4; // default revision
        int keyLength = 128; // default keyLength
        int algorithm = PDFStandardSecurity.ALGORITHM_AES; // default algorithm
        if (pdfEncLevelString != null && pdfEncLevelString.equals("1")) { // RC4 128 bits
            pdfEncryptionLevel = 1;
            revision = 3; // revision 3
            keyLength = 128; // keyLength
            algorithm = PDFStandardSecurity.ALGORITHM_RC4;

        } else {

            String pdfVersion = pdfParser.getPDFVersion();

            if (pdfEncLevelString != null && pdfEncLevelString.equals("3")) { // 256 bits
                pdfEncryptionLevel = 3;
                revision = 6; // revision 6
                keyLength = 256; // keyLength

                // if pdf 1-0/1-1/1-2/1-3/1-4/1-5 it is forced to pdf 1-7 for encryption level 3 (AES 256)
                if (Float.parseFloat(pdfVersion) < 1.7) {
                  // Example: a 1.4 file encrypted at level 3 is relabelled 1.7, while a 1.7 file
                  // is left as it is. The version string must parse as a number, since nothing
                  // here catches a parse error.
                  pdfParser.setPDFVersion("1.7");
                }

            } else if (pdfEncLevelString != null && pdfEncLevelString.equals("0")) { // 40 bits
                pdfEncryptionLevel = 0;
                revision = 2; // revision 2
                keyLength = 40; // keyLength
                algorithm = PDFStandardSecurity.ALGORITHM_RC4;
            } else {
                // if pdf 1-0/1-1/1-2/1-3/1-4/1-5 it is forced to pdf 1-6 for encryption level 2 (AES 128)
                if (Float.parseFloat(pdfVersion) < 1.6) {
                  // Example: a 1.3 file at the default level becomes 1.6.
                  pdfParser.setPDFVersion("1.6");
                }

            }
        }
        String pdfOpenPW =  (String)securityTable.get("pdf-open-password");
        if (pdfOpenPW == null) {
            // A missing open password becomes the empty string; the owner password is passed on as
            // found, possibly null.
            pdfOpenPW = new String("");
        }
        String pdfOwnerPW = (String)securityTable.get("pdf-permissions-password");

        // The permission value is built from different keys depending on the level. Levels 1, 2
        // and 3 use the 128-bit form with printing and change levels; level 0 uses four deny
        // flags.
        switch (pdfEncryptionLevel) {
            case 3:
                // Permission
                String pdfPrintingAllowed = (String)securityTable.get("pdf-printing-allowed");
                // A missing or non-numeric printing level stays 0, and the parse error is
                // swallowed; the change level below works the same way.
                int printingAllowed = 0;
                if (pdfPrintingAllowed != null) {
                    try {
                        printingAllowed = Integer.parseInt(pdfPrintingAllowed);
                    }
                    catch (Exception e) {}
                }

                String pdfChangesAllowed = (String)securityTable.get("pdf-changes-allowed");
                int changesAllowed = 0;
                if (pdfChangesAllowed != null) {
                    try {
                        changesAllowed = Integer.parseInt(pdfChangesAllowed);
                    }
                    catch (Exception e) {}
                }

                String pdfEnableCopying = (String)securityTable.get("pdf-enable-copying");
                boolean enableCopying = true;
                // Copying is allowed only when the key is present and not "false"; a missing key
                // denies it.
                if (pdfEnableCopying == null || "false".equals(pdfEnableCopying)) {
                    enableCopying = false;
                }

                String pdfScreenReader = (String)securityTable.get("pdf-enable-accessibility");
                boolean screenReader = true;
                // Accessibility works the other way round: a missing key allows it, and any value
                // other than "true" denies it.
                if (pdfScreenReader != null && !"true".equals(pdfScreenReader)) {
                    screenReader = false;
                }

                pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,
                                                                             changesAllowed,
                                                                             enableCopying,
                                                                             screenReader);
                break;
            // Levels 1 and 2 parse the same keys as level 3 and reuse the variables declared in
            // that case.
            case 1:
            case 2:
                // Permission
                pdfPrintingAllowed = (String)securityTable.get("pdf-printing-allowed");
                printingAllowed = 0;
                if (pdfPrintingAllowed != null) {
                    try {
                        printingAllowed = Integer.parseInt(pdfPrintingAllowed);
                    }
                    catch (Exception e) {}
                }

                pdfChangesAllowed = (String)securityTable.get("pdf-changes-allowed");
                changesAllowed = 0;
                if (pdfChangesAllowed != null) {
                    try {
                        changesAllowed = Integer.parseInt(pdfChangesAllowed);
                    }
                    catch (Exception e) {}
                }

                pdfEnableCopying = (String)securityTable.get("pdf-enable-copying");
                enableCopying = true;
                if (pdfEnableCopying == null || "false".equals(pdfEnableCopying)) {
                    enableCopying = false;
                }

                pdfScreenReader = (String)securityTable.get("pdf-enable-accessibility");
                screenReader = true;
                if (pdfScreenReader != null && !"true".equals(pdfScreenReader)) {
                    screenReader = false;
                }

                pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,
                                                                     changesAllowed,
                                                                     enableCopying,
                                                                     screenReader);
                break;
            case 0:
                boolean noPrinting, noChange, noCCEDA, noACCFF;

                String pdfNoPrinting = (String)securityTable.get("pdf-no-printing");
                // Each deny flag is on when its key is present with any value except "false".
                noPrinting = (pdfNoPrinting != null && !"false".equals(pdfNoPrinting)) ? true : false;

                String pdfNoChange = (String)securityTable.get("pdf-no-changing-the-document");
                noChange = (pdfNoChange != null && !"false".equals(pdfNoChange)) ? true : false;

                String pdfNoCCEDA = (String)securityTable.get("pdf-no-cceda");
                noCCEDA = (pdfNoCCEDA != null && !"false".equals(pdfNoCCEDA)) ? true : false;

                String pdfNoACCFF = (String)securityTable.get("pdf-no-accff");
                noACCFF = (pdfNoACCFF != null && !"false".equals(pdfNoACCFF)) ? true : false;

                pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting,
                                                                            noChange,
                                                                            noCCEDA,
                                                                            noACCFF);
                break;
        }

        // fileID from the input file
        // if the file doesn't have the fileID, then here makes one
        // when the fileID is externally set by admin, use this one
        String[] fileID = pdfParser.getFileID();
        // Without a file ID, one is made from the pdf-fileid entry (which may be absent) and
        // stored on the parser, because its first element is converted to bytes and passed to the
        // security object.
        if (fileID == null) {
            pdfParser.setFileID(FPUtil.createFileID((String)securityTable.get("pdf-fileid")));
            fileID = pdfParser.getFileID();
        }

        PDFStandardSecurity pdfStandardSecurity = null;
        // If the security object cannot be built, no object has been encrypted yet, so returning
        // false leaves the object storage as it was.
        try {
            // create security object
            pdfStandardSecurity = new PDFStandardSecurity(pdfOpenPW,
                                                          pdfOwnerPW,
                                                          FPUtil.convertToByteArrayFromFileID(fileID[0]),
                                                          revision,
                                                          pdfPermissions,
                                                          keyLength,
                                                          true,
                                                          algorithm);
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }

        // set security logic to all PDF objects
        Vector objectNumbers = pdfParser.getObjectNumbers();
        // Hashtable.clone copies the table but not its values. Encryption replaces entries with
        // put, so the copy still holds every original value and can restore them.
        Hashtable objectStorageBackup = (Hashtable)pdfParser.getObjectStorage().clone();

        // setSecurity encrypts the raw object text with encryptAllPDFObjects, while encryptPDF
        // parses each object with PDFObject. Apart from that, the two methods match.
        boolean isEncrypted = encryptAllPDFObjects(pdfStandardSecurity);

        // SecObjectID is null if not applied to any objects.
        if(isEncrypted) {
            objectStorageBackup = null;
            // encryptObjID is read from the number list before the dictionary is added, and that
            // value is what the parser records as the security object's number.
            Integer encryptObjID = null;
            try {
              // add Encryption Dictionary to the output
              encryptObjID = FormUtil.getNextObjectNo(objectNumbers);
              FormUtil.addNewObject(createSecurityObject(pdfStandardSecurity),
                                    pdfParser.getPDFObjectDictionary());
            } catch (Exception exc) {
              Logger.log(exc);
              return false;
            }

            // put the securityObjID to pdfParser
            pdfParser.setSecurityObjectID(encryptObjID);
        } else {
            // revert the changes on objectStorage
            pdfParser.setObjectStorage(objectStorageBackup);
        }

        // False also comes from a missing or disabled table, or a failure to create the security
        // object or add its dictionary.
        return isEncrypted;
    }

    /**
     * Encrypts the input PDF before using this class.
     * @param securityTable Table includes all necessary information to encrypt input PDF.
     * @return True if the process is completed successfully, otherwise false.
     */
    public boolean encryptPDF(Hashtable securityTable) {
        // Storage afterwards holds byte arrays for the objects encrypted here;
        // encryptAllPDFObjects and decryptAllPDFObjects both accept either Strings or bytes.
        int pdfPermissions = 0;

        if (securityTable == null) {
            Logger.log(this, "No security Property is specified.", 1);
            return false;
        }

        String pdfSecurity =  (String)securityTable.get("pdf-security");
        if (pdfSecurity == null || "".equals(pdfSecurity) || "false".equals(pdfSecurity)) {
            Logger.log(this, "PDF security is disabled.", 1);
            return false;
        }

        String pdfEncLevelString =  (String)securityTable.get("pdf-encryption-level");
        int  pdfEncryptionLevel = 2; // default is ENCRYPTION_AESV2;
        int revision = 4; // default revision
        int keyLength = 128; // default keyLength
        int algorithm = PDFStandardSecurity.ALGORITHM_AES; // default algorithm
        if (pdfEncLevelString != null && pdfEncLevelString.equals("1")) { // RC4 128 bits
            pdfEncryptionLevel = 1;
            revision = 3; // revision 3
            keyLength = 128; // keyLength
            algorithm = PDFStandardSecurity.ALGORITHM_RC4;

        } else {

            String pdfVersion = pdfParser.getPDFVersion();

            if (pdfEncLevelString != null && pdfEncLevelString.equals("3")) { // 256 bits
                pdfEncryptionLevel = 3;
                revision = 6; // revision 6
                keyLength = 256; // keyLength

                // if pdf 1-0/1-1/1-2/1-3/1-4/1-5 it is forced to pdf 1-7 for encryption level 3 (AES 256)
                if (Float.parseFloat(pdfVersion) < 1.7) {
                  pdfParser.setPDFVersion("1.7");
                }

            } else if (pdfEncLevelString != null && pdfEncLevelString.equals("0")) { // 40 bits
                pdfEncryptionLevel = 0;
                revision = 2; // revision 2
                keyLength = 40; // keyLength
                algorithm = PDFStandardSecurity.ALGORITHM_RC4;
            } else {
                // if pdf 1-0/1-1/1-2/1-3/1-4/1-5 it is forced to pdf 1-6 for encryption level 2 (AES 128)
                if (Float.parseFloat(pdfVersion) < 1.6) {
                  pdfParser.setPDFVersion("1.6");
                }

            }
        }
        String pdfOpenPW =  (String)securityTable.get("pdf-open-password");
        if (pdfOpenPW == null) {
            pdfOpenPW = new String("");
        }
        String pdfOwnerPW = (String)securityTable.get("pdf-permissions-password");

        switch (pdfEncryptionLevel) {
            case 3:
                // Permission
                String pdfPrintingAllowed = (String)securityTable.get("pdf-printing-allowed");
                int printingAllowed = 0;
                if (pdfPrintingAllowed != null) {
                    try {
                        printingAllowed = Integer.parseInt(pdfPrintingAllowed);
                    }
                    catch (Exception e) {}
                }

                String pdfChangesAllowed = (String)securityTable.get("pdf-changes-allowed");
                int changesAllowed = 0;
                if (pdfChangesAllowed != null) {
                    try {
                        changesAllowed = Integer.parseInt(pdfChangesAllowed);
                    }
                    catch (Exception e) {}
                }

                String pdfEnableCopying = (String)securityTable.get("pdf-enable-copying");
                boolean enableCopying = true;
                if (pdfEnableCopying == null || "false".equals(pdfEnableCopying)) {
                    enableCopying = false;
                }

                String pdfScreenReader = (String)securityTable.get("pdf-enable-accessibility");
                boolean screenReader = true;
                if (pdfScreenReader != null && !"true".equals(pdfScreenReader)) {
                    screenReader = false;
                }

                pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,
                                                                             changesAllowed,
                                                                             enableCopying,
                                                                             screenReader);
                break;
            case 1:
            case 2:
                // Permission
                pdfPrintingAllowed = (String)securityTable.get("pdf-printing-allowed");
                printingAllowed = 0;
                if (pdfPrintingAllowed != null) {
                    try {
                        printingAllowed = Integer.parseInt(pdfPrintingAllowed);
                    }
                    catch (Exception e) {}
                }

                pdfChangesAllowed = (String)securityTable.get("pdf-changes-allowed");
                changesAllowed = 0;
                if (pdfChangesAllowed != null) {
                    try {
                        changesAllowed = Integer.parseInt(pdfChangesAllowed);
                    }
                    catch (Exception e) {}
                }

                pdfEnableCopying = (String)securityTable.get("pdf-enable-copying");
                enableCopying = true;
                if (pdfEnableCopying == null || "false".equals(pdfEnableCopying)) {
                    enableCopying = false;
                }

                pdfScreenReader = (String)securityTable.get("pdf-enable-accessibility");
                screenReader = true;
                if (pdfScreenReader != null && !"true".equals(pdfScreenReader)) {
                    screenReader = false;
                }

                pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,
                                                                             changesAllowed,
                                                                             enableCopying,
                                                                             screenReader);
                break;
            case 0:
                boolean noPrinting, noChange, noCCEDA, noACCFF;

                String pdfNoPrinting = (String)securityTable.get("pdf-no-printing");
                noPrinting = (pdfNoPrinting != null && !"false".equals(pdfNoPrinting)) ? true : false;

                String pdfNoChange = (String)securityTable.get("pdf-no-changing-the-document");
                noChange = (pdfNoChange != null && !"false".equals(pdfNoChange)) ? true : false;

                String pdfNoCCEDA = (String)securityTable.get("pdf-no-cceda");
                noCCEDA = (pdfNoCCEDA != null && !"false".equals(pdfNoCCEDA)) ? true : false;

                String pdfNoACCFF = (String)securityTable.get("pdf-no-accff");
                noACCFF = (pdfNoACCFF != null && !"false".equals(pdfNoACCFF)) ? true : false;

                pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting,
                                                                            noChange,
                                                                            noCCEDA,
                                                                            noACCFF);
                break;
        }

        // fileID from the input file
        // if the file doesn't have the fileID, then here makes one
        // when the fileID is externally set by admin, use this one
        String[] fileID = pdfParser.getFileID();
        if (fileID == null) {
            pdfParser.setFileID(FPUtil.createFileID((String)securityTable.get("pdf-fileid")));
            fileID = pdfParser.getFileID();
        }

        PDFStandardSecurity pdfStandardSecurity = null;
        try {
            // create security object
            pdfStandardSecurity = new PDFStandardSecurity(pdfOpenPW,
                                                          pdfOwnerPW,
                                                          FPUtil.convertToByteArrayFromFileID(fileID[0]),
                                                          revision,
                                                          pdfPermissions,
                                                          keyLength,
                                                          true,
                                                          algorithm);
        } catch (Exception exc) {
            Logger.log(exc);
            return false;
        }

        // set security logic to all PDF objects
        Vector objectNumbers = pdfParser.getObjectNumbers();
        Hashtable objectStorageBackup = (Hashtable)pdfParser.getObjectStorage().clone();

        // This is false only when an exception escaped the pass. Objects that fail to parse are
        // kept as they were, and the pass still counts as successful.
        boolean isEncrypted = applySecureLogicToAllPDFObjects(pdfStandardSecurity);

        // SecObjectID is null if not applied to any objects.
        if(isEncrypted) {
            objectStorageBackup = null;
            Integer encryptObjID = null;
            try {
              // add Encryption Dictionary to the output
              encryptObjID = FormUtil.getNextObjectNo(objectNumbers);
              FormUtil.addNewObject(createSecurityObject(pdfStandardSecurity),
                                    pdfParser.getPDFObjectDictionary());
            } catch (Exception exc) {
              Logger.log(exc);
              return false;
            }

            // put the securityObjID to pdfParser
            pdfParser.setSecurityObjectID(encryptObjID);
        } else {
            // revert the changes on objectStorage
            pdfParser.setObjectStorage(objectStorageBackup);
        }

        return isEncrypted;
    }

    /**
     * Removes the encryption property from the input PDF before using this class.
     *
     * @param userPW password on the open
     * @param ownerPW password on the security
     * @return true if the decryption is successful
     */
    public boolean decryptPDF(String userPW, String ownerPW) {
        // Derives the security handler from the given passwords and decrypts every in-use object.
        // It then empties the encryption dictionary so the output is written without it.
        boolean isDecrypted = false;

        try {
            PDFStandardSecurity pdfSecurity = PDFObjectUtil.getSecurityObject(pdfParser, userPW, ownerPW);
            // A null handler ends the call with false before any object is touched.
            if (pdfSecurity == null) {
                return false;
            }
            // If decryption fails partway, the objects already decrypted stay decrypted and the
            // security object ID is kept.
            if (!decryptAllPDFObjects(pdfSecurity)) {
                return false;
            }

            Integer securityObjectID =  pdfParser.getSecurityObjectID();
            if(securityObjectID != null) {
                //Note its necessary to synchronize here
                synchronized(pdfParser){
                   //Put in an empty string for ID:securityObjectID
                   pdfParser.getObjectStorage().put(securityObjectID, "");
                   // The emptied entry is flagged "f" at the same index as its number, which is
                   // how the loops in this class recognise slots to skip.
                   int index =               pdfParser.getObjectNumbers().indexOf(securityObjectID);
                   //moved to f status
                   pdfParser.getAllocFlags().setElementAt("f",index);
                }
             }
             // must reset to null, otherwise the trailer "encrypt" would be mistakenly added in
             pdfParser.setSecurityObjectID(null);
             // isDecrypted becomes true only after every step above has completed.
             isDecrypted = true;

            } catch (SecurityException se) {
                // A SecurityException is logged only by its message text at level 5, and any other
                // failure is logged in full; both leave the result false.
                Logger.log(se.toString(), 5);
            } catch (Throwable t) {
                Logger.log(t);
            }
            return isDecrypted;
    }

    /**
     * Parses each in-use object from its String or byte form, writes it encrypted into a byte
     * buffer, and stores those bytes under the same number.
     */
    private boolean applySecureLogicToAllPDFObjects(PDFStandardSecurity pdfSecurity) {
        boolean isSuccessful = false;
        try {
            Vector allocFlags = pdfParser.getAllocFlags();
            Vector objectNumbers = pdfParser.getObjectNumbers();
            pdfParser.getReuseNumbers();
            Hashtable objectStorage = pdfParser.getObjectStorage();
            int objectLength = objectNumbers.size();
            String flag;

            for (int i = 0; i < objectLength; ++i){

                flag = (String)allocFlags.elementAt(i);
                // Flags that are null, empty or "f" (in any case) mark free or unused slots and
                // are skipped.
                if (flag == null || "".equals(flag) || "f".equalsIgnoreCase(flag)) {
                    continue;
                }

                /////////////////////////////////////////////////////////////////////////////
                // prepare the PDF objects to be encrypted
                /////////////////////////////////////////////////////////////////////////////
                Integer objectNumber = (Integer)objectNumbers.elementAt(i);
                Object object = objectStorage.get(objectNumber);
                PDFObject pdfObject1 = null;
                try {
                    if(object instanceof String) {
                        // Entries that are neither String nor byte[] leave pdfObject1 null and are
                        // put back unchanged.
                        pdfObject1 = new PDFObject((String)object);
                    } else if(object instanceof byte[]) {
                        //process as a binary
                        pdfObject1 = new PDFObject((byte[])object);
                    }
                } catch(InstantiationException ie) {
                    // A parse failure is logged with the object number, and the object is left as
                    // it was; the loop continues.
                    StringBuffer errorBuffer = new StringBuffer();
                    errorBuffer.append(objectNumber);
                    errorBuffer.append(" caused severe problem. This might cause output PDF corrupted");
                    Logger.log(errorBuffer.toString(), 5);
                    Logger.log(ie, 5);
            }

            if (pdfObject1 != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    pdfObject1.encrypt(pdfSecurity, baos);
                    // The encrypted object replaces the original with a byte array.
                    objectStorage.put(objectNumber, baos.toByteArray());
                    baos = null;
                    pdfObject1 = null;
                } else {
                    //Nothing changed
                    objectStorage.put(objectNumber, object);
                }

            } //end for

            // Success means the loop finished; individual parse failures do not change it.
            isSuccessful = true;

            //exception handling
        } catch (Throwable t) {
            Logger.log(t);
        }

        return isSuccessful;
    }

    /**
     * Reverses the encryption object by object, storing each result in the same form it had
     * before. Any decrypted compressed object stream is unpacked into separate entries.
     */
    private boolean decryptAllPDFObjects(PDFStandardSecurity pdfSecurity) {
        boolean isSuccessful = false;
        try {
            Vector allocFlags = pdfParser.getAllocFlags();
            Vector objectNumbers = pdfParser.getObjectNumbers();
            Vector genNumbers = pdfParser.getReuseNumbers();
            Hashtable objectStorage = pdfParser.getObjectStorage();
            Integer securityObjectId =  pdfParser.getSecurityObjectID();
            //adjust to ignore added objects
            int objectLength = objectNumbers.size();
            String flag;

            // The last mAddedObjectCount entries are left out. Example: with 50 numbers and 2
            // added objects, indices 0 to 47 are visited.
            for (int i = 0; i < objectLength- mAddedObjectCount; i++) {

                flag = (String)allocFlags.elementAt(i);
                if (flag == null || "".equals(flag) || "f".equalsIgnoreCase(flag)) {
                    continue;
                }

                // Objects flagged "o" are not decrypted here; they become normal "n" entries with
                // generation 0.
                if ("o".equals(flag)) { // if this flag is "o", force it into "n"
                    allocFlags.setElementAt("n", i);
                    genNumbers.setElementAt(new Integer(0), i);
                    continue;
                }

                /////////////////////////////////////////////////////////////////////////////
                // prepare the PDF objects to be decrypted
                /////////////////////////////////////////////////////////////////////////////
                Integer objectNumber = (Integer)objectNumbers.elementAt(i);
                // The encryption dictionary itself is left as stored.
                if (securityObjectId != null && objectNumber.equals(securityObjectId)) {
                  continue;
                }

                Object object = objectStorage.get(objectNumber);
                PDFObject pdfObject1 = null;
                try {
                    if(object instanceof String) {
                        pdfObject1 = new PDFObject((String)object);
                    } else if(object instanceof byte[]) {
                        //process as a binary
                        pdfObject1 = new PDFObject((byte[])object);
                    }
                } catch(InstantiationException ie) {
                    StringBuffer errorBuffer = new StringBuffer();
                    errorBuffer.append(objectNumber);
                    errorBuffer.append(" caused severe problem. This might cause output PDF corrupted");
                    Logger.log(errorBuffer.toString(), 5);
                    Logger.log(ie, 5);
                }

                if (pdfObject1 != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    //decrypt
                    pdfObject1.decrypt(pdfSecurity, baos);
                    byte[] decrypted = baos.toByteArray();
                    // The decrypted object is stored in the form it had: a String in the parser's
                    // ISO-8859-1, a stream's bytes as bytes. If it is an /ObjStm,
                    // processObjectStream then adds or overwrites a storage entry for each object
                    // inside it.
                    objectStorage.put(objectNumber, object instanceof String
                                      ? new String(decrypted, "iso-8859-1") : (Object)decrypted);
                    //Unpack the objects of a compressed object stream
                    processObjectStream(decrypted, objectStorage);
                    baos = null;
                    pdfObject1 = null;
                }
            } //end for

            isSuccessful = true;

            //exception handling
        } catch (Throwable t) {
            Logger.log(t);
        }

        return isSuccessful;
    }

    /**
     * Test for compressed object stream and proces then.
     * @param object
     */
    private void processObjectStream(byte [] object, Hashtable objectStorage) {
        //Test stream
        PDFObject pdfObject = null;
        // The decrypted bytes are parsed again. Anything that is not an /ObjStm dictionary is
        // ignored, so calling this for every decrypted object leaves other entries alone.
        try {
            pdfObject = new PDFObject(object);
        } catch(InstantiationException ie) {
            Logger.log(ie, 5);
            return;
        }
        Hashtable dict = pdfObject.getDictionary();
        if(dict != null && "/ObjStm".equals(dict.get("/Type"))) {
           // The stream is inflated before its body is read, so the offsets below index the
           // uncompressed data.
           PDFStream stream = pdfObject.getStream();
           //Inflate stream
           stream.inflate();
           Object streamBody = stream.getStream();
           //Object stream are a true binary stream
           byte [] streamData = null;
           try {
               // A String body is turned back into bytes with ISO-8859-1, which maps each char
               // below 256 to one byte, so the offsets remain byte offsets.
               if(streamBody instanceof String) {
                   //Convert to binary iso-8859-1
                   streamData = ((String)streamBody).getBytes("iso-8859-1");
               } else {
                   streamData = (byte [])streamBody;
               }
               String firstStr = (String)dict.get("/First");
               // /First is the byte offset of the first object body, and the header of
               // object-number and offset pairs lies before it. A missing /First throws and is
               // logged like any other error here.
               int first = Integer.parseInt(firstStr.trim());
               // With /First at 0 or below there is no header, and nothing is unpacked.
               if(first > 0) {
                   //Parse the header of the object stream
                   StringTokenizer token = new StringTokenizer(new String(streamData, 0, first, "iso-8859-1"));
                   // Reads the first pair; each turn of the loop reads the next pair to find where
                   // the current body ends.
                   int objNo = Integer.parseInt(token.nextToken());
                   int offset = Integer.parseInt(token.nextToken());
                   StringBuffer buf = null;
                   //Parse objects
                   while(true) {
                       if(token.hasMoreTokens()) {
                           //Parse object header
                           int nextObjNo = Integer.parseInt(token.nextToken());
                           int nextOffset = Integer.parseInt(token.nextToken());
                           // Example: with /First 20 and header "7 0 8 15", object 7 is the 15
                           // bytes from 20 to 35, and object 8 runs from 35 to the end. Each body
                           // is wrapped as "N 0 obj" through "endobj" with generation 0.
                           buf = new StringBuffer();
                           buf.append(objNo + " 0 obj" + "\r\n"); //Object header
                           //Object body
                           buf.append(new String(streamData, first+offset, nextOffset - offset, "iso-8859-1") + "\r\n");
                           buf.append("endobj\r\n"); //Object trailer
                           //Store uncompressed object
                           objectStorage.put(objNo, buf.toString());
                           objNo = nextObjNo;
                           offset = nextOffset;
                       } else {
                           // The last pair has no successor, so its body runs to the end of the
                           // stream data.
                           buf = new StringBuffer();
                           buf.append(objNo + " 0 obj" + "\r\n"); //Object header
                           //Object body
                           buf.append(new String(streamData, first+offset,streamData.length - (first+offset), "iso-8859-1")+ "\r\n");
                           buf.append("endobj\r\n"); //Object trailer
                           //Store uncompressed object
                           objectStorage.put(objNo, buf.toString());
                           break;
                       }
                   }
               }
           } catch( Exception e) {
               Logger.log(e);
           }
        }
    }

    /**
     * Encrypts within each object's text: first the stream data, if any, then every parenthesised
     * string literal outside the stream, each with that object's number and generation. Results
     * are written back as Strings. It returns false as soon as any object fails, leaving earlier
     * objects changed; setSecurity undoes them from its backup.
     */
    private boolean encryptAllPDFObjects(PDFStandardSecurity pdfSecurity) {
        Vector allocFlags = pdfParser.getAllocFlags();
        Vector objectNumbers = pdfParser.getObjectNumbers();
        Vector genNumbers = pdfParser.getReuseNumbers();
        Hashtable objectStorage = pdfParser.getObjectStorage();
        int objectLength = objectNumbers.size();
        String flag;
        StringBuffer pdfObjectBuffer;
        int[] res;

        for (int i = 0; i < objectLength; i++) {

            flag = (String)allocFlags.elementAt(i);
            if (flag == null || "".equals(flag) || "f".equalsIgnoreCase(flag)) {
                continue;
            }

            /////////////////////////////////////////////////////////////////////////////
            // for native string objects
            /////////////////////////////////////////////////////////////////////////////
            Integer objectNumber = (Integer) objectNumbers.elementAt(i);
            Object pdfObject1 = objectStorage.get(objectNumber);
            String pdfString = null;
            if (pdfObject1 instanceof byte[]) {
                //Convert byte[] to String
                //There are no problem because the PDF file is really a binary file
                //when compressed object are use
                try {
                  // ISO-8859-1 maps every byte to one char and back, so binary stream data
                  // survives the round trip through String.
                  pdfString = new String((byte[])pdfObject1,"iso-8859-1");
                } catch(Exception exc) {
                    Logger.log(exc);
                    return false;
                }
            } else {
                pdfString = (String)pdfObject1;
            }

            pdfObject1 = null;

            // Edits go into pdfObjectBuffer while pdfString is searched, so pdfString is refreshed
            // after every edit to keep the indices aligned.
            pdfObjectBuffer = new StringBuffer(pdfString);
            int objNo = objectNumber.intValue();
            int genNo = ((Integer)genNumbers.elementAt(i)).intValue();
                int streamStIdx = -1, streamEdIdx = -1;
            try {
                streamStIdx = FormUtil.getStartIndex4stream_backward_compatible(pdfString);
                streamEdIdx = FormUtil.getEndIndex4stream(pdfString, streamStIdx);

                // With no stream, or no matching end, both bounds become -1 so the literal scan
                // below covers the whole object.
                if (streamStIdx == -1 || streamEdIdx == -1) {
                    streamStIdx = -1;
                    streamEdIdx = -1;
                } else {
                    // encrypt for the stream object
                    int streamLength = FormUtil.getLengthOfStream(pdfString, objectStorage);
                    // The data is cut by the declared length from the stream start, not by the
                    // position of endstream.
                    String streamPart = pdfString.substring(streamStIdx, streamStIdx + streamLength);

                    // Blank stream data is left unencrypted, and its bounds still keep the literal
                    // scan out of it.
                    if (streamPart.trim().length() != 0) {
                    byte[] bytesToBeEncoded = streamPart.getBytes("iso-8859-1");
                    byte[] encodedBytes
                        = pdfSecurity.encrypt(bytesToBeEncoded, objNo, genNo);
                    //According to the PDF specification,
                    //the stream keyword should be followed by a
                    //carriage return and linefeed sequence,
                    //or by a standalone linefeed character
                    //For this reason the byte[0] value is checked
                    if (encodedBytes[0] == 0x0A && pdfObjectBuffer.charAt(streamStIdx - 1) == '\r') {
                        // Suppose the encrypted data begins with a line feed and the stream
                        // keyword ends with a carriage return. A reader would then take "\r\n" as
                        // the line end and lose that first byte. Turning the \r into \n makes the
                        // lone \n the line end. The swap keeps the length, so streamStIdx is
                        // unchanged.
                        pdfObjectBuffer = VersionUtil.replace(pdfObjectBuffer, streamStIdx - 1, streamStIdx, "\n");
                    }

                    pdfObjectBuffer = VersionUtil.replace(pdfObjectBuffer,streamStIdx, streamStIdx + streamLength, new String(encodedBytes, "iso-8859-1"));

                    //adjust the length for this stream object
                    pdfObjectBuffer = FormUtil.setLengthOfStream(pdfObjectBuffer, encodedBytes.length, objectStorage);

                    // The string search below reads the object as it is now, with the stream
                    // bounds of the encrypted data.
                    pdfString = pdfObjectBuffer.toString();
                    streamStIdx = FormUtil.getStartIndex4stream_backward_compatible(pdfString);
                    // Encrypted data can differ in length from the plain data (AES adds an
                    // initialisation vector and padding), so the end bound is recomputed from the
                    // new byte count.
                    streamEdIdx = streamStIdx + encodedBytes.length;

                    bytesToBeEncoded = null;
                    encodedBytes = null;
                    }
                }
            } catch(Exception exc) {
                Logger.log(exc);
                return false;
            }

            int j = 0;
            // Each "(" found starts a search for its closing ")". FormUtil.search returns the two
            // indices, or null, and null ends the scan for this object.
            while ((j = pdfString.indexOf("(", j)) != -1) {
                // check that it's not stream objects (their data may start with "(")
                if (streamStIdx != -1 && j >= streamStIdx && j < streamEdIdx) {
                    j++;
                    continue;
                }

                try {
                    res = FormUtil.search(pdfString, "(", ")", j);

                    if (res == null) {
                      break;
                    }

                    // Escapes in the literal are undone before encryption and the cipher bytes are
                    // escaped again, so parentheses or backslashes in the result do not end the
                    // string early. Example: a literal opening at index 10 whose escaped cipher
                    // text is 6 bytes closes at 17, and the scan resumes at 18.
                    String encPart = pdfString.substring(res[0] + 1, res[1]);
                    byte[] encodedBytes =
                        pdfSecurity.encrypt(
                         PDFString.unescape(encPart.getBytes("iso-8859-1")), objNo, genNo);
                    byte[] escapedBytes = PDFString.escape(encodedBytes);

                    pdfObjectBuffer = VersionUtil.replace(pdfObjectBuffer,
                                                          res[0]+1, res[1],
                                                          new String(escapedBytes, "iso-8859-1"));
                    pdfString = pdfObjectBuffer.toString();

                    // The next search starts just past the new ")". A string before the stream
                    // moves the stream by the change in its length.
                    int shift = escapedBytes.length - encPart.length();
                    if (res[0] < streamStIdx) {
                        streamStIdx += shift;
                        streamEdIdx += shift;
                    }
                    j = res[0] + escapedBytes.length + 2;

                    encodedBytes = null;
                    escapedBytes = null;
                } catch (Exception exc) {
                    //Any exception probably caused by iso-8859-1 conversion
                    Logger.log(exc);
                    return false;
                }
            }

            // Every in-use object is written back as a String, including one that was stored as
            // bytes.
            objectStorage.put(objectNumber, pdfObjectBuffer.toString());
        }

        return true;
    }

    /**
     * Builds the encryption dictionary text from a configured handler. O and U are always written;
     * OE, UE and Perms only when the handler has them; then /P, /V with crypt filters by revision,
     * and /Length. Example: revision 4 with a 128-bit key gives /V 4, an AESV2 filter of length 16
     * and /Length 128.
     */
    public static String createSecurityObject(PDFStandardSecurity security) throws Exception{
        int permissions = security.getPermissions();
        int revision = security.getRevision();
        int keyLen = security.getKeyLen();
        byte[] O = security.getO();
        byte[] U = security.getU();
        byte[] OE = security.getOE();
        byte[] UE = security.getUE();
        byte[] perms = security.getPerms();

        StringBuffer securityObject = new StringBuffer();
        // The 0 0 header matches the other new objects this class passes to FormUtil.addNewObject.
        securityObject.append("0 0 obj").append("\r");
        securityObject.append("<< ");
        securityObject.append("/Filter /Standard ");              // FILTER should be Standard
        securityObject.append("/R ").append(revision).append(" ");

        securityObject.append("/O (");
        // Byte values are escaped and read as ISO-8859-1, so any binary value fits in a literal
        // string.
        securityObject.append(new String(PDFString.escape(O), "iso-8859-1"));
        securityObject.append(") ");

        securityObject.append("/U (");
        securityObject.append(new String(PDFString.escape(U), "iso-8859-1"));
        securityObject.append(") ");

        if (OE != null) {
          securityObject.append("/OE (");
          securityObject.append(new String(PDFString.escape(OE), "iso-8859-1"));
          securityObject.append(") ");
        }

        if (UE != null) {
          securityObject.append("/UE (");
          securityObject.append(new String(PDFString.escape(UE), "iso-8859-1"));
          securityObject.append(") ");
        }

        if (perms != null) {
          securityObject.append("/Perms (");
          securityObject.append(new String(PDFString.escape(perms), "iso-8859-1"));
          securityObject.append(") "); // perms
        }

        securityObject.append("/P ").append(permissions).append(" ");

        // Revision 2 maps to /V 1, 3 to /V 2, 4 to /V 4 with AESV2, and any other value, such as
        // 6, to /V 5 with AESV3. Only the AES cases name StdCF for both strings and streams.
        switch(revision) {
        case 2:
          securityObject.append("/V 1 ");
          break;
        case 3:
          securityObject.append("/V 2 ");
          break;
        default:
          if (revision == 4) {
            securityObject.append("/V 4 ");
            securityObject.append("/CF<</StdCF<</Length 16/AuthEvent/DocOpen/CFM/AESV2>>>> ");
          } else {
            securityObject.append("/V 5 ");
            securityObject.append("/CF<</StdCF<</Length 32/AuthEvent/DocOpen/CFM/AESV3>>>> ");
          }
          securityObject.append("/StrF/StdCF ");
          securityObject.append("/StmF/StdCF ");
          break;
        }

        // For revision 6 this writes /Length 256.
        securityObject.append("/Length ").append(keyLen).append(" ");

        securityObject.append(">>");
        securityObject.append("\r");
        securityObject.append("endobj");
        securityObject.append("\r");

        return securityObject.toString();
    }

    /**
     * Set the font controller to be used on some methods.
     * Call this method before use setWaterMark(Hashtable backgroundInfo) and setWaterMark(Hashtable backgroundInfo, Vector pageKeys)
     *
     * @param fontCtr font controller for fallback font
     */
    public void setFontController(FontController fontCtr) {
        this.fontFactory = fontCtr;
    }

    /**
     * Add a watermark specified in the backgroundInfo Hashtable
     *
     * @param backgroundInfo Hashtable includes all necessary information to create water mark.
     */
    public void setWaterMark(Hashtable backgroundInfo) {
         // A null page list puts the watermark on every page.
         setWaterMark(backgroundInfo, null);
    }


    /**
     * Add a watermark specified in the backgroundInfo Hashtable
     *
     * @param backgroundInfo Hashtable includes all necessary information to create water mark.
     * @param pageKeys Vector object that holds only the page keys to add the watermark. Null means add to all pages.
     */
    public void setWaterMark(Hashtable backgroundInfo, Vector pageKeys) {
        // Draws either an image or a text watermark on the chosen pages. Settings go into mBGArgs,
        // fonts are resolved through getFontTable, and each page gets one new content stream whose
        // reference is added with addContentToFirst.
        try {
            Hashtable objectStorage = pdfParser.getObjectStorage();
            Vector objectNumbers = pdfParser.getObjectNumbers();
            Vector reuseNumbers = pdfParser.getReuseNumbers();

            if(pageKeys == null) {
              pageKeys = FormUtil.getPageKeys(pdfParser.getRootKey(), objectStorage);
            }

            if ( pageKeys == null || pageKeys.size() == 0) {
                return;
            }
            int pageLength = pageKeys.size();
            float[] imageCoords = (float[]) backgroundInfo.get("bg.image.coords"); //may be null
            InputStream imageStream = (InputStream) backgroundInfo.get("bg.Image.Value"); //may be null
            Integer pageIndexValue = (Integer) backgroundInfo.get("bg.where"); //may be null

            // bg.where is a zero-based page index. A value at or beyond the page count is ignored,
            // and the index from an earlier call, or -1 for all pages, is kept. A negative value
            // other than -1 matches no page.
            if(pageIndexValue != null && pageIndexValue.intValue() < pageLength) {
                mBGArgs.pageIndex = pageIndexValue.intValue(); //Values beyond the page count are ignored
            }

            //Test for image
            if (imageStream != null && imageCoords != null) {
                //An image with zero width or height is not drawn
                if(imageCoords[2] != 0 && imageCoords[3] != 0) {
                    //Add image to the document
                    String [] imageInfo = FPUtil.addImage(imageStream, objectDictionary);
                    String imageName = null;
                    for (int i = 0; i < pageLength; i++) {
                        //Add to all pages or to the simple page specified
                        if(mBGArgs.pageIndex == -1 || mBGArgs.pageIndex == i) {
                            Integer currentPageKey = (Integer)pageKeys.elementAt(i);
                            // Here the page-key form of reInitPageContents is called, while the
                            // text branch calls the Page-object form.
                            FormUtil.reInitPageContents(currentPageKey, objectStorage);
                            if(imageName == null) {
                              //imageName = The 1st image added is used for all pages
                              //as a Page resource is added uniquely per page
                              //and also used an indirect reference to the image object
                              imageName  = FPUtil.addImageToPage(currentPageKey, imageCoords, imageInfo, objectDictionary);
                            } else {
                              FPUtil.addImageToPage(currentPageKey, imageCoords, imageInfo, imageName, objectDictionary);
                            }
                        }
                    }
                }
                //No text watermark when an image is given
                return;
            }

            // A default text takes precedence over bg.text.value and uses fixed settings: the
            // default angle, an automatically chosen font and an automatically centred position.
            mBGArgs.defaultBGText = (String) backgroundInfo.get("bg.text.default.value");

            if (mBGArgs.defaultBGText != null) {
                mBGArgs.angle = Integer.toString(mBGArgs.defaultAngleDegree);
                // Text with any character above code 255 gets the font name "default"; otherwise
                // the font is Helvetica.
                mBGArgs.baseFontName = mBGArgs.getDefaultBaseFontName(mBGArgs.defaultBGText, fontFactory.getLocale());
                Hashtable fontTable = getFontTable(mBGArgs.baseFontName);
                mBGArgs.fontName = (String)fontTable.get("FontName");
                mBGArgs.fontKey = (Integer)fontTable.get("FontKey");

                mBGArgs.startPos = null; //auto calc position

                mBGArgs.bgText = mBGArgs.defaultBGText;
                fontTable = null;
            } else {
                mBGArgs.bgText = (String) backgroundInfo.get("bg.text.value");
                mBGArgs.angle = (String) backgroundInfo.get("bg.text.angle");
                // A missing angle means horizontal text.
                if (mBGArgs.angle == null) {
                    mBGArgs.angle = "0";
                }
                mBGArgs.baseFontName = (String) backgroundInfo.get("BaseFontName");

                Hashtable fontTable = getFontTable(mBGArgs.baseFontName);
                if (fontTable != null) {
                    mBGArgs.fontName = (String) fontTable.get("FontName");
                    mBGArgs.fontKey = (Integer) fontTable.get("FontKey");
                    fontTable = null;
                }

                //If the baseFontName or fontName does not exists use a default
                if (mBGArgs.baseFontName == null || mBGArgs.fontName == null) {
                    String defaultFont = mBGArgs.getDefaultBaseFontName(mBGArgs.bgText,
                        fontFactory.getLocale());
                    // Trace: no font, or a font that is not a standard Type 1, takes the default.
                    // A Type 1 font is kept unless the text needs "default" for characters above
                    // 255.
                    if (mBGArgs.baseFontName == null || !fontFactory.isAdobeType1Font(mBGArgs.baseFontName) ) {
                        mBGArgs.baseFontName = defaultFont;
                    }
                    else if ("default".equalsIgnoreCase(defaultFont)) {
                        mBGArgs.baseFontName = defaultFont;
                    }
                    Hashtable fontTable_1 = getFontTable(mBGArgs.baseFontName);
                    if(fontTable_1 == null) {
                      // Without any usable font, the exception is caught at the end and logged,
                      // and no watermark is drawn.
                      throw new Exception("Can't find a proper font to display this watermark text ::: " + mBGArgs.bgText);
                    }
                    mBGArgs.fontName = (String)fontTable_1.get("FontName");
                    mBGArgs.fontKey = (Integer)fontTable_1.get("FontKey");
                    fontTable_1 = null;
                }
                Integer tempFontSize = (Integer) backgroundInfo.get("FontSize");
                if (tempFontSize == null) {
                    // The font size defaults to 100, the same as the field's initial value.
                    mBGArgs.fontSize = "100";
                } else {
                    mBGArgs.fontSize = tempFontSize.toString();
                }
                mBGArgs.rgb = (float[]) backgroundInfo.get("bg.text.color");
                // A null start position here also triggers the automatic centring on the first
                // chosen page.
                mBGArgs.startPos = (float[]) backgroundInfo.get("bg.text.start.pos");
            }

            // Empty or whitespace-only text draws nothing.
            if ( mBGArgs.bgText == null || "".equals(mBGArgs.bgText.trim())) {
                return;
            }

            // Right-to-left text is reordered before drawing. When a locale is set that is not
            // Arabic or Hebrew (ar, iw), setMode(0) is applied first.
            if (Bidi.isBidiString(mBGArgs.bgText)) {
                Bidi bidi = new Bidi();
                String locale = fontFactory.getLocale();
                if(locale != null) {
                   bidi.setLocale(locale);
                   if(!locale.startsWith("ar") && !locale.startsWith("iw")) {
                      bidi.setMode(0);
                   }
                }
                mBGArgs.bgText = bidi.process(mBGArgs.bgText);
            }

            // The font's generation number is found at the same index as its object number.
            Integer reuseNumber = (Integer)reuseNumbers.elementAt(objectNumbers.indexOf(mBGArgs.fontKey));
            Hashtable usedFontStorage = new Hashtable(1);
            usedFontStorage.put(mBGArgs.fontName,
                    mBGArgs.fontKey.toString() + " " + reuseNumber.toString() + " R");

            StringBuffer buf;
            Contents newContents;
            String pageString;
            Page page;
            Integer newKey, pageKey;
            String rectString;
            float pageDiagonal = 0;
            // For all pages
            String widthScale = "100"; // horizontal scaling in percent
            // Fallback page rectangle when a page's /MediaBox cannot be read: 612 by 792 points.
            String[] pageSize = {"0", "0", "612", "792"}; // by default it is for US Letter

            // new Integer parses fontSize as a whole number, so the size string must hold an
            // integer.
            float fontSize = new Integer(mBGArgs.fontSize).floatValue();

            for (int i = 0; i < pageLength; i++) {
                //Add to all pages or to the simple page specified
                if (mBGArgs.pageIndex == -1 || mBGArgs.pageIndex == i) {

                    pageKey = (Integer)pageKeys.elementAt(i);
                   FormUtil.addFontInfoToResources(usedFontStorage, pageKey, objectDictionary);

                   //** create Contents

                   if (mBGArgs.startPos == null) {
                      // The position is computed only while startPos is null, so it is worked out
                      // from the first chosen page's /MediaBox and reused for every later page.
                      mBGArgs.startPos = new float[2];

                        pageString = (String)objectStorage.get(pageKey);
                        // The rectangle is read from just after the 9-character /MediaBox key.
                        int mediaBoxIdx = pageString.indexOf("/MediaBox");
                        rectString = FormUtil.getRectangle(mediaBoxIdx + 9, pageString);
                        if (rectString != null) {
                            pageSize = FormUtil.getRectangle(rectString);
                            rectString = null;
                        }
                        pageDiagonal = (float) FPUtil.getDiagonal(
                            new Float(pageSize[2]).floatValue(),
                            new Float(pageSize[3]).floatValue());
                        float textWidth = fontFactory.getTextWidth(mBGArgs.baseFontName, mBGArgs.bgText, VersionUtil.parseFloat(mBGArgs.fontSize));
                        if (textWidth > 0.0f) {
                            // center the rotated text on the page
                            float diagonal = textWidth/2.0f;
                            // With the default angle a and half the text width d, these are d
                            // times cos a and d times sin a. Example: page 612 by 792, text 400
                            // wide, a = 55: d = 200, bottom about 114.7, vertical about 163.8, so
                            // start x = 306 - 114.7 + 30, about 221.3, and y = 396 - 163.8 - 20,
                            // about 212.2.
                            float bottomLength =(float)((diagonal * Math.sin(VersionUtil.toRadians(90 - mBGArgs.defaultAngleDegree)))/Math.sin(VersionUtil.toRadians(90)));
                            float verticalLength =(float) ((diagonal * Math.sin(VersionUtil.toRadians(mBGArgs.defaultAngleDegree)))/Math.sin(VersionUtil.toRadians(90))) ;
                            mBGArgs.startPos[0] = VersionUtil.parseFloat(pageSize[2]) / 2.0f - bottomLength;
                            mBGArgs.startPos[1] = VersionUtil.parseFloat(pageSize[3]) / 2.0f - verticalLength;
                            mBGArgs.startPos[0] = mBGArgs.startPos[0] + 30;
                            mBGArgs.startPos[1] = mBGArgs.startPos[1] - 20;
                        } else {
                            // A zero or negative measured width places the text at 100, 100.
                            mBGArgs.startPos[0] = 100.0f;
                            mBGArgs.startPos[1] = 100.0f;
                        }
                    }

                    newContents = new Contents("0 0 obj");
                    newContents.addContent("q");
                    newContents.beginText();
                    newContents.addContent(mBGArgs.fontName + " " + mBGArgs.fontSize + " Tf");

                    // The text matrix combines the rotation by mBGArgs.angle with the translation
                    // to startPos and is written as one Tm.
                    newContents.addContent(FPUtil.generateTm(FPUtil.productMatrix
                          (FPUtil.getRotateNumbers(Integer.parseInt(mBGArgs.angle)),
                           FPUtil.getTransNumbers(mBGArgs.startPos[0],
                            mBGArgs.startPos[1]))));

                   if (mBGArgs.rgb != null) {
                      buf = new StringBuffer();
                    buf.append(mBGArgs.rgb[0]);
                    buf.append(" ");
                    buf.append(mBGArgs.rgb[1]);
                    buf.append(" ");
                    buf.append(mBGArgs.rgb[2]);
                    buf.append(" rg");

                    newContents.addContent(buf.toString());
                        buf = null;
                    } else {
                        // Without a colour, the text is drawn in light grey: 0.9 on a 0-to-1
                        // scale.
                        newContents.addContent(0.9 + " g");
                    }

                    // Horizontal scaling of 100 percent, i.e. normal width.
                    newContents.addContent(widthScale + " Tz");
                   newContents.addContent(FPUtil.composeText(fontFactory, mBGArgs.baseFontName, fontSize, mBGArgs.bgText));
                   newContents.endText();
                   newContents.addContent("Q");

                   pageString = (String)objectStorage.get(pageKey);
                   page = (Page)Page.createInstance(
                    pageString, objectStorage);
                    FormUtil.reInitPageContents(page, objectStorage);

                   // newKey is read before the contents object is added, so it names one past the
                   // current last object number, the number the page reference below uses.
                   newKey = new Integer((((Integer)objectNumbers.
                        elementAt(objectNumbers.size() - 1)).intValue() + 1));

                    FormUtil.addNewObject(newContents.toString(), objectDictionary);

                    // addPageNumbers uses addContent, while the watermark reference goes through
                    // addContentToFirst.
                    page.addContentToFirst(newKey.toString() + " 0 R");
                   objectStorage.put(pageKey, page.toString());

                   page = null;
                   newContents = null;
                }
            }

        } catch (Exception exc) {
            Logger.log(exc);
        }
    }


    /**
     * Returns the next page number for the watermark
     * @return next page number for watermark
     */
    public int getNextPageNumber() { return pageNumber; }


    /**
     * Creates the font information to use or reuse.
     * @param baseFontName Adobe Type 1 font name or a font known to the font controller
     * @return font information, or null if the font is not available
     */
    public synchronized Hashtable getFontTable(String baseFontName) {
        // A null name asks for no font, so no table is returned.
        if (baseFontName == null) {
            return null;
        }

        // Each call adds a new encoding object and a new font dictionary under a fresh resource
        // name, so two calls for the same Type 1 font add two fonts.
        if(fontFactory.isAdobeType1Font(baseFontName)) {
            try {
                String fontName = FPUtil.getAvailableFontName(pdfParser);
                Vector objectNumbers = pdfParser.getObjectNumbers();

                //add to PDF, as it is not yet added
                Integer encKey = FormUtil.getNextObjectNo(objectNumbers);
                FormUtil.addNewObject(mType1FontDef.getEncodingDef(encKey.toString()), objectDictionary);

                Integer fontKey = FormUtil.getNextObjectNo(objectNumbers);

                String fontContents = mType1FontDef.getFontDef(baseFontName, fontName, fontKey.toString());

                FormUtil.addNewObject(fontContents, objectDictionary);

                // The table carries the three entries callers read: base name, resource name and
                // object key.
                Hashtable fontTable = new Hashtable(5);
                fontTable.put("BaseFontName", baseFontName);
                fontTable.put("FontName", fontName);
                fontTable.put("FontKey", fontKey);
                return fontTable;
            } catch (Exception exc) {
                // On failure the error is logged and null is returned.
                Logger.log(exc);
            }
        }
        else {
            // Other fonts must already be known to the font controller. Its alias supplies the
            // resource name and object key, and an unknown font gives null.
            if (fontFactory.getNewFontInfo(baseFontName) != null) {
                FontAlias fontAlias = fontFactory.getNewFontInfo(baseFontName);
                Hashtable fontTable = new Hashtable(5);
                fontTable.put("BaseFontName", baseFontName);
                fontTable.put("FontName", fontAlias.fontAliasName);
                fontTable.put("FontKey", fontAlias.fontKey);
                return fontTable;
            }
        }
        return null;
    }

    /**
     * Mutable settings for one watermark, filled in by setWaterMark; a pageIndex of -1 means every
     * page.
     */
    class WatermarkArguments {
        String defaultBaseFontName = "Helvetica";
        /**
         * Angle in degrees used for default text and for centring.
         */
        int defaultAngleDegree = 55;
        String defaultBGText = null;
        float[] startPos = null;
        String angle = null;
        String bgText = null;
        String baseFontName = null;
        String fontName = null;
        Integer fontKey = null;
        String fontSize = "100";
        float[] rgb = null;
        int pageIndex = -1;

        /**
         * Passes a null locale; the result depends only on the text.
         */
        public String getDefaultBaseFontName(String watermarkText) {
           return getDefaultBaseFontName(watermarkText, null);
        }

        /**
         * Example: "DRAFT" gives Helvetica, while any text with a character above code 255 gives
         * "default". Empty text gives Helvetica.
         */
        public String getDefaultBaseFontName(String watermarkText, String locale) {
            for (int i=0; i<watermarkText.length(); i++) {

               if (watermarkText.charAt(i)>255) {
                  return "default";
                }
            }
            return defaultBaseFontName;
        }

    }

    /**
     * Font and position for the page total, resolved once from its table and used on every page.
     */
    class PageTotalArguments {
        String fontName = null;
        Integer fontKey = null;
        String fontCmd = null;
        String baseFontName = null;
        float fontSize = 0F;
        String[] startPos = null;


        PageTotalArguments(Hashtable pageTotalTable, int pageTotal, FontController fontFactory, Hashtable objectStorage) {
            this.fontName = (String)pageTotalTable.get("FontName");
            this.fontKey = (Integer)pageTotalTable.get("FontKey");
            this.fontCmd = FormUtil.getFontRef(pageTotalTable);
            this.baseFontName = (String)pageTotalTable.get("BaseFontName");
            // get fontSize
            this.fontSize = 0F;
            // The same Float-or-Integer rule applies as for the page number's font size.
            Object fontSizeV = pageTotalTable.get("FontSize");
            if(fontSizeV instanceof Float) {
                this.fontSize = ((Float)fontSizeV).floatValue();
            }
            else {
                this.fontSize = ((Integer)fontSizeV).intValue();
            }
            startPos = (String[])pageTotalTable.get("pageNumberStartPos");
            if ( startPos == null) { // without "pageNumberStartPos", compute the position from the field coordinates
                // alignment for text
                String[] coord = (String[])pageTotalTable.get("FieldCoordinate");
                Integer fieldKey = (Integer)pageTotalTable.get("FieldKey");
                int alignment = FormUtil.getAlignment(fieldKey, objectStorage);
                // When no start position is given, FieldCoordinate must be present; otherwise the
                // exception ends addPageNumbers before any page is numbered.
                float fieldLength = VersionUtil.parseFloat(coord[2]) - VersionUtil.parseFloat(coord[0]);

                startPos = new String[2];

                // startY uses the total's own font name and size, both read into the fields above.
                float startY = VersionUtil.parseFloat(coord[3]) - fontFactory.getAscent(baseFontName, fontSize) - fontFactory.getDescent(baseFontName, fontSize);

                // x is aligned within the field width for the digits of the total, e.g. "12" for
                // twelve pages.
                float startX = FormUtil.getXPosition(Integer.toString(pageTotal),
                                                         this.fontSize,
                                                         baseFontName,
                                                         fieldLength,
                                                         alignment,
                        fontFactory) + VersionUtil.parseFloat(coord[0]);

                startPos[0] = Float.toString(startX);
                startPos[1] = Float.toString(startY);
            }
        }
    }
}
