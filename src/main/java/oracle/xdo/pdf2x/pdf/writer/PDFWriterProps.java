/*
 * Holds the writer's settings, with defaults set in init, and updates them from string values
 * through setProperty. Each update is checked against the settings already in place; a conflicting
 * value is logged and the previous value kept. Because of this, the order of setProperty calls
 * matters. getProperties exports the same keys back to a Properties object.
 */
package oracle.xdo.pdf2x.pdf.writer;

import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.generator.pdf.PropsUtil;

/**
 * Property values are set using setProperty(key,value) method.
 *
 * All property names start with "pdf-".
*/
public class PDFWriterProps {
    public static final int ENC_LEVEL_RC4_40 = 0;
    public static final int ENC_LEVEL_RC4_128 = 1;
    public static final int ENC_LEVEL_AES_128 = 2;
    public float   mPDFVersion;
    public boolean mUseObjectStream;
    public int     mMaxObjsInStm;
    public boolean mUseXRefStream;
    /**
     * Defaults to ENC_LEVEL_AES_128 (2). Setting pdf-version below 1.5 is therefore refused unless
     * the encryption level is lowered first.
     */
    public int     mEncryptionLevel;
    public String  mFileID;

    public PDFWriterProps() {
        init();
    }

    public void init() {
        mPDFVersion     = 1.7f;
        mUseObjectStream= false;
        // Batch size that close uses when splitting cached objects into object streams.
        mMaxObjsInStm   = 200;
        mUseXRefStream  = false;
        mFileID         = null;
        mEncryptionLevel= ENC_LEVEL_AES_128;
    }

    /**
     * Keys that match no branch are ignored without any log. Example with defaults:
     * ("pdf-version","1.4") is refused because the level is 2, so the version stays 1.7. Setting
     * ("pdf-encryption-level","1") first lets the same call succeed.
     */
    public void setProperty(String key, String val) {
        if (key.equals("pdf-version")) {
            float value = FormatUtil.parseFloat(this, key, val, this.mPDFVersion);

            // The checks run in order and only the first matching one is logged; the stored
            // version is left unchanged.
            if (value < 1.5f && (this.mUseXRefStream ||
                                 this.mUseObjectStream)) {
                Logger.log("pdf-version must be above 1.5 when object stream and/or cross-reference stream is used is used:  pdf-version specified="
                           +value+", using default pdf-version="+mPDFVersion,
                           5);
            } else if (value < 1.7f && this.mEncryptionLevel == 3) {
                Logger.log("pdf-version must be 1.7 when encryption level 3 is used:  pdf-version specified="
                           +value+", using default pdf-version="+mPDFVersion,
                           5);
            } else if (value < 1.5f && this.mEncryptionLevel == ENC_LEVEL_AES_128) {
                Logger.log("pdf-version must be over 1.5 when encryption level 2 is used:  pdf-version specified="
                           +value+", using default pdf-version="+mPDFVersion,
                           5);
            } else if (value < 1.4f && this.mEncryptionLevel == ENC_LEVEL_RC4_128) {
                Logger.log("pdf-version must be 1.4 when encryption level 1 is used:  pdf-version specified="
                           +value+", using default pdf-version="+mPDFVersion,
                           5);
            } else {
                mPDFVersion      = value;
            }
        } else if (key.equals("pdf-use-xref-stream")) {
            boolean  value   = parseBoolean(val);
            if (value == true && mPDFVersion < 1.5f) {
                Logger.log("pdf-version must be above 1.5 when cross-reference stream is used: pdf-version="
                           +mPDFVersion+".  Cross-referenc stream is not used.",
                           5);
            } else if (value == false && mUseObjectStream) {
                Logger.log("Cross-reference stream must be used when using object stream.",
                           5);
            } else {
                mUseXRefStream = value;
            }
        } else if (key.equals("pdf-use-object-stream")) {
            boolean  value    = parseBoolean(val);
            if (value == true && mPDFVersion < 1.5f) {
                Logger.log("pdf-version must be above 1.5 when cross-reference stream is used: pdf-version="
                           +mPDFVersion+".  Cross-referenc stream is not used.",
                           5);
            } else if (value == true && mUseXRefStream != true) {
                Logger.log("Cross-reference stream must be used when using object stream.",
                           5);
            } else {
                mUseObjectStream = value;
            }
        } else if (key.equals("pdf-max-objects-in-stream")) {
            // Passes the current value to FormatUtil.parseInt along with the input string.
            mMaxObjsInStm = FormatUtil.parseInt(this, key, val, this.mMaxObjsInStm);
        } else if (key.equals("pdf-fileid")) {
            mFileID = val;
        } else if (key.equals("pdf-encryption-level")) {
            int value = FormatUtil.parseInt(this, key, val, this.mEncryptionLevel);
            // Level 3 needs version 1.7, level 2 needs 1.5 and level 1 needs 1.4, each judged
            // against the version already set. Level 0 is accepted at any version.
            if (value == 3 && mPDFVersion < 1.7f) {
                Logger.log("pdf-version must be 1.7 when encryption level 3 is used:  pdf-version specified="
                           +value+".  Encryption level is not set.",
                           5);
            } else if (value == ENC_LEVEL_AES_128 && mPDFVersion < 1.5f) {
                Logger.log("pdf-version must be above 1.5 when encryption level 2 is used:  pdf-version specified="
                           +value+".  Encryption level is not set.",
                           5);
            } else if (value == ENC_LEVEL_RC4_128 && mPDFVersion < 1.4f) {
                Logger.log("pdf-version must be above 1.4 when encryption level 1 is used:  pdf-version specified="
                           +value+".  Encryption level is not set.",
                           5);
            } else {
                mEncryptionLevel = value;
            }
        }
    }

    /**
     * Exports every setting under the same keys that setProperty accepts.
     */
    public void getProperties(Properties props) {
        PropsUtil.putFloat(props, "pdf-version", mPDFVersion);
        PropsUtil.putBoolean(props, "pdf-use-object-stream", mUseObjectStream);
        PropsUtil.putBoolean(props, "pdf-use-xref-stream", mUseXRefStream);
        PropsUtil.putInt(props, "pdf-max-objects-in-stream", mMaxObjsInStm);
        PropsUtil.putString(props, "pdf-fileid", mFileID);
        PropsUtil.putInt(props, "pdf-encryption-level", mEncryptionLevel);
    }

    @Override
    public String toString() {
        String rtn = "PDFVersion="+mPDFVersion+"\n";
        rtn += "UseObjectSteam="+Boolean.toString(mUseObjectStream)+"\n";
        rtn += "UseXRefSteam="+Boolean.toString(mUseXRefStream)+"\n";
        rtn += "MaxObjsInStm="+Integer.toString(mMaxObjsInStm)+"\n";
        rtn += "FileID="+mFileID+"\n";
        rtn += "EncryptionLevel="+mEncryptionLevel;
        return rtn;
    }

    /**
     * Only the exact lowercase "true" is true; "TRUE", "yes" and "" are false, and a null value
     * throws NullPointerException.
     */
    protected boolean parseBoolean(String val) {
        if (val.equals("true")) {
            return true;
        } else {
            // any other value is false
            return false;
        }
    }

    /**
     * Same rule as parseBoolean: only the exact string "true" gives true.
     */
    protected boolean stringToBoolean(String b) {
        if (b.equals("true")) {
            return true;
        } else {
            return false;
        }
    }
}
