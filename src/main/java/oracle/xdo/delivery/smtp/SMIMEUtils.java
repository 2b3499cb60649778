/*
 * Turns a MIME multipart into an S/MIME encrypted envelope or a signed multipart using the
 * imported S/MIME library. encryptData gets an envelope from getEnvelopedMessage, which maps one
 * of the ENCRYPT_* codes to a cipher, then adds each recipient certificate read from a file.
 * signData signs with the key entry under the first alias of a PKCS#12 file. Both results are
 * typed loosely, and generateContentType gives the matching Content-Type value for either kind.
 */
package oracle.xdo.delivery.smtp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.RC2AlgorithmIdentifier;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeMultipartSigned;
import oracle.xdo.common.log.Logger;
import oracle.xdo.delivery.DeliveryException;

public class SMIMEUtils {
    /**
     * Codes 0 to 7 select a cipher in getEnvelopedMessage; NUM_ENCRYPT_ALGOS is the count of these
     * codes.
     */
    public static final int ENCRYPT_RC2_40 = 0;
    public static final int ENCRYPT_RC2_64 = 1;
    public static final int ENCRYPT_RC2_128 = 2;
    public static final int ENCRYPT_DES = 3;
    public static final int ENCRYPT_DES_EDE3 = 4;
    public static final int ENCRYPT_AES_128 = 5;
    public static final int ENCRYPT_AES_192 = 6;
    public static final int ENCRYPT_AES_256 = 7;
    public static final int NUM_ENCRYPT_ALGOS = 8;

    public SMIMEUtils() {
    }

    /**
     * The multipart is wrapped in a single body part, which becomes the envelope's content.
     */
    public static Object encryptData(int encryptionAlgo, String receiverCertificates, Multipart multipart) throws DeliveryException {
        InputStream fis = null;
        try {
            MimeBodyPart bp = new MimeBodyPart();
            bp.setContent(multipart);

            SmimeEnveloped envelope = (SmimeEnveloped) getEnvelopedMessage(bp, encryptionAlgo);

            // Read the recipient X509 certificate from a data file
            fis = new BufferedInputStream(new FileInputStream(receiverCertificates));
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Add recipient certificates, one by one.
            while (true) {
                X509Certificate recipientCert = null;
                try {
                    // A file holding three concatenated certificates yields three recipients; an
                    // empty file yields an envelope with none.
                    recipientCert = (X509Certificate) cf.generateCertificate(fis);
                    envelope.addRecipient(recipientCert);
                    Logger.log("Recipiend cert added: " + recipientCert.toString(), 1);
                } catch( CertificateException ce ) {
                    break;
                }
            }

            return envelope;
        } catch (Exception e) {
            // This also wraps the RuntimeException thrown for an unknown algorithm code.
            throw new DeliveryException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Maps a code to a cipher; for example, code 2 gives RC2 with a 128-bit key and code 7 gives
     * AES-256 in CBC mode.
     */
    public static Object getEnvelopedMessage(MimeBodyPart bodyPart, int encryptionAlgo) throws MessagingException, IOException {

        SmimeEnveloped envelope = null;

        if (encryptionAlgo == ENCRYPT_RC2_40) {
            envelope = new SmimeEnveloped(bodyPart, new RC2AlgorithmIdentifier(40));
        } else if (encryptionAlgo == ENCRYPT_RC2_64) {
            envelope = new SmimeEnveloped(bodyPart, new RC2AlgorithmIdentifier(64));
        } else if (encryptionAlgo == ENCRYPT_RC2_128) {
            envelope = new SmimeEnveloped(bodyPart, new RC2AlgorithmIdentifier(128));
        } else if (encryptionAlgo == ENCRYPT_DES) {
            envelope = new SmimeEnveloped(bodyPart, Smime.dES_CBC);
        } else if (encryptionAlgo == ENCRYPT_DES_EDE3) {
            envelope = new SmimeEnveloped(bodyPart, Smime.dES_EDE3_CBC);
        } else if (encryptionAlgo == ENCRYPT_AES_128) {
            envelope = new SmimeEnveloped(bodyPart, AlgID.aes128_CBC);
        } else if (encryptionAlgo == ENCRYPT_AES_192) {
            envelope = new SmimeEnveloped(bodyPart, AlgID.aes192_CBC);
        } else if (encryptionAlgo == ENCRYPT_AES_256) {
            envelope = new SmimeEnveloped(bodyPart, AlgID.aes256_CBC);
        } else {
            // Any value outside 0 to 7 reaches this branch.
            throw new RuntimeException("Unrecognized algorithm option.");
        }

        return envelope;
    }

    public static Multipart signData(String senderPKCS12File, String senderPKCS12Password, MimeMultipart content) throws DeliveryException {
        File file = null;

        SmimeMultipartSigned sig = null;

        try {

            MimeBodyPart bp = new MimeBodyPart();
            bp.setContent(content);
            // The signature digest is SHA-1.
            sig = new SmimeMultipartSigned(bp, AlgID.sha1);

            PrivateKey signerKey = null;
            X509Certificate signerCert = null;

            // load the signing keys from given .p12 file
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Without a password the key store is loaded and keys are read with a null password.
            char[] password = null;
            if (senderPKCS12Password != null) {
                password = senderPKCS12Password.toCharArray();
            }

            FileInputStream fin = null;
            try {
                fin = new FileInputStream(senderPKCS12File);
                ks.load(fin, password);
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Only the first alias is used; if that entry holds no private key or no certificate,
            // signing fails even when a later entry would work.
            Enumeration e = ks.aliases();
            String alias = null;
            if (e != null && e.hasMoreElements()) {
                alias = (String) e.nextElement();
                signerKey = (PrivateKey) ks.getKey(alias, password);
                signerCert = (X509Certificate) ks.getCertificate(alias);
            } else {
                // This exception is caught below and wrapped in another DeliveryException.
                throw new DeliveryException("PKCS-12 file invalid");
            }

            if (signerCert != null && signerKey != null) {
                sig.addCertificate(signerCert);
                // The signer certificate is embedded before the signature is added, so recipients
                // can verify it without a separate lookup.
                sig.addSignature(signerKey, signerCert);
            } else {
                throw new DeliveryException("PKCS-12 file invalid");
            }
            return sig;
        } catch (Exception e) {
            throw new DeliveryException(e);
        }
    }

    /**
     * Returns null for any object that is neither a signed multipart nor an envelope.
     */
    public static String generateContentType(Object obj) {

        if (obj instanceof SmimeMultipartSigned)
            return (((SmimeMultipartSigned) obj).generateContentType());
        if (obj instanceof SmimeEnveloped)
            return (((SmimeEnveloped) obj).generateContentType());
        return null;
    }
}
