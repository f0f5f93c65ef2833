package com.yr.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.yr.gamesdk.bean.JumpTopUpModel;
import com.yr.gamesdk.config.GameSDKConfig;

public class UniqueIdentifierUtil {

    public static final String JUMP_TOP_UP_MODEL_KEY = "jumpTopUpModel";

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean checkPackageApp(String packageName) {
        try {
            ContextUtil.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Google Play services' advertising id; blocks, and throws where Google Play services are
     * missing.
     */
    public static String getAdvertisingId() throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(ContextUtil.getApplicationContext()).getId();
    }

    /**
     * Starts the top-up app's Activity with the model; its PayResult comes back for
     * GameSDKConfig.TOP_UP_HELP_REQUEST_CODE.
     */
    public static void jumpTopUpHelp(Activity activity, JumpTopUpModel model) {
        Intent intent = new Intent();
        intent.setClassName(model.getTopUpPkg(), model.getTopUpCls());
        intent.putExtra(JUMP_TOP_UP_MODEL_KEY, JSON.toJSONString(model));
        activity.startActivityForResult(intent, GameSDKConfig.TOP_UP_HELP_REQUEST_CODE);
    }
}
