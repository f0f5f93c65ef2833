/*
 * Holds the SDK's process-wide Application and Context in static fields that callers set once and
 * later code reads. The context getters and the screen-size getters throw GameSDKRuntimeException
 * until setApplicationContext has been called. The screen-size getters read the live display
 * metrics on each call. getInstance only creates an empty singleton, because every field and
 * accessor is static.
 */
package com.yr.gamesdk.utils;

import android.app.Application;
import android.content.Context;

public class ContextUtil {
    private static ContextUtil instance;
    private static Context applicationContext;
    private static int screenWidthPixels;
    private static int screenHeightPixels;
    private static Application application;

    /**
     * Double-checked lazy creation. The object carries no state, so callers can use the static
     * methods without it.
     */
    public static ContextUtil getInstance() {
        if (instance == null) {
            synchronized (ContextUtil.class) {
                if (instance == null) {
                    instance = new ContextUtil();
                }
            }
        }
        return instance;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;

    }


    private ContextUtil() {

    }


    public static int getScreenWidthPixels() {
        if (applicationContext == null) {
            throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        }
        // The display metrics are read on every call. The static field is overwritten here and
        // never read back as a cache.
        screenWidthPixels = applicationContext.getResources().getDisplayMetrics().widthPixels;
        return screenWidthPixels;
    }

    public static int getScreenHeightPixels() {
        if (applicationContext == null) {
            throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        }
        screenHeightPixels = applicationContext.getResources().getDisplayMetrics().heightPixels;
        return screenHeightPixels;
    }


    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new GameSDKRuntimeException("Argument 'applicationContext' cannot be null");
        }
        return applicationContext;
    }

    /**
     * Returns null until setApplication has run. LanguageUtil's constructor relies on this value
     * being set first.
     */
    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        ContextUtil.application = application;
    }
}
