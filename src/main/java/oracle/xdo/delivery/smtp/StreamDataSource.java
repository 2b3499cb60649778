package oracle.xdo.delivery.smtp;

import javax.mail.util.ByteArrayDataSource;

/**
 * A read-only data source over bytes read from a stream.
 */
public class StreamDataSource extends ByteArrayDataSource
{
    public StreamDataSource(byte[] pData, String pContentType)
    {
        super(pData, pContentType);
    }
}
