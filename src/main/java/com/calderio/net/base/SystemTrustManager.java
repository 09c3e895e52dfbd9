/*
 * Passes every X.509 trust decision to the platform's default trust manager. That manager is the
 * first X509TrustManager returned by the default-algorithm TrustManagerFactory initialised with a
 * null KeyStore, which selects the system's installed trust anchors. The constructor throws
 * NoSuchAlgorithmException if the algorithm is unavailable, or KeyStoreException if the factory
 * returns no X.509 manager. Each check throws CertificateException when the delegate rejects the
 * chain, and the caller's handshake then fails.
 */
package com.calderio.net.base;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {
    final SystemTrustSocketFactory factory;
    private final X509TrustManager delegate;

    SystemTrustManager(final SystemTrustSocketFactory factory)
            throws NoSuchAlgorithmException, KeyStoreException {

        this.factory = factory;
        // delegate to the platform's default trust store
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        tmf.init((KeyStore) null);
        X509TrustManager found = null;
        // The first X.509 manager wins; any others are ignored.
        for (final TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        delegate = found;
    }

    /**
     * Checks a client's certificate chain, used when this side acts as the server; the call goes
     * to the delegate unchanged.
     */
    @Override
    public final void checkClientTrusted(final X509Certificate[] chain,
                                         final String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain,
                                         final String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {

        // Lists the issuers the delegate accepts, which are the system trust anchors.
        return delegate.getAcceptedIssuers();
    }
}
