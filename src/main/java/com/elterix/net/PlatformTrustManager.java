/*
 * Server certificate chains are judged by the platform's default trust manager, which is rebuilt
 * from the JVM's default trust store on every check; setup failures are reported as
 * CertificateException.
 */
package com.elterix.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
    public PlatformTrustManager(final CertificateConfigurator configurator) {
        this.configurator = configurator;
    }

    public final void checkClientTrusted(final X509Certificate[] cert, final String authorizationMethod) {
    }

    public final void checkServerTrusted(final X509Certificate[] cert, final String authorizationMethod) throws CertificateException {
        try {
            // A new factory is built for each check using the current default algorithm, and its
            // first trust manager is taken as the X509 one.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JVM's default trust store.
            tmf.init((KeyStore) null);
            ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(cert, authorizationMethod);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            // Wrapping keeps to the interface's declared exception, so callers handle setup errors
            // the same way as a rejected chain.
            throw new CertificateException(e);
        }
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    final CertificateConfigurator configurator;
}
