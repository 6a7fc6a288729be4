/*
 * Writes Android log lines tagged --SN_WALLET--<tag>, with a timestamp and a message in
 * parentheses. Each public entry point looks up a LogFilter by exact tag. logContent then applies
 * that filter, checks the message against every registered filter, and picks Log.i or Log.e by
 * level. All calls share the static filter list mappingTags.
 */
package com.rensara.wallet.oneplus.task.log;

import android.util.Log;

import com.rensara.wallet.oneplus.task.util.DateTimeUtil;
import com.elterix.common.util.ValueUtil;

import java.util.ArrayList;
import java.util.List;

public class LogUtil {
    public static final int LOG_NO_FILTER = 0;

    public static final int LOG_FILTER = 1;

    public static final int LOG_HIDDEN = 2;

    private static List<LogFilter> mappingTags = new ArrayList<LogFilter>();

    private final static int INFO = 0;

    private final static int ERROR = 1;

    public static final String ROOTNAME = "SN_WALLET";

    public static final String ROOTTAG = "--";

    public static final String DEFAULT_FUNCTION_NAME = "ws_func";

    public static final String FUNCTIONTAG = "";

    public static final String DATETIMETAG = "";

    public static final String CONTENTSTARTTAG = "(";

    public static final String CONTENTENDTAG = ")";

    private static void logContent(LogFilter lf, String tag, String msg,
            int level) {
        if (lf != null) {
            switch (lf.getStatus()) {
                case LOG_FILTER:
                    // replaceAll treats the tag as a regular expression, so every match of it in
                    // the message is rewritten to the show tag before the tag itself is swapped.
                    msg = msg.replaceAll(tag, lf.getLogShowTag());
                    tag = lf.getLogShowTag();
                    break;

                case LOG_HIDDEN:
                    return;

                default:
                    break;
            }
        }
        // 查找过滤列表
        if (!ValueUtil.isEmpty(msg) && mappingTags != null
                && mappingTags.size() > 0) {
            // Any hidden filter whose tag appears anywhere in the message suppresses the line,
            // even when the line's own tag is different.
            for (LogFilter item : mappingTags) {
                if (msg.indexOf(item.getLogFilterTag()) != -1) {
                    if (item.getStatus() == LOG_HIDDEN) {
                        return;
                    }
                }
            }
        }
        if (ValueUtil.isEmpty(tag)) {
            tag = DEFAULT_FUNCTION_NAME;
        }
        tag = FUNCTIONTAG + tag;
        // For tag Pay and message ok, this logs under --SN_WALLET--Pay the text <now>:(ok); an
        // empty tag has already become ws_func.
        msg = DateTimeUtil.currentDateString("yyyy-MM-dd HH:mm:ss") + ":"
                + CONTENTSTARTTAG + msg + CONTENTENDTAG;
        // Levels other than INFO and ERROR print nothing.
        switch (level) {
            case INFO:

                Log.i(ROOTTAG + ROOTNAME + ROOTTAG + tag, msg);
                break;
            case ERROR:
                Log.e(ROOTTAG + ROOTNAME + ROOTTAG + tag, msg);
                break;
            default:
                break;
        }
    }

    public static void log(String msg) {
        // An empty tag never matches a filter, so only the message scan applies and the line is
        // tagged ws_func.
        LogFilter lf = filter("");
        logContent(lf, "", msg, INFO);
    }

    public static void log(String tag, String msg) {
        LogFilter lf = filter(tag);
        logContent(lf, tag, msg, INFO);
    }

    public static void loge(Class<?> clazz, String msg) {
        if (clazz != null) {
            // The fully qualified class name serves as the tag; a null class logs nothing.
            LogFilter lf = filter(clazz.getName());

            logContent(lf, clazz.getName(), msg, ERROR);
        }
    }

    public static void loge(String tag, String msg) {
        LogFilter lf = filter(tag);

        logContent(lf, tag, msg, ERROR);
    }

    public static void log(Class<?> clazz, String msg) {
        if (clazz != null) {
            LogFilter lf = filter(clazz.getName());
            logContent(lf, clazz.getName(), msg, INFO);
        }

    }

    /**
     * Returns the first filter whose tag equals the given one exactly, or null when none matches
     * or the tag is empty.
     */
    private static LogFilter filter(String tag) {
        LogFilter lf = null;
        // find the filter registered for this tag
        if (!ValueUtil.isEmpty(tag) && mappingTags != null
                && mappingTags.size() > 0) {
            for (LogFilter item : mappingTags) {
                if (tag.equals(item.getLogFilterTag())) {
                    lf = item;
                    break;
                }
            }
        }
        return lf;
    }

}
