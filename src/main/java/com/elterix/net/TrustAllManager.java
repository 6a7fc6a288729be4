package com.elterix.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    public TrustAllManager(final CertificateConfigurator configurator) {
        this.configurator = configurator;
    }

    public final void checkClientTrusted(final X509Certificate[] cert, final String authorizationMethod) {
    }

    public final void checkServerTrusted(final X509Certificate[] cert, final String authorizationMethod) {
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    final CertificateConfigurator configurator;
}
