/*
 * Per-tag logging rule read by LogUtil: the tag it matches, the tag to show in its place, and
 * whether lines are logged as they are, renamed or suppressed.
 */
package com.rensara.wallet.oneplus.task.log;

public class LogFilter {
    private String logFilterTag;

    private String logShowTag;

    /**
     * 0:no filter 1:filter 2:hidden
     */
    private int status;

    public String getLogShowTag() {
        return logShowTag;
    }

    public void setLogShowTag(String logShowTag) {
        this.logShowTag = logShowTag;
    }

    public String getLogFilterTag() {
        return logFilterTag;
    }

    public void setLogFilterTag(String logFilterTag) {
        this.logFilterTag = logFilterTag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
