/*
 * Writes a PDF file. The constructor writes the version header straight away. After that, each
 * object passed to addObject goes through a blocking queue to a background thread. That thread
 * serializes the object, records its byte offset in the cross-reference table and advances the
 * running offset. When object streams are enabled, eligible objects are held in a cache instead
 * and packed into compressed object streams during close. close must be the last call: it queues
 * those streams and an end marker, waits for the thread, then appends the encryption dictionary,
 * file ID, /Size and the cross-reference section.
 */
package oracle.xdo.pdf2x.pdf.writer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFDictionary;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNull;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFNumber;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFObject;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFRef;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFStream;
import oracle.xdo.pdf2x.pdf.parser.objects.PDFString;

public class PDFWriter {
    /**
     * Running byte position in the output, starting after the header. After construction it is
     * advanced only by the writer thread, and close reads it only after joining that thread.
     */
    private PDFWriterProps         mProps = null;
    private BlockingQueue<PDFObject> mQueue = null;
    private OutputStream           mOutput;
    private ArrayList<Exception>   mErrors = null;
    private Thread                 mWriterThread = null;
    private long                   mCurOffset = 0;
    private PDFStandardSecurity    mSecurity = null;
    private XRef                   mXRef = null;
    private int                    mHighestObjNo = 0;
    private boolean                mbInfoSet = false;
    /**
     * Maps the object number of a stream's indirect /Length to that stream's length. addObject
     * enters 0, the writer thread stores the real length after writing the stream, and writeObject
     * removes the entry when it substitutes the value into the number object.
     */
    private ConcurrentHashMap<Integer,Integer> mStreamLenList = null;
    /**
     * Objects held back for packing into object streams; created only when object streams are
     * enabled.
     */
    private ArrayList<PDFObject>   mCurObjCache = null;

    private static final String EOL = "\r\n";

    /**
     * End-of-queue marker: when the writer thread takes one, its loop ends.
     */
    private class EOF extends PDFObject {
        public PDFObject clone() { return new EOF(); }
    }

    /**
     * Runs on mWriterThread. It reads the fields set later in the constructor only after take
     * returns an object, and objects can only be queued once the constructor has returned.
     */
    private class ObjectWriter implements Runnable {
        @Override
        public void run() {
            try {
                while(true) {
                    PDFObject obj = mQueue.take();
                    if (obj instanceof EOF) {
                        /* EOF detected. */
                        break;
                    }
                    writeObject(obj);
                }
            } catch (Exception e) {
                // The first exception ends the thread, and any objects still queued are never
                // written; callers see it through getErrors.
                mErrors.add(e);
            }
        }
        private void writeObject(PDFObject obj) throws IOException {
            int objNo = obj.getObjectNo();
            int genNo = obj.getGenerationNo();
            // The entry uses the offset before writing, so it points at the start of this object's
            // "n g obj" text.
            mXRef.addXrefEntry(objNo, genNo, mCurOffset, 'n');
            Logger.log(objNo+" "+genNo+": "+mCurOffset, 1);

            Integer len = null;
            // The test removes the entry, so each registered length is substituted at most once.
            if (obj instanceof PDFNumber &&
                (len=mStreamLenList.remove(objNo)) != null) {
                // obj is PDFNumber which is a Length for PDFStream
                ((PDFNumber)obj).setValue(len.toString());
            }
            mCurOffset += obj.outputObject(mOutput, mSecurity);
            // A stream's real length is only known once it has been written; it is stored here for
            // the number object that the /Length reference points to.
            if (obj instanceof PDFStream) {
                 // check if Length is ref
                 PDFObject lenobj = ((PDFStream)obj).get("/Length", false);
                 if (lenobj != null && lenobj instanceof PDFRef) {
                     mStreamLenList.put(((PDFRef)lenobj).getRefObjectNo(),
                                       ((PDFStream)obj).getLength());
                 }
            }
        }
    }

    public PDFWriter(OutputStream os) throws IOException {
        this(os, new PDFWriterProps());
    }
    public PDFWriter(OutputStream os,
                     PDFWriterProps props) throws IOException {
        // The header is written to the raw stream before any buffering wrapper is made, and its
        // byte count becomes the starting offset.
        this(os, writePDFHeader(os, props.mPDFVersion), props);
    }

    // returns the number of bytes written in the header
    private static long writePDFHeader(OutputStream os, float version) throws IOException {
        // Uses the highest listed version not above the request, e.g. 1.45 gives "%PDF-1.4" and
        // 0.9 gives "%PDF-1.0". The header is always 10 bytes.
        String header;
        if (version >= 1.7f)
            header = "%PDF-1.7"+EOL;
        else if (version >= 1.6f)
            header = "%PDF-1.6"+EOL;
        else if (version >= 1.5f)
            header = "%PDF-1.5"+EOL;
        else if (version >= 1.4f)
            header = "%PDF-1.4"+EOL;
        else if (version >= 1.3f)
            header = "%PDF-1.3"+EOL;
        else if (version >= 1.2f)
            header = "%PDF-1.2"+EOL;
        else if (version >= 1.1f)
            header = "%PDF-1.1"+EOL;
        else
            header = "%PDF-1.0"+EOL;
        try {
            byte[] b = header.getBytes("iso8859-1");
            os.write(b);
            return b.length;
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }

    /**
     * The offset must equal the number of bytes already in os, or every cross-reference offset
     * will be shifted by the difference.
     */
    public PDFWriter(OutputStream os,
                     long offset,
                     PDFWriterProps props) {
        if (os instanceof BufferedOutputStream) {
            mOutput = os;
        } else {
            mOutput = new BufferedOutputStream(os, 8192);
        }
        mProps = props;
        // Bounded queue: addObject uses add, which throws IllegalStateException instead of
        // blocking when the queue is full.
        mQueue = new LinkedBlockingQueue<PDFObject>(0x7fffff);
        mWriterThread = new Thread(new ObjectWriter());
        mWriterThread.start();
        mXRef  = new XRef(mProps);
        mErrors = new ArrayList<Exception>();
        mCurOffset = offset; // PDF version header
        if (mProps.mUseObjectStream) {
            mCurObjCache = new ArrayList<PDFObject>();
        }
        mStreamLenList = new ConcurrentHashMap<Integer,Integer>();
    }

    public void setSecurity(PDFStandardSecurity security) {
        mSecurity = security;
    }

    public void addObject(PDFObject obj) throws IOException {
        addObject(obj, isStreamableObject(obj));
    }

    /**
     * When streamable is true and object streams are on, the object is cached until close;
     * otherwise it is queued for immediate writing. PDFNull objects are dropped without affecting
     * the highest object number.
     */
    private void addObject(PDFObject obj, boolean streamable)
        throws IOException {
        if (obj instanceof PDFNull)
            return;
        int objNo = obj.getObjectNo();
        // The highest number is tracked because close numbers the object streams and the
        // encryption dictionary after it and derives /Size from it.
        if (objNo > mHighestObjNo)
            mHighestObjNo = objNo;
        if (obj instanceof PDFStream) {
            // check if Length is ref
            PDFObject lenobj = ((PDFStream)obj).get("/Length", false);
            // Registering the reference target here also keeps that number object out of object
            // streams (see isStreamableObject). That only works if the stream is added before its
            // length object.
            if (lenobj != null && lenobj instanceof PDFRef) {
                mStreamLenList.put(((PDFRef)lenobj).getRefObjectNo(), 0);
            }
        }
        if (mProps.mUseObjectStream && streamable == true) {
            mCurObjCache.add(obj);
        } else {
            mQueue.add(obj);
        }
    }

    /**
     * Decides whether an object may go into an object stream; streams, generation numbers above
     * zero and registered length objects go straight to the queue.
     */
    private boolean isStreamableObject(PDFObject obj) {
        if (obj instanceof PDFStream) return false;
        // Objects with generation number > 0 can't be
        // placed in an object stream.
        if (obj.getGenerationNo() > 0) return false;

        // Exclude objects that hold a stream's length
        if (obj.getObjectNo() > 0 &&
            mStreamLenList.containsKey(obj.getObjectNo()))
            return false;
        return true;
    }

    /**
     * Builds the standard-security encryption dictionary from the values held by mSecurity. The
     * byte strings are escaped and wrapped in parentheses as literal strings, and iso8859-1 maps
     * each byte to exactly one character.
     */
    private PDFDictionary createEncryptObject(int objNo) {
        PDFDictionary dict = new PDFDictionary(null);
        dict.setObjectNo(objNo);
        dict.setGenerationNo(0);
        int permissions = mSecurity.getPermissions();
        int revision     = mSecurity.getRevision();
        int keylen       = mSecurity.getKeyLen();
        byte[] O         = mSecurity.getO();
        byte[] U         = mSecurity.getU();
        byte[] OE        = mSecurity.getOE();
        byte[] UE        = mSecurity.getUE();
        byte[] perms     = mSecurity.getPerms();
        try {
            dict.put("/Filter", "/Standard");
            dict.put("/R", revision+"");
            dict.put("/O", new PDFString("("+new String(oracle.xdo.common.pdf.PDFString.escape(O), "iso8859-1")+")"));
            dict.put("/U", new PDFString("("+new String(oracle.xdo.common.pdf.PDFString.escape(U), "iso8859-1")+")"));
            dict.put("/P", permissions+"");
            dict.put("/Length", keylen+"");
            if (OE != null)
                dict.put("/OE", new PDFString("("+new String(oracle.xdo.common.pdf.PDFString.escape(OE), "iso8859-1")+")"));
            if (UE != null)
                dict.put("/UE", new PDFString("("+new String(oracle.xdo.common.pdf.PDFString.escape(UE), "iso8859-1")+")"));
            if (perms != null)
                dict.put("/Perms", new PDFString("("+new String(oracle.xdo.common.pdf.PDFString.escape(perms), "iso8859-1")+")"));
            // Revision 2 gives /V 1 and revision 3 gives /V 2, both keeping /Length as the key
            // length. Revision 4 gives /V 4 with an AESV2 crypt filter of 16 bytes and /Length
            // 128. Any other revision gives /V 5 with AESV3, 32 bytes and /Length 256.
            switch (revision) {
            case 2:
                dict.put("/V", "1");
                break;
            case 3:
                dict.put("/V", "2");
                break;
            default:
                PDFDictionary stdCfDict = new PDFDictionary(null);
                if (revision == 4) {
                    // R4, AESV2
                    dict.put("/V", "4");
                    dict.put("/Length", "128");
                    stdCfDict.put("/Length", "16");
                    stdCfDict.put("/AuthEvent", "/DocOpen");
                    stdCfDict.put("/CFM", "/AESV2");
                } else {
                    // AESV3
                    dict.put("/V", "5");
                    dict.put("/Length", "256");
                    stdCfDict.put("/Length", "32");
                    stdCfDict.put("/AuthEvent", "/DocOpen");
                    stdCfDict.put("/CFM", "/AESV3");
                }
                PDFDictionary cfDict = new PDFDictionary(null);
                cfDict.put("/StdCF", stdCfDict);
                dict.put("/CF", cfDict);
                dict.put("/StrF", "/StdCF");
                dict.put("/StmF", "/StdCF");
                break;
            }
        } catch (UnsupportedEncodingException e) {
            /* Never happen */
        }
        return dict;
    }

    /**
     * The stream data starts with "objNo offset" pairs, with offsets relative to the first member,
     * followed by the members' serialized bodies. /First is the header length. Example: members 5
     * and 6, where 5 takes 30 bytes, give the header "5 0 6 30 ", so /First is 9 and /N is 2.
     */
    private PDFStream createObjectStream(int stmObjNo, List<PDFObject> objList)
        throws IOException {
        ArrayList<Integer> objlist = new ArrayList<Integer>();
        ByteArrayOutputStream stmObjs = new ByteArrayOutputStream();
        int objCount = 0;
        int offset = 0;
        for (PDFObject obj:objList) {
            int objNo = obj.getObjectNo();
            objlist.add(objNo);
            objlist.add(offset);
            offset += obj.output(stmObjs);
            // Type 'o' entries store the containing stream's number and the member's index within
            // that stream instead of a file offset.
            mXRef.addXrefEntry(objNo, objCount++, stmObjNo, 'o');
        }
        StringBuffer buf = new StringBuffer();
        for (Integer i:objlist) {
            buf.append(i);
            buf.append(" ");
        }
        byte[] hdr = buf.toString().getBytes("iso8859-1");
        ByteArrayOutputStream objStmOS = new ByteArrayOutputStream();
        objStmOS.write(hdr);
        objStmOS.write(stmObjs.toByteArray());
        // /Length is the compressed size, since it is the deflated bytes that get written.
        byte[] objStmData = DeflateFilter.deflate(objStmOS.toByteArray());
        PDFDictionary  dict = new PDFDictionary();
        dict.put("/Filter", "/FlateDecode");
        dict.put("/Length", String.valueOf(objStmData.length));
        dict.put("/N", String.valueOf(objCount));
        dict.put("/First", String.valueOf(hdr.length));
        dict.put("/Type", "/ObjStm");

        PDFStream objstm = new PDFStream(dict, objStmData);
        objstm.setObjectNo(stmObjNo);
        objstm.setGenerationNo(0);

        return objstm;
    }

    /**
     * A PDFRef is stored as /Root as it is. A dictionary is turned into a reference to its own
     * number and queued directly, never placed in an object stream. Any other type is ignored.
     */
    public void setRoot(PDFObject root) throws IOException {
        if (root instanceof PDFRef) {
            mXRef.put("/Root", root);
        } else if (root instanceof PDFDictionary) {
            PDFRef ref = new PDFRef(root.getObjectNo(),
                                    root.getGenerationNo());
            setRoot(ref);
            addObject(root, false);
        }
    }

    /**
     * Same handling as setRoot, for the /Info entry.
     */
    public void setInfo(PDFObject info) throws IOException {
        if (info instanceof PDFRef) {
            mXRef.put("/Info", info);
        } else if (info instanceof PDFDictionary) {
            PDFRef ref = new PDFRef(info.getObjectNo(),
                                    info.getGenerationNo());
            setInfo(ref);
            addObject(info, false);
        }
    }

    public int getHighestObjectNo() {
        return mHighestObjNo;
    }

    /**
     * Must be called once, after every addObject call. Writer-thread failures are not thrown here;
     * check getErrors afterwards.
     */
    public void close() throws IOException, InterruptedException {
        if (mProps.mUseObjectStream) {
            int end = 0;
            // Now that we have all the streamable objects,
            // create object stream
            for (int start = 0; start < mCurObjCache.size();) {
                // Splits the cache into batches of mMaxObjsInStm, each numbered after the current
                // highest. Example: 450 cached objects with a batch size of 200 give the ranges
                // [0,200), [200,400) and [400,450) as three streams.
                end += mProps.mMaxObjsInStm;
                if (end > mCurObjCache.size()) {
                    end = mCurObjCache.size();
                }
                mQueue.add(createObjectStream(++mHighestObjNo,
                                              mCurObjCache.subList(start,
                                                                   end)));
                start += mProps.mMaxObjsInStm;
            }
        }
        // put blocks if the queue is full, so the marker is never lost. join then makes mCurOffset
        // final before the trailing data is written from this thread.
        mQueue.put(new EOF());
        mWriterThread.join();
        if (mSecurity != null) {
            int encObjNo = ++mHighestObjNo;
            mXRef.addXrefEntry(encObjNo, 0, mCurOffset, 'n');
            Logger.log(encObjNo+" 0: "+mCurOffset, 1);
            mCurOffset += createEncryptObject(encObjNo).outputObject(mOutput);
            mXRef.put("/Encrypt", new PDFRef(encObjNo, 0));
        }
        // add highest obj no to xref dict for Size entry
        byte[] id = createFileID();
        String idStr = "<"+ oracle.xdo.common.pdf.PDFString.dump(id)+">";
        // The same ID value is used for both elements of the /ID array.
        mXRef.put("/ID", "[" + idStr + idStr + "]");
        // /Size is one more than the highest number because object 0 heads the free list.
        mXRef.put("/Size", String.valueOf(mHighestObjNo+1));
        mXRef.setPosition(mCurOffset);
        mXRef.outputObject(mOutput);
        mOutput.flush();
    }

    public ArrayList<Exception> getErrors() {
        return mErrors;
    }

    /**
     * Returns the configured hex file ID as bytes if there is one. Otherwise it returns the
     * 32-byte SHA-256 digest of the current time joined with a random number.
     */
    private byte[] createFileID() {
        // 1. User provided fileID
        if (mProps.mFileID != null) {
            return fileIDStrToBytes(mProps.mFileID);
        }
        // 2. create fileID
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            Logger.log("Unexpected error!! SHA-256 is not supported.",
                       5);
            return null;
        }
        String str = System.currentTimeMillis()+"_"+Math.random();
        return md.digest(str.getBytes());
    }

    /**
     * Reads two hex digits per byte, e.g. "0A1f" gives {0x0A, 0x1F}. An odd trailing character is
     * ignored, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] fileIDStrToBytes(String fileIDStr) {
        int len = fileIDStr.length();
        byte[] b = new byte[len/2];
        for (int i = 0; i < len/2; i++) {
            String s = fileIDStr.substring(i*2, i*2+2);
            b[i] = (byte)Integer.parseInt(s, 16);
        }
        return b;
    }
}
