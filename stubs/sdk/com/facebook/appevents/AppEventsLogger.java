package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's app events (stubs/): no Facebook analytics here, so activation
 * records nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Application application, String applicationId) {
    }
}
