package oracle.xdo.delivery.smtp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A read-only data source over bytes read from a stream.
 */
public class StreamDataSource implements DataSource
{
    private final byte[] mData;

    private final String mContentType;

    public StreamDataSource(byte[] pData, String pContentType)
    {
        mData = pData;
        mContentType = pContentType;
    }

    public String getContentType()
    {
        return mContentType;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(mData);
    }

    public String getName()
    {
        return "stream";
    }

    public OutputStream getOutputStream() throws IOException
    {
        throw new IOException("StreamDataSource is read-only");
    }
}
