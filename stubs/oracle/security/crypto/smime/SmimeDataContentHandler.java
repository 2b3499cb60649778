/*
 * Stand-in for the S/MIME content handler of the maker's crypto kit, named
 * in the mail handler's mailcap: writes enveloped data, signatures that
 * BouncyCastle makes as they are written, and signed multiparts.
 */
package oracle.security.crypto.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMEStreamingProcessor;

public class SmimeDataContentHandler implements DataContentHandler
{
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor pFlavor, DataSource pSource) throws IOException
    {
        return getContent(pSource);
    }

    /**
     * Returns a multipart as a MimeMultipart, anything else as its stream.
     */
    public Object getContent(DataSource pSource) throws IOException
    {
        try
        {
            if (pSource.getContentType().toLowerCase().startsWith("multipart/"))
                return new MimeMultipart(pSource);
            return pSource.getInputStream();
        }
        catch (MessagingException e)
        {
            throw new IOException(e);
        }
    }

    public void writeTo(Object pObject, String pMimeType, OutputStream pOut) throws IOException
    {
        try
        {
            if (pObject instanceof SmimeEnveloped)
                ((SmimeEnveloped) pObject).writeTo(pOut);
            else if (pObject instanceof SMIMEStreamingProcessor)
                ((SMIMEStreamingProcessor) pObject).write(pOut);
            else if (pObject instanceof Multipart)
                ((Multipart) pObject).writeTo(pOut);
            else
                throw new IOException("Unsupported S/MIME content: " + pObject.getClass().getName());
        }
        catch (MessagingException e)
        {
            throw new IOException(e);
        }
    }
}
