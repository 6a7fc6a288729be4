/*
 * Hostname checks for HTTPS sessions, handed off entirely to the JVM-wide default verifier that
 * HttpsURLConnection holds.
 */
package com.elterix.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class PlatformHostnameVerifier implements HostnameVerifier {
    public PlatformHostnameVerifier(final RequestManager manager) {
        this.manager = manager;
    }

    public final boolean verify(String host, SSLSession sess) {
        // The default is looked up on each call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier also applies here.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
    }

    final RequestManager manager;
}
