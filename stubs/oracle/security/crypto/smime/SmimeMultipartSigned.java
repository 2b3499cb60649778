/*
 * Stand-in for the S/MIME multipart/signed object of the maker's crypto kit:
 * the content and its detached signature. Hands on to BouncyCastle's
 * SMIMESignedGenerator.
 */
package oracle.security.crypto.smime;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import oracle.security.crypto.core.AlgID;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Each addSignature call signs the content with a new BouncyCastle generator, naming the signature
 * algorithm from the digest's OID and the key's algorithm (SHA1 and RSA give SHA1withRSA), and
 * appends the resulting parts; only certificates added before signing are carried.
 */
public class SmimeMultipartSigned extends MimeMultipart
{
    private final MimeBodyPart mContent;

    private final AlgID mDigest;

    private final List<X509Certificate> mCertificates = new ArrayList<X509Certificate>();

    public SmimeMultipartSigned(MimeBodyPart pContent, AlgID pDigest)
    {
        mContent = pContent;
        mDigest = pDigest;
    }

    public void addCertificate(X509Certificate pCertificate)
    {
        mCertificates.add(pCertificate);
    }

    /**
     * Signs the content with the key (digest of this object, then the key's
     * algorithm) and takes the content and signature parts.
     */
    public void addSignature(PrivateKey pKey, X509Certificate pCertificate) throws MessagingException
    {
        try
        {
            String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(mDigest.getOID());
            SMIMESignedGenerator gen = new SMIMESignedGenerator();
            gen.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build(
                digest + "with" + pKey.getAlgorithm(), pKey, pCertificate));
            gen.addCertificates(new JcaCertStore(mCertificates));
            MimeMultipart signed = gen.generate(mContent);
            for (int i = 0; i < signed.getCount(); i++)
                addBodyPart(signed.getBodyPart(i));
            contentType = signed.getContentType();
        }
        catch (OperatorCreationException | CertificateEncodingException | SMIMEException e)
        {
            throw new MessagingException("Signing failed", e);
        }
    }

    public String generateContentType()
    {
        return getContentType();
    }
}
