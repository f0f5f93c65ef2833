/*
 * Lazily created, process-wide holder of SDK settings. It holds the app id and key, the Facebook
 * application id, the server base address, the channel and the host package name. Construction
 * reads the package name and the UMENG_CHANNEL manifest meta-data from the application context. It
 * also starts a background thread that fetches, Base64-encodes and persists the advertising id.
 * Values that init supplies stay null until a caller runs init. The advertising id may be empty
 * until that thread finishes, unless an earlier run stored one in UserPrefs.
 */
package com.yr.gamesdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.UniqueIdentifierUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.NetworkUtils;

import storage.UserPrefs;

public class GameSDKConfig {
    private String fbApplicationId;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile GameSDKConfig instance;
    public static final int TOP_UP_HELP_REQUEST_CODE = 1000;
    public static final int TOP_UP_HELP_RESULT_CODE = 10011;

    public static final String TOP_UP_HELP_RESULT_DATA_KEY = "payResultJson";

    public String getFbApplicationId() {
        return fbApplicationId;
    }

    public void setFbApplicationId(String fbApplicationId) {
        this.fbApplicationId = fbApplicationId;
    }

    public String getAppLoadPacket() {
        return appLoadPacket;
    }

    public void setAppLoadPacket(String appLoadPacket) {
        this.appLoadPacket = appLoadPacket;
    }

    // 当前游戏包名
    private String appLoadPacket = "";

    private String appKey;
    private String appId;
    private String channelId;
    /**
     * Field initializers run before the constructor body, so this context is already set when the
     * constructor reads the package name.
     */
    private Context mContext = ContextUtil.getApplicationContext();
    private String mailingAddress;
    private String advertisingId = "";

    public static enum ActivityResultType {
        FACEBOOK_LOGIN,
        GooglePay

    }

    private GameSDKConfig() {
        appLoadPacket = mContext.getPackageName();
        // Null when the key is missing or its value is not a string; getChannelId turns null into
        // "".
        channelId = getAppMetaData("UMENG_CHANNEL");

        // The lookup runs off the calling thread, so getInstance returns at once and the id
        // arrives later. Any failure leaves the previous values untouched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = UniqueIdentifierUtil.getAdvertisingId();
                    if (!TextUtils.isEmpty(id)) {
                        // Base64.DEFAULT appends a newline, for example "abc" becomes "YWJj\n",
                        // which the next lines reduce to "YWJj".
                        String advertisingId = new String(Base64.encode(id.getBytes(), Base64.DEFAULT));
                        if (advertisingId.contains("\n"))
                            advertisingId = advertisingId.trim().replace("\n", "");
                        // The id is persisted as well as cached, so the next launch can return it
                        // before its own lookup finishes.
                        UserPrefs.setAdvertisingId(advertisingId);
                        GameSDKConfig.this.advertisingId = advertisingId;
                    }
                } catch (Exception e) {
                    /* 获取不成功，忽略异常 */
                }
            }
        }).start();
    }

    /**
     * The first null check skips locking once the instance exists. The second, inside the lock,
     * stops two racing threads from each constructing one.
     */
    public static GameSDKConfig getInstance() {
        if (null == instance) {
            synchronized (GameSDKConfig.class) {
                if (null == instance) {
                    instance = new GameSDKConfig();
                }
            }
        }

        return instance;
    }

    /**
     * The in-memory value comes first, then the one persisted by an earlier run, and otherwise ""
     * rather than null.
     */
    public String getAdvertisingId() {
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        } else if (!TextUtils.isEmpty(UserPrefs.getAdvertisingId())) {
            return UserPrefs.getAdvertisingId();
        }
        return "";
    }

    public void init(String appId, String appKey, String mailingAddress, String fbApplicationId) {
        this.appKey = appKey;
        this.appId = appId;
        this.mailingAddress = mailingAddress;
        this.fbApplicationId = fbApplicationId;
    }

    /**
     * Same as the four-argument init, except the mailing address is fixed to LINE_APP_URL. Neither
     * variant changes the channel or the advertising id.
     */
    public void init(String appId, String appKey, String fbApplicationId) {
        this.appKey = appKey;
        this.appId = appId;
        this.mailingAddress = LINE_APP_URL;
        this.fbApplicationId = fbApplicationId;
    }


    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return TextUtils.isEmpty(channelId) ? "" : channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The prefix to all custom meta-data that can be placed in the manifest file.
     */
    private static final String MetaDataPrefix = "yr-";

    /**
     * Look up a custom entry from the AndroidManifest metadata. The entry key starts with "yr-".
     *
     * @param key The key without the "yr-" prefix
     * @return The value if found, null if not.
     */
    private String getYRParam(String key) {
        // For example, key "appid" is looked up as "yr-appid".
        String metaDataKey = MetaDataPrefix + key;
        return getAppMetaData(metaDataKey);
    }

    /**
     * This function returns the value from the app metadata identified by the key. It is exposed as a way for
     * the caller to specify any key they need from the metadata rather than the yr- keys.
     *
     * @param key Key string
     * @return value from the metadata, or null if not found
     */
    public String getAppMetaData(String key) {
        String value = null;

        // A missing context or an empty key returns null without querying the PackageManager.
        if (null != mContext && !TextUtils.isEmpty(key)) {
            try {
                PackageManager pacMgr = mContext.getPackageManager();
                if (null != pacMgr) {
                    ApplicationInfo appInfo = pacMgr.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                    if (null != appInfo && null != appInfo.metaData) {
                        value = appInfo.metaData.getString(key);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return value;
    }


    /**
     * 获取邮寄清单的URL地址
     */
    public String getMailingAddress() {
        // A null or empty configured address falls back to LINE_APP_URL, so callers always get a
        // base URL.
        if (Utility.isNullOrEmpty(mailingAddress))
            return LINE_APP_URL;
        return mailingAddress;
    }

    public void setMailingAddress(String mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public static final String LINE_APP_URL = "https://sdk.example/sdk";

    public static final String TEST_APP_URL = "http://203.0.113.10:9000/sdk";

    public static String getHostIP() {
        return NetworkUtils.getHostIp();
    }

}
