package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (stubs/): Facebook's sign-in service can't be had here. Keeps the
 * app id; there is nothing else to set up.
 */
public final class FacebookSdk {
    private static String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null) {
            throw new FacebookException("A valid Facebook app id must be set");
        }
    }
}
