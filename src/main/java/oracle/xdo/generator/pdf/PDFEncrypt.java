/*
 * Writes the standard security handler's encryption dictionary as an indirect PDF object. It takes
 * the owner and user values, the permission flags and the optional OE, UE and Perms entries from
 * the PDFStandardSecurity passed to the constructor, and picks the revision, version and key
 * length from the encryption level. The dictionary text is collected through print, printL and
 * printB and then written to the stream in one write.
 */
package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * @see PDFStandardSecurity
 */
public class PDFEncrypt extends PDFObject {

  /* encryption level */
  private int mEncryptionLevel   = 0;

  /**
   * The object and generation numbers form the "n g obj" header; encLevel selects the variant in
   * output, where values outside 0 to 3 leave out /R, /V and /Length.
   */
  public PDFEncrypt(int objNo, int genNo, PDFStandardSecurity sec, int encLevel) {
    mObjNo = objNo;
    mGenNo = genNo;

    setSecurity(sec);

    mEncryptionLevel = encLevel;
  }

  public long output(OutputStream out) throws IOException {
    int perms = mSecurity.getPermissions();
    byte[] o = mSecurity.getO();
    byte[] u = mSecurity.getU();
    byte[] oe = mSecurity.getOE();
    byte[] ue = mSecurity.getUE();
    byte[] Perms = mSecurity.getPerms();

    printL(getIDString() + "obj");
    printL("<<");

    printL("/Filter /Standard");
    print("/O (");
    // Raw byte values go through PDFString.escape before being placed inside the literal-string
    // parentheses.
    printB(PDFString.escape(o));
    printL(")");
    print("/U (");
    printB(PDFString.escape(u));
    printL(")");
    if (oe != null) {
      print("/OE (");
      printB(PDFString.escape(oe));
      printL(")");
    }
    if (ue != null) {
      print("/UE (");
      printB(PDFString.escape(ue));
      printL(")");
    }
    printL("/P " + perms);
    if (Perms != null) {
      print("/Perms (");
      printB(PDFString.escape(Perms));
      printL(")");
    }

    // Level 0 gives revision 2 with a 40-bit key, and level 1 gives revision 3 with a 128-bit key.
    // Level 2 adds an AESV2 crypt filter with a 16-byte key, and level 3 an AESV3 filter with a
    // 32-byte key, both applied to strings and streams.
    switch (mEncryptionLevel) {
    case 0:
      printL("/R 2");
      printL("/V 1");
      printL("/Length 40");
      break;
    case 1:
      printL("/R 3");
      printL("/V 2");
      printL("/Length 128");
      break;
    case 2:
      printL("/R 4");
      printL("/V 4");
      printL("/Length 128");
      printL("/CF<</StdCF<</Length 16/AuthEvent/DocOpen/CFM/AESV2>>>>");
      printL("/StrF/StdCF");
      printL("/StmF/StdCF");
      break;
    case 3:
      printL("/R 6");
      printL("/V 5");
      printL("/Length 256");
      printL("/CF<</StdCF<</Length 32/AuthEvent/DocOpen/CFM/AESV3>>>>");
      printL("/StrF/StdCF");
      printL("/StmF/StdCF");
      break;
    default: break;
    }

    printL(">>");
    printL("endobj");

    // The return value is the exact number of bytes written for this object.
    byte[] contents = getBytes();
    out.write(contents);
    return contents.length;
  }
}
