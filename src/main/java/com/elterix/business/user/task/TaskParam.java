/*
 * Carries the Context and the raw input string into a task; the input may be null, as getCplc and
 * cardListQuery pass it.
 */
package com.elterix.business.user.task;

import android.content.Context;

public class TaskParam {
    private final Context context;
    private final String inputParam;

    public TaskParam(Context context, String inputParam) {
        this.context = context;
        this.inputParam = inputParam;
    }

    public Context getContext() {
        return context;
    }

    public String getInputParam() {
        return inputParam;
    }
}
