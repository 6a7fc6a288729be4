/*
 * Replaces the SSL socket factory of one OkHttp client so that its HTTPS connections trust a given
 * set of certificates. installCertificates turns the certificate streams into trust managers
 * through buildTrustManagers, wraps them in a TLS context and sets that context's socket factory
 * on the client held since construction. The streams are read and closed along the way, so each
 * one can be installed only once. Failures are printed and swallowed: the client is either left
 * with the factory it had or given one built on the default trust managers.
 */
package com.elterix.net;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Holds the OKHttpClient instance that will be affected by this
 * helper class, all of the scenarios it handles and creates will
 * affect the {@code client} object's ability to make https requests
 * for the current application.
 */
public final class CertificateConfigurator {

    /**
     * The client object that will be modified
     */
    OkHttpClient client;

    /**
     * Constructs a configurator for the given client
     *
     * @param client
     */
    public CertificateConfigurator(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Builds trust managers backed by a key store holding the given
     * certificates.
     *
     * @return TrustManager[] of the trust managers, or null if no certificate
     * was given or building failed
     */
    private static TrustManager[] buildTrustManagers(InputStream... certInputStream) {
        // A null or empty array gives null, and SSLContext.init treats null as a request for the
        // platform's default trust managers.
        if (null == certInputStream || certInputStream.length <= 0) {
            return null;
        }
        TrustManager[] managers = null;
        try {
            // Prepare the KeyStore for the local certs
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream creates an empty key store, which only the entries added
            // below fill.
            ks.load(null);

            int index = 0;
            // Add all or our provided CA certs
            for (InputStream certStream : certInputStream) {
                // Aliases come from position, so three streams become aliases "0", "1" and "2". A
                // stream that can't be parsed throws out of the loop into the catches below, so no
                // trust managers are returned.
                ks.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(certStream));

                // Each stream is closed right after its certificate is read, and an error while
                // closing is ignored.
                if (certStream != null) {
                    try {
                        certStream.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Perpare the TrustManager from default algorithm
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // The factory builds trust managers that use the certificates stored above as their
            // trust anchors.
            tmf.init(ks);
            managers = tmf.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Every failure ends here with managers still null, which installCertificates turns
            // into default trust.
            e.printStackTrace();
        }
        return managers;
    }

    /**
     * Installs an SSL socket factory on the client that trusts the provided
     * certificates.
     *
     * @param certs The certificate streams to trust.
     */
    public final void installCertificates(InputStream[] certs) {
        TrustManager[] trustManagers = buildTrustManagers(certs);
        // Without usable certificates the platform's default trust managers are used
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so the context presents no client certificate.
            sslContext.init(null, trustManagers, new SecureRandom());
            SSLSocketFactory sf = sslContext.getSocketFactory();
            // This replaces any factory set earlier, including the one set by RequestManager's
            // constructor.
            client.setSslSocketFactory(sf);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    /**
     * This TrustManager accepts every client, and checks a server's certificates
     * as the platform does.
     */
    public final class PermissiveTrustManager implements X509TrustManager {

        public final void checkClientTrusted(X509Certificate[] cert, String authType) {

        }

        public final void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
            new PlatformTrustManager(CertificateConfigurator.this).checkServerTrusted(cert, authType);
        }

        public final X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
