/*
 * Serializable single-field holder for a cplc string, read and written through its getter and
 * setter.
 */
package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

public class CplcBean implements Serializable {
    private String cplc;

    public String getCplc() {
        return cplc;
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }
}
