/*
 * Lazily creates one shared logger and sends messages to Logcat under a fixed tag or a given one.
 */
package com.yr.gamesdk.utils.logger;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * SDK logging through android.util.Log; a message with arguments is a String.format pattern.
 */
public class SDKLoggerUtil {
    private static final String TAG = "YRGameSDK";
    private static SDKLoggerUtil instance;

    public static SDKLoggerUtil getLogger() {
        // Double-checked locking: the second null test stops two threads that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (SDKLoggerUtil.class) {
                if (instance == null) {
                    instance = new SDKLoggerUtil();
                }
            }
        }
        return instance;
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as it is, so e("50%") logs 50%, while e("%d%%", 50)
        // formats to 50%.
        return args.length == 0 ? format : String.format(format, args);
    }

    public void e(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void printJson(String tag, String json) {
        // Parses and then re-serializes with pretty-printing, so text that is not JSON throws from
        // JSON.parse.
        Log.i(tag, JSON.toJSONString(JSON.parse(json), true));
    }
}
