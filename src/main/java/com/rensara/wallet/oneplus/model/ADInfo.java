package com.rensara.wallet.oneplus.model;

import java.io.Serializable;

/**
 * An announcement; sent with the app's version and package to ask for them.
 */
public class ADInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appVersionCode;
    private String packageName;
    private String title;
    private String content;

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
