/*
 * Write-only request body: the two setters fill content and user_id, and nothing in this class
 * reads them back.
 */
package com.rensara.wallet.oneplus.task.bean.request;

/**
 * Feedback for the server: its text and the user's mobile number.
 */
public class RequestFeedback {
    private String content;
    private String user_id;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
