/*
 * Write-only body: auth_token has a setter here and no getter.
 */
package com.rensara.wallet.oneplus.task.bean.request;

/**
 * Asks the server for the user agreement.
 */
public class RequestSoftAgree {
    private String auth_token;

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }
}
