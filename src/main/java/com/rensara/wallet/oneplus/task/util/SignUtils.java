/*
 * Signs the UTF-8 bytes of content with an RSA private key given as Base64 PKCS#8 text, and
 * returns the signature as one Base64 line.
 */
package com.rensara.wallet.oneplus.task.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
    /** the content signed SHA1withRSA by the Base64 PKCS#8 key, in Base64; "" (unsigned) when the key is unusable */
    public static String sign(String content, String rsaPrivateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaPrivateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line with no trailing newline.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure ends here with the trace printed, a null content or a bad key
            // included.
            e.printStackTrace();
            return "";
        }
    }
}
