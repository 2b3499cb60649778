/*
 * Stand-in for the S/MIME enveloped-data object of the maker's crypto kit:
 * a body part encrypted to the certificates added, written by
 * SmimeDataContentHandler. Hands on to BouncyCastle's SMIMEEnvelopedGenerator.
 */
package oracle.security.crypto.smime;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import oracle.security.crypto.core.AlgID;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;

/**
 * Encrypts the body part to the added recipients with BouncyCastle's enveloped generator on the
 * first writeTo and keeps that envelope, so later writes repeat it and recipients added after the
 * first write are left out.
 */
public class SmimeEnveloped
{
    private final MimeBodyPart mContent;

    private final AlgID mAlgorithm;

    private final SMIMEEnvelopedGenerator mGenerator = new SMIMEEnvelopedGenerator();

    /** The encrypted content, made on the first write. */
    private SMIMEStreamingProcessor mEnvelope;

    public SmimeEnveloped(MimeBodyPart pContent, AlgID pAlgorithm)
    {
        mContent = pContent;
        mAlgorithm = pAlgorithm;
    }

    public void addRecipient(X509Certificate pCertificate) throws CertificateEncodingException
    {
        mGenerator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(pCertificate));
    }

    public String generateContentType()
    {
        return "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
    }

    /**
     * Writes the CMS EnvelopedData (BER) of the content.
     */
    void writeTo(OutputStream pOut) throws IOException
    {
        try
        {
            if (mEnvelope == null)
            {
                int keySize = mAlgorithm.getKeySize();
                JceCMSContentEncryptorBuilder builder = keySize < 0
                    ? new JceCMSContentEncryptorBuilder(mAlgorithm.getOID())
                    : new JceCMSContentEncryptorBuilder(mAlgorithm.getOID(), keySize);
                mEnvelope = (SMIMEStreamingProcessor)
                    mGenerator.generate(mContent, builder.build()).getContent();
            }
            mEnvelope.write(pOut);
        }
        catch (CMSException | SMIMEException | MessagingException e)
        {
            throw new IOException(e);
        }
    }
}
