/*
 * Keeps the SDK's chosen locale, persists its language, country and script in SharedPreferences
 * named after the class, and applies it to each activity as it is created. The constructor
 * registers the lifecycle callback on ContextUtil's Application, and the preference reads use
 * ContextUtil's application context, so both must be set before getInstance. setLocaleLanguage
 * picks mLocale. On each activity creation, setLocale applies that locale, or on API 24 and above
 * the first system locale when isAuto is set, then saves it and updates that activity's resources.
 */
package com.yr.gamesdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import com.yr.gamesdk.config.Language;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();
    private static LanguageUtil instance;
    private boolean isAuto;
    /**
     * Captured once when the class loads and left null below API 24. It is read only when isAuto
     * is set.
     */
    private static LocaleList sLocaleList;
    private static final String LANGUAGE = "Language";
    private static final String COUNTRY = "country";

    private static final String SCRIPT = "script";
    /**
     * Starts as the system default until setLocaleLanguage changes it.
     */
    private Locale mLocale = Locale.getDefault();


    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sLocaleList = LocaleList.getDefault();
        }
    }

    public static LanguageUtil getInstance() {
        if (instance == null) {
            synchronized (LanguageUtil.class) {
                if (instance == null) {
                    instance = new LanguageUtil();
                }
            }
        }
        return instance;
    }

    private LanguageUtil() {
        // Java runs the callbacks field initializer before this body, so callbacks is not null
        // when it is registered. Activities created before this point are not touched.
        ContextUtil.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }


    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Only activity creation applies the locale; the other callbacks are empty.
            setLocale(activity);
            SDKLoggerUtil.getLogger().e("change------:" + LanguageUtil.getInstance().getAppLanguage());
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


    private void setLocale(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Below API 24 this value is used as is, so isAuto has no effect there.
        Locale locale = getLocale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isAuto) {
                // For example, with isAuto set and a system list of [th-TH, en-US], th_TH is
                // applied and saved.
                locale = sLocaleList.get(0);
            } else {
                locale = this.getLocale();
            }
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        // Saving here means the automatic choice is stored, so the LANGUAGE key exists from then
        // on.
        saveLocale(locale);
        // Only this activity's resources change. Other contexts keep their configuration.
        resources.updateConfiguration(configuration, displayMetrics);
    }


    private Locale getLocale() {
        return mLocale;
    }


    /**
     * zh_rTW and zh_rHK both map to TRADITIONAL_CHINESE (zh_TW), so they are stored identically.
     * Any other value falls back to the saved locale, or with none saved to the system language.
     * isAuto is only ever set to true, never back to false.
     */
    public void setLocaleLanguage(Language language) {
        Locale locale = null;
        // Enum values without a case leave locale null and take the fallback branch.
        switch (language) {
            case th:
                locale = new Locale("th");
                break;
            case vi:
                locale = new Locale("vi");
                break;
            case zh_rTW:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case zh_rHK:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case en:
                locale = Locale.ENGLISH;
                break;
            case zh_rCN:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
        }
        if (locale != null) {
            mLocale = locale;
            // Saved immediately so getAppLanguage and the other getters return it before any
            // activity is created.
            saveLocale(mLocale);
        } else {
            // Only the presence of the LANGUAGE key decides between the system default and the
            // saved locale.
            if (!ContextUtil.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).contains(LANGUAGE)) {
                isAuto = true;
                mLocale = Locale.getDefault();
            } else {
                mLocale = getAppLocale();
            }
        }

    }


    private void saveLocale(Locale locale) {
        SharedPreferences.Editor editor = ContextUtil.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
        editor.putString(LANGUAGE, locale.getLanguage());
        editor.putString(COUNTRY, locale.getCountry());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editor.putString(SCRIPT, locale.getScript());
        }
        // commit writes synchronously, so the values can be read back right away.
        editor.commit();
    }

    public Locale getAppLocale() {
        // Missing keys fall back to the system default. For example, stored "zh", "TW" and an
        // empty script rebuild zh_TW.
        Locale locale = new Locale(getAppLanguage(), getAppCountry());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new Locale.Builder().setLocale(locale).setScript(getAppScript()).build();
        }
        return locale;
    }

    public String getAppLanguage() {
        SharedPreferences preferences = ContextUtil.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return preferences.getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public String getAppCountry() {
        SharedPreferences preferences = ContextUtil.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        return preferences.getString(COUNTRY, Locale.getDefault().getCountry());
    }

    public String getAppScript() {
        SharedPreferences preferences = ContextUtil.getApplicationContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return preferences.getString(SCRIPT, Locale.getDefault().getScript());
        }
        // Below API 21 no script is stored, so an empty string is returned.
        return "";
    }

}
