/*
 * Supplies an Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, set up with
 * the platform's default X509 trust manager rather than the key store passed to the constructor.
 * createAllowAll builds it over an empty key store and sets browser-compatible hostname checking,
 * which the layered createSocket applies before returning the socket.
 */
package com.evrovan.pay.sdk.net.ssl;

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
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 获取一个使用系统默认证书校验的工厂
 *
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * These initializers throw checked exceptions, which Java allows only because the constructor
     * declares them, so any new constructor must declare NoSuchAlgorithmException and
     * KeyStoreException too. They run after super returns, so both fields exist before init below.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private TrustManager trustManager = defaultTrustManager();

    private static X509TrustManager defaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust anchors; the first
        // X509TrustManager it offers is used.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    public TrustAllSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider pick its own.
        sslContext.init(null, new TrustManager[] { trustManager }, null);
    }

    /**
     * 创建使用系统默认证书校验的SSLSocketFactory
     */
    public static SSLSocketFactory createAllowAll()
            throws KeyStoreException, NoSuchAlgorithmException,
            CertificateException, IOException,
            KeyManagementException, UnrecoverableKeyException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and password yields an empty store, which only feeds the
        // superclass; the overridden createSocket methods use sslContext instead.
        trustStore.load(null, null);
        TrustAllSocketFactory factory = new TrustAllSocketFactory(trustStore);
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        return factory;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
