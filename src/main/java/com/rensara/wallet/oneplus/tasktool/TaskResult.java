/*
 * Generic carrier for a task's outcome, returned by a TaskHandler's process: status, result code,
 * server timestamp, message and a typed payload.
 */
package com.rensara.wallet.oneplus.tasktool;

public class TaskResult<T> {
    private int status;
    private String response_time_stamp;

    /**
     * Starts at 1 while status starts at 0, so a result with nothing set reports code 1.
     */
    private int resultCode = 1;

    private T beanObj;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getResponse_time_stamp() {
        return response_time_stamp;
    }

    public void setResponse_time_stamp(String response_time_stamp) {
        this.response_time_stamp = response_time_stamp;
    }



    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public T getBeanObj() {
        return beanObj;
    }

    public void setBeanObj(T beanObj) {
        this.beanObj = beanObj;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
