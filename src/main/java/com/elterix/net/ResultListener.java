package com.elterix.net;

public interface ResultListener<T> {
    void onSuccess(T response);

    void onFailure2(int code, String error);
}
