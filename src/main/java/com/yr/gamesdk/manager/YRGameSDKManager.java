/*
 * Acts as the process-wide entry point for the game SDK. A lazily created singleton holds the host
 * Activity and the behavior listener, and static fields hold the init flag, handler, debug flag
 * and screen orientation. Static sdkInitialize checks the configured app id, app key and Facebook
 * app id, then starts Facebook and attribution tracking. initCorrectionSDK must then be called
 * with an Activity so the signed init request can set sdkInitialized from the server's answer. The
 * login, welcome-back, change-password and floating-view methods check that flag and only log when
 * it is false, while logout and release tear down stored login data, dialogs, the floating view
 * and the purchase helper.
 */
package com.yr.gamesdk.manager;

import app.net.ApiUrls;
import app.net.RequestBuilder;
import app.net.ServerResponseChecker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import http.HttpResultListener;

import http.HttpParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.yr.gamesdk.bean.BaseModel;
import com.yr.gamesdk.bean.FloatBean;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.bean.UserInfo;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.FacebookLoginHelper;
import com.yr.gamesdk.utils.FloatViewUtil;
import com.yr.gamesdk.utils.GameSDKRuntimeException;
import com.yr.gamesdk.utils.ParamsSigner;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;
import com.yr.gamesdk.utils.payutils.GooglePurchaseUtil;

import analytics.AttributionTracker;

import storage.MemberStore;
import storage.UserPrefs;

import dialog.AccountCenterDialog;
import dialog.BindAccountDialog;
import dialog.ChangePasswordDialog;
import dialog.LoginDialog;
import dialog.RegisterDialog;
import dialog.WelcomeBackDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * SDK 管理类
 */
public class YRGameSDKManager {
    private static final String TAG = YRGameSDKManager.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed object.
     */
    private static volatile YRGameSDKManager instance;

    public static final String SDK_VERSION = "2.2.2";

    /**
     * 请求类别
     */
    public static final int REQUEST_TYPE = 1;
    public static final String SDK_LAYOUT_PREFIX = "yr_sdk_";
    /**
     * Static and created by sdkInitialize on the calling thread; the no-argument Handler
     * constructor binds to that thread's Looper and throws if the thread has none. The instance
     * setter below replaces this shared static value.
     */
    private static Handler mainHandler;

    /**
     * Set only by initCorrectionSDK and used as the owner of the loading dialog, login dialogs and
     * floating view; it stays null until that call.
     */
    private Activity mActivity;
    private GameSDKUserBehaviorListener sdkUserBehaviorListener;


    /**
     * SDK是否完成初始化（根据初始化接口判断）
     */
    private static boolean sdkInitialized;

    private static boolean isDebugModel;

    /**
     * Both flags are passed in params and handed back to the result listener, where the init
     * handler checks params[0] against INIT_SDK_FLAG.
     */
    private static final String FLOAT_FLAG = "float_flag";
    private static final String INIT_SDK_FLAG = "init_sdk";

    /**
     * Stays -1 until a successful init response stores the value from getOrientation.
     */
    private static int mScreenOrientation = -1;

    /**
     * 方向常量
     */
    public final static int ORIENTATION_LANDSCAPE = 1;
    public final static int ORIENTATION_PORTRAIT = 2;
    /**
     * Hashes each signing certificate with SHA and Base64-encodes the digest; key is overwritten
     * on each pass, so with several signatures the last one is returned. Any exception is logged
     * and leaves key null.
     */
    public static String getKeyHash(){
        String key = null;
        try {
            PackageInfo info = ContextUtil.getApplicationContext().getPackageManager().getPackageInfo(ContextUtil.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Log.e("Package Name=", ContextUtil.getApplicationContext().getPackageName());

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // "SHA" gives a 20-byte SHA-1 digest, which encodes to 28 Base64 characters.
                // Base64.DEFAULT also appends a line terminator.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return  key;
    }
    /**
     * 获取当前用户信息
     */
    public UserInfo getUserInfo() {
        // Builds a new UserInfo from UserPrefs on every call instead of caching it, so after
        // logout clears the prefs the next call reflects the cleared values.
        UserInfo userInfo=new UserInfo();
        userInfo.setAccounts(UserPrefs.getUserName());
        userInfo.setUserSID(UserPrefs.getUserSid());
        return userInfo;
    }


    /**
     * 隐藏loading框
     */
    public void dismissNetLoadDialog(){
        RequestBuilder.dismissDialog();
    }

    /**
     * Holds the server's wflag from the init response; it stays 0 unless a positive value arrives.
     */
    private int currentGooglePayIsMormal=0;



    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        YRGameSDKManager.mainHandler = mainHandler;
    }

    /**
     * Only getInstance calls this, so the version line is logged once per process.
     */
    private YRGameSDKManager() {
        SDKLoggerUtil.getLogger().i(TAG, "YRGameSDK--version:%s", SDK_VERSION);
    }

    public  void setPackageName(String packageName){
        this.packageName=packageName;
    }
    /**
     * Empty until an init response carries a non-empty packagename, which then replaces it.
     */
    private String packageName="";

    public String getPackageName() {
        return packageName;
    }

    public int getCurrentGooglePayIsMormal() {
        return currentGooglePayIsMormal;
    }

    public void setCurrentGooglePayIsMormal(int currentGooglePayIsMormal) {
        this.currentGooglePayIsMormal = currentGooglePayIsMormal;
    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static YRGameSDKManager getInstance() {
        if (instance == null) {
            synchronized (YRGameSDKManager.class) {
                if (instance == null) {
                    instance = new YRGameSDKManager();
                }
            }
        }
        return instance;
    }



    /**
     * SDK初始化接口
     * @param application
     */
    public static synchronized void sdkInitialize(Application application){
        // The handler is replaced before validation, so it is set even when a missing id makes
        // this method throw. sdkInitialized is only ever set true by the init request, never here.
        mainHandler = new Handler();
        String appId = GameSDKConfig.getInstance().getAppId();
        String appKey = GameSDKConfig.getInstance().getAppKey();
        // The app id and app key are checked before the Facebook app id; a missing value in either
        // check throws and leaves sdkInitialized false.
        if (Utility.isNullOrEmpty(appId) || Utility.isNullOrEmpty(appKey)) {
            sdkInitialized=false;
            throw new GameSDKRuntimeException("A valid YRGameSDK app id must be set in the AndroidManifest.xml or set by calling GameSDKConfig.setAppId And " +
                    "  GameSDKConfig.AppKey" +
                    "before initializing the sdk.");
        }
        String fbApplicationId = GameSDKConfig.getInstance().getFbApplicationId();
        if(Utility.isNullOrEmpty(fbApplicationId)){
            sdkInitialized=false;
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
        // The same Facebook app id is set, used to start the Facebook SDK and passed to
        // activateApp, in that order.
        FacebookSdk.setApplicationId(fbApplicationId);
        FacebookSdk.sdkInitialize(application);
        AppEventsLogger.activateApp(application,fbApplicationId);
        AttributionTracker.getInstance().initAppsFlyer();
    }


    /**
     * 纠正SDK配置本地配置信息
     */
    private void correctionSDK(final InitializeCallback callback){
        // The request carries appId, type, version and channelId, and ParamsSigner.sign returns
        // the signed set that is actually posted.
        HttpParams httpParams=new HttpParams();
        httpParams.put("appId",GameSDKConfig.getInstance().getAppId());
        httpParams.put("type",REQUEST_TYPE);
        httpParams.put("version",YRGameSDKManager.SDK_VERSION);
        httpParams.put("channelId",GameSDKConfig.getInstance().getChannelId());
        HttpParams initParam = ParamsSigner.sign(httpParams);

        RequestBuilder.create().params(new String[]{INIT_SDK_FLAG}).
                showDialog(mActivity,false).
                requestParams(initParam).
                postWithListener(ApiUrls.INIT_URL, new HttpResultListener() {
                    @Override
                    public void onHttpResult(String result, int cmdId, String[] params, String errMsg) {
                        // A failed request or an error answer tells the callback false.
                        if (ServerResponseChecker.isSuccess(result, cmdId, errMsg)) {
                            if (INIT_SDK_FLAG.equals(params[0])) {
                                BaseModel baseModel =JSON.parseObject(result,
                                        new TypeReference<BaseModel>() {
                                        });
                                if (baseModel!=null){
                                    // Package name and wflag are applied before the status check,
                                    // so they are stored even when the server reports a nonzero
                                    // status.
                                    if (!Utility.isNullOrEmpty(baseModel.getPackagename())){
                                        setPackageName(baseModel.getPackagename());
                                    }
                                    if (baseModel.getWflag()>0){
                                        setCurrentGooglePayIsMormal(baseModel.getWflag());
                                    }
                                    // Status 0 means success. Example: status 0 with wflag 2 sets
                                    // currentGooglePayIsMormal to 2 and sdkInitialized to true,
                                    // then calls the callback with true. The orientation is stored
                                    // after the callback returns, so code inside onInitialized
                                    // that reads getScreenOrientation still sees the earlier value
                                    // (-1 on first run).
                                    if (baseModel.getStatus()==0){
                                        sdkInitialized=true;
                                        callback.onInitialized(true);
                                        int orientation = getOrientation();
                                        SDKLoggerUtil.getLogger().e("screenOrientation:"+orientation);
                                        YRGameSDKManager.this.setScreenOrientation(orientation);
                                    }else {
                                        sdkInitialized=false;
                                        callback.onInitialized(false);
                                    }

                                }else {
                                    sdkInitialized=false;
                                    callback.onInitialized(false);
                                }
                            }else {
                                sdkInitialized=false;
                                callback.onInitialized(false);
                            }
                        }else {
                            sdkInitialized=false;
                            callback.onInitialized(false);
                        }
                    }
                });
    }


    /**
     * 打开/初始化悬浮窗
     */
    public void openFloatView(String roleId,String serverId){
        // Any existing float is removed first, even when the SDK is not initialized or no user is
        // logged in, so a call that stops early leaves no float.
        destroyFloat();
        if (sdkInitialized) {
            // An empty stored uid ends the call with a log line and no request.
            String uid = UserPrefs.getUserId();
            if (Utility.isNullOrEmpty(uid)) {
                SDKLoggerUtil.getLogger().e(TAG, "need login");
                //SDK未登录
                return;
            }
            HttpParams httpParams=new HttpParams();
            httpParams.put("appId",GameSDKConfig.getInstance().getAppId());
            httpParams.put("type",REQUEST_TYPE);
            httpParams.put("channelId",GameSDKConfig.getInstance().getChannelId());
            httpParams.put("uid",uid);
            httpParams.put("roleId",roleId);
            httpParams.put("serverId",serverId);
            httpParams.put("ext","");
            httpParams = ParamsSigner.sign(httpParams);

            RequestBuilder.create().
                    params(new String[]{FLOAT_FLAG}).
                    requestParams(httpParams).
                    postWithListener(ApiUrls.MOVE_URL, new HttpResultListener() {
                        @Override
                        public void onHttpResult(String result, int cmdId, String[] params, String errMsg) {
                            // This handler does not use ServerResponseChecker; an empty result
                            // returns silently and leaves the float removed.
                            if (Utility.isNullOrEmpty(result)){
                                return;
                            }
                            FloatBean floatBean = JSON.parseObject(result, FloatBean.class);
                            if (floatBean!=null){
                                List<FloatBean.DataBean> dataBeanList = floatBean.getData();
                                // Here status 1 with a non-empty data list means show, unlike the
                                // init response where 0 means success. destroyFloat runs again
                                // right before showFloat, so any float shown since the request
                                // started is removed first.
                                if (floatBean.getStatus()==1&&dataBeanList!=null&&dataBeanList.size()>0){
                                    SDKLoggerUtil.getLogger().e("floatBean:"+floatBean.toString());
                                    destroyFloat();
                                    FloatViewUtil.showFloat(mActivity, dataBeanList);
                                }else {
                                    destroyFloat();
                                }
                            }else {
                                SDKLoggerUtil.getLogger().e("parse object fail");
                            }
                        }
                    });

        } else {
            SDKLoggerUtil.getLogger().e(TAG, "SDK not initialized");
        }
    }


    /**
     * 判断是否可以显示快速登录窗口
     *
     * @return 是否可以显示快速登录
     */
    public boolean isCanAutoLoginView() {
        // Besides returning true, this opens the WelcomeBackDialog itself when the last login
        // member has a non-empty user name; in every other case it returns false and shows
        // nothing.
        boolean isCan=false;
        if (sdkInitialized) {
            Member member = MemberStore.getInstance().getLastLoginMember();
            if (member != null) {
                if (!TextUtils.isEmpty(member.getUserName())){
                    isCan=true;
                    new WelcomeBackDialog(mActivity, member);
                }else {
                    SDKLoggerUtil.getLogger().e(TAG, "还没登录过，不能弹出欢迎回来界面");
                }

            } else {
                SDKLoggerUtil.getLogger().e(TAG, "还没登录过，不能弹出欢迎回来界面");
            }
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "SDK not initialized");
        }
        return isCan;
    }


    public void openLoginView(){
        if (sdkInitialized) {
            new LoginDialog(mActivity);
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "SDK not initialized");
        }
    }


    public void openChangePwdView(){
        if (sdkInitialized) {
            // The dialog is given the user name currently stored in UserPrefs, which is empty or
            // absent after logout.
            new ChangePasswordDialog(mActivity,UserPrefs.getUserName());
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "SDK not initialized");
        }
    }

    /**
     * Each branch of the init result handler calls onInitialized exactly once, with true only when
     * the response status is 0.
     */
    public interface InitializeCallback {
        void onInitialized(boolean isInitialized);
    }

    /**
     * 修正SDK信息
     */
    public void initCorrectionSDK(Activity activity,InitializeCallback initializeCallback){
        // The activity is stored before the request starts because the init request's showDialog
        // call and every later view take it from this field.
        mActivity=activity;
        correctionSDK(initializeCallback);
    }

    /**
     * 设置用户行为回调接口
     * @param sdkUserBehaviorListener
     */
    public void setSdkUserBehaviorListener(GameSDKUserBehaviorListener sdkUserBehaviorListener) {
        this.sdkUserBehaviorListener = sdkUserBehaviorListener;
    }


    /**
     * Throws rather than returning null, so callers must set the listener before anything asks for
     * it.
     */
    public GameSDKUserBehaviorListener getSdkUserBehaviorListener() {
        if (sdkUserBehaviorListener==null){
            throw new GameSDKRuntimeException("Uninitialized  GameSDKUserBehaviorListener ");
        }
        return sdkUserBehaviorListener;
    }


    public static boolean isIsDebugModel() {
        return isDebugModel;
    }

    public static void setIsDebugModel(boolean isDebugModel) {
        YRGameSDKManager.isDebugModel = isDebugModel;
    }

    /**
     * Static getter paired with an instance setter; both act on the same static field.
     */
    public static int getScreenOrientation() {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }


    /**
     * 处理Activity的跳转回调 主要处理Face book
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Routing follows the result type recorded in SuperTool. Only one helper gets the result, and
        // other types are ignored.
        if(SuperTool.getInstance().getActivityResultType()== GameSDKConfig.ActivityResultType.FACEBOOK_LOGIN){
            FacebookLoginHelper.getInstance().onActivityResult(requestCode,resultCode,data);
        }else if(SuperTool.getInstance().getActivityResultType()== GameSDKConfig.ActivityResultType.GooglePay){
            GooglePurchaseUtil.getInstance().onActivityResult(requestCode,resultCode,data);
        }
    }


    /**
     * Reads the application context's configuration, not an Activity's. Example:
     * Configuration.ORIENTATION_PORTRAIT (1) maps to ORIENTATION_PORTRAIT (2) and
     * Configuration.ORIENTATION_LANDSCAPE (2) maps to ORIENTATION_LANDSCAPE (1); undefined or any
     * other value returns -1.
     */
    public static int getOrientation(){
        int defaultOrientation=-1;
        int orientation = ContextUtil.getApplicationContext().getResources().getConfiguration().orientation;
        switch (orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                defaultOrientation= ORIENTATION_LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                defaultOrientation= ORIENTATION_PORTRAIT;
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
        return defaultOrientation;
    }
    /**
     * Clearing the last login member makes isCanAutoLoginView return false, and clearing UserPrefs
     * makes openFloatView stop at its uid check. sdkInitialized, the listener and the activity are
     * left as they are.
     */
    public void logout(){
        MemberStore.getInstance().clearLastLogin();
        FacebookLoginHelper.getInstance().logout();
        UserPrefs.clearAll();
        destroyFloat();
    }

    /**
     * Destroys the dialog classes through their static destroy methods, then the float and the
     * purchase helper. Stored login data and sdkInitialized are not touched, unlike logout.
     */
    public void release(){
        ChangePasswordDialog.destroy();
        WelcomeBackDialog.destroy();
        RegisterDialog.destroy();

        BindAccountDialog.destroy();
        AccountCenterDialog.destroy();
        LoginDialog.destroy();

        destroyFloat();
        GooglePurchaseUtil.getInstance().onDestroy();
    }

    /**
     * 销毁悬浮窗
     */
    public void destroyFloat() {
        // Used by openFloatView, logout and release; openFloatView always calls this before
        // building a new float.
        FloatViewUtil.destroyFloat();
    }

    /**
     * Only delegates to FloatViewUtil.hideFloat; openFloatView replaces the float by destroying it
     * rather than hiding it.
     */
    public void hideFloat(){
        FloatViewUtil.hideFloat();
    }

}
