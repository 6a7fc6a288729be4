/*
 * Marker annotation with no values; it is kept at runtime so reflection can detect it.
 */
package com.rensara.wallet.oneplus.alipay;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DontSign {
}
