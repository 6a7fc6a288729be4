/*
 * Generic envelope: T is the type of data, which getData returns as is, null when it was never
 * set.
 */
package com.rensara.wallet.oneplus.task.bean.response;

/**
 * A server answer: status 1 for success, and its data.
 */
public class ResponseCommon<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
