/*
 * Supplies JavaMail with sockets that reach the mail server through an HTTP proxy's CONNECT
 * tunnel. Each create method ends at createSocket(), which returns an unconnected TunnelSocket;
 * connecting that socket asks HTTPClient.makeProxyConnection for the tunnel and then serves every
 * stream, timeout and address call from it. The proxy host and port are read from the enclosing
 * factory at connect time, so setHttpProxy has to be called before any of its sockets connects.
 */
package oracle.xdo.delivery.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import javax.net.SocketFactory;

import oracle.xdo.delivery.http.HTTPClient;

/**
 * Makes sockets that reach the mail server through an HTTP proxy's CONNECT
 * tunnel. JavaMail creates an unconnected socket and connects it, so the
 * socket opens the tunnel when it is connected.
 */
public class ProxySocketFactory extends SocketFactory
{
    private String mProxyHost;

    private int mProxyPort;

    /**
     * Returns a new factory, to be pointed at a proxy with setHttpProxy.
     */
    public static SocketFactory getDefault()
    {
        // Each call returns a new factory, so proxy settings are not shared between callers; the
        // declared type is SocketFactory, so a caller must cast to reach setHttpProxy.
        return new ProxySocketFactory();
    }

    public void setHttpProxy(String pHost, int pPort)
    {
        mProxyHost = pHost;
        mProxyPort = pPort;
    }

    public Socket createSocket()
    {
        return new TunnelSocket();
    }

    public Socket createSocket(String pHost, int pPort) throws IOException
    {
        Socket s = createSocket();
        // This connect has no timeout argument, so it goes through connect(endpoint, 0).
        s.connect(new InetSocketAddress(pHost, pPort));
        return s;
    }

    public Socket createSocket(InetAddress pHost, int pPort) throws IOException
    {
        // The address is handed on in textual form, so the tunnel is asked for that IP literal
        // rather than a host name.
        return createSocket(pHost.getHostAddress(), pPort);
    }

    public Socket createSocket(String pHost, int pPort, InetAddress pLocalHost, int pLocalPort)
        throws IOException
    {
        // The local address and port are ignored; the local end is whatever the proxy connection
        // uses.
        return createSocket(pHost, pPort);
    }

    public Socket createSocket(InetAddress pHost, int pPort, InetAddress pLocalHost,
                               int pLocalPort) throws IOException
    {
        return createSocket(pHost, pPort);
    }

    /**
     * A socket whose connect opens the tunnel to the endpoint; its streams
     * are the tunnel's.
     */
    private class TunnelSocket extends Socket
    {
        /**
         * Null until connect; getInputStream, getOutputStream and getLocalAddress need a connect
         * first.
         */
        private Socket mTunnel;

        private InetSocketAddress mEndpoint;

        /**
         * Holds a read timeout set before connect, so that it can be applied to the tunnel once
         * the tunnel exists.
         */
        private int mTimeout;

        public void connect(SocketAddress pEndpoint) throws IOException
        {
            connect(pEndpoint, 0);
        }

        public void connect(SocketAddress pEndpoint, int pTimeout) throws IOException
        {
            // The endpoint must be an InetSocketAddress or the cast throws; getHostString gives
            // the name or literal as given, without a reverse lookup.
            mEndpoint = (InetSocketAddress) pEndpoint;
            mTunnel = HTTPClient.makeProxyConnection(mEndpoint.getHostString(),
                                                     mEndpoint.getPort(), mProxyHost,
                                                     mProxyPort, null, null, null);
            mTunnel.setSoTimeout(mTimeout);
        }

        public boolean isConnected()
        {
            // Reports the tunnel's state; before connect it is false.
            return mTunnel != null && mTunnel.isConnected();
        }

        public boolean isClosed()
        {
            return mTunnel != null && mTunnel.isClosed();
        }

        public InputStream getInputStream() throws IOException
        {
            return mTunnel.getInputStream();
        }

        public OutputStream getOutputStream() throws IOException
        {
            return mTunnel.getOutputStream();
        }

        /**
         * The value is kept even without a tunnel, and getSoTimeout answers from this field rather
         * than from the tunnel.
         */
        public void setSoTimeout(int pTimeout) throws SocketException
        {
            mTimeout = pTimeout;
            if (mTunnel != null)
                mTunnel.setSoTimeout(pTimeout);
        }

        public int getSoTimeout()
        {
            return mTimeout;
        }

        public InetAddress getInetAddress()
        {
            // InetSocketAddress.getAddress is null for an unresolved endpoint, so this can be null
            // even after connect.
            return mEndpoint == null ? null : mEndpoint.getAddress();
        }

        public InetAddress getLocalAddress()
        {
            return mTunnel.getLocalAddress();
        }

        public int getPort()
        {
            return mEndpoint == null ? 0 : mEndpoint.getPort();
        }

        public void close() throws IOException
        {
            // Closing before connect has nothing to close and does nothing.
            if (mTunnel != null)
                mTunnel.close();
        }
    }
}
