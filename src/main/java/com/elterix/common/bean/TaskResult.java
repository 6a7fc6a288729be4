package com.elterix.common.bean;

/**
 * The result of an SDK job: result_code ("0" for success), result_msg and data.
 */
public class TaskResult<T> {
    private String result_code;
    private String result_msg;
    private T data;

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_msg() {
        return result_msg;
    }

    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
