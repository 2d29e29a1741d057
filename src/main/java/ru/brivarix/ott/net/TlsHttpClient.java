/*
 * Provides an Apache HttpClient whose connection manager sends plain http on port 80 and https on
 * port 443 through a custom socket factory. That factory builds TLS sockets from its own
 * SSLContext, which is initialised with the platform's default trust managers. On layered sockets
 * it also checks the host name with a browser-compatible verifier. SingleClientConnManager manages
 * a single connection, so one client instance handles its requests one after another.
 */
package ru.brivarix.ott.net;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public final class TlsHttpClient extends DefaultHttpClient {

    private X509TrustManager tm = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * @return SSLSocketFactory.
     */
    private TrustingSocketFactory createSslSocketFactory() {
        TrustingSocketFactory factory;
        try {
            // The empty BKS store is passed to the base constructor, but the sockets themselves
            // come from sslContext. Any setup failure is rethrown as an AssertionError, so
            // creating the connection manager fails outright.
            KeyStore trusted = KeyStore.getInstance("BKS");
            trusted.load(null, null);
            factory = new TrustingSocketFactory(trusted);
            // The browser-compatible verifier lets a wildcard certificate name match any number of
            // subdomain levels.
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return factory;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }


    @Override
    protected final ClientConnectionManager createClientConnectionManager() {
        // DefaultHttpClient calls this when it first needs a connection manager. The registry
        // picks the socket factory by URL scheme.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", createSslSocketFactory(), 443));
        return new SingleClientConnManager(getParams(), registry);
    }

    /**
     * Both socket-creation paths are overridden, so every https socket comes from sslContext and
     * not from the base class's own context.
     */
    public final class TrustingSocketFactory extends SSLSocketFactory {

        /**
         * SSLContext.getInstance can throw NoSuchAlgorithmException while the field is being
         * initialised, which is why the constructor declares that exception.
         */
        private SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustingSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // default system trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public final Socket createSocket() throws IOException {
            // Returns an unconnected TLS socket for the connection manager to connect.
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public final Socket createSocket(Socket socket, String host, int port,
                                         boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
            // the layered socket skips the base class host check, so verify it here
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

    }

}
