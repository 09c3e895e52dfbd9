/*
 * Supplies TLS sockets to the Apache HTTP client from a private SSLContext whose only trust
 * manager is a SystemTrustManager built on this factory. The constructor finishes init before any
 * createSocket call can reach the context. Plain sockets come straight from that context. Layered
 * sockets, wrapped over an existing connection, are also checked against the hostname verifier
 * inherited from the base class.
 */
package com.calderio.net.base;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Sockets come from its own TLS context, whose trust decisions are made by SystemTrustManager
 * using the platform default store, not the keystore given to super.
 */
public final class SystemTrustSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run after super() and before the constructor body, so the context exists
     * when init is called.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public SystemTrustSocketFactory(final KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // Passing null key managers means no client certificate is offered.
        final TrustManager tm = new SystemTrustManager(this);
        // The null SecureRandom lets the provider pick its default source of randomness.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public final Socket createSocket() throws IOException {

        // Returns an unconnected socket, which the caller connects later.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(final Socket socket, final String host,
                                     final int port, final boolean autoClose) throws IOException {

        // The cast holds because an SSLContext socket factory returns SSLSocket instances.
        final SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // layered sockets bypass the base class check, so verify the host here
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

}
