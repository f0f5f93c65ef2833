/*
 * Runs a Facebook login and reports the outcome to the game's GameSDKUserBehaviorListener. login()
 * stores the activity, snapshots the saved Facebook sid, logs out of Facebook when that sid is
 * empty, and registers a fresh callback. resumeLogin() must come after login(): it checks the
 * saved sid with the server, or else opens Facebook's permission login, whose result has to be
 * passed in through onActivityResult. A successful Facebook login fetches the profile through the
 * Graph API and posts it to the server. onHttpResult routes both server replies by tag, saves uid
 * and sid, and notifyLoginResult hands the one shared loginResult to the listener on the UI
 * thread.
 */
package com.yr.gamesdk.utils;

import app.net.ApiUrls;
import app.net.RequestBuilder;
import app.net.ServerResponseChecker;
import http.HttpResultListener;
import http.HttpParams;
import storage.MemberStore;
import storage.UserPrefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.config.SuperTool;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookLoginHelper implements HttpResultListener {
    private static FacebookLoginHelper instance = null;
    private static final String FACEBOOK_LOGIN_TAG = "FacebookLogin";
    private static final String VERIFY_SID_TAG = "VerifySid";
    private static final String TAG = FacebookLoginHelper.class.getSimpleName();
    /**
     * Set by login(). Used for toasts, the permission login, the progress dialog and UI-thread
     * delivery; while it is null, no result reaches the listener.
     */
    private Activity activity;
    /**
     * Null until the first login(), so activity results arriving earlier are dropped.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private GameSDKUserBehaviorListener behaviorListener;
    /**
     * Replaced on every login(). The Facebook callbacks and the server replies all mutate this
     * same object before it is delivered.
     */
    private LoginResult loginResult;
    private static final String PROFILE_FIELDS = "id,name";
    /**
     * Snapshot of the saved Facebook sid taken in login(). When empty, resumeLogin takes the
     * permission-login path instead of server verification.
     */
    private String sid = "";

    private FacebookLoginHelper() {
    }

    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            synchronized (FacebookLoginHelper.class) {
                if (instance == null) {
                    instance = new FacebookLoginHelper();
                }
            }
        }
        return instance;
    }

    public void login(Activity activity) {
        // Assigned before logout() because logout() does nothing while the activity is null.
        this.activity = activity;
        sid = UserPrefs.getFbUserSid();
        //本地没有保存sid时，先登出facebook
        if (Utility.isNullOrEmpty(sid)) {
            logout();
        }
        SDKLoggerUtil.getLogger().e(TAG, "beginFacebookLogin init");
        // 向系统注册登录以及回调
        registerFacebookCallback();
    }

    private void verifySid(String sid) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("appId", GameSDKConfig.getInstance().getAppId());
        httpParams.put("sid", sid);
        httpParams.put("channelId", GameSDKConfig.getInstance().getChannelId());
        httpParams.put("ext", "");
        HttpParams requestParams = ParamsSigner.sign(httpParams);
        // The VERIFY_SID_TAG tag is how onHttpResult tells this reply apart from the login reply.
        RequestBuilder.create().params(new String[]{VERIFY_SID_TAG}).requestParams(requestParams).postWithListener(ApiUrls.VERIFY_SID_URL, this);
    }

    /**
     * Each call re-reads the listener, creates a new LoginResult and CallbackManager, and
     * registers them on the shared LoginManager.
     */
    private void registerFacebookCallback() {
        behaviorListener = YRGameSDKManager.getInstance().getSdkUserBehaviorListener();
        loginResult = new LoginResult();
        callbackManager = CallbackManager.Factory.create();
        getLoginManager().registerCallback(callbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        //facebook登录成功，回调通知
                        handleSuccess(loginResult);
                    }

                    private void handleSuccess(com.facebook.login.LoginResult loginResult) {
                        // Success fields are filled in before the server has confirmed anything;
                        // later server replies can still change them.
                        FacebookLoginHelper.this.loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                        FacebookLoginHelper.this.loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        FacebookLoginHelper.this.loginResult.setImpResultStatus("onSuccess");
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // The Facebook token is stored as the user sid so requestFacebookLogin can
                        // send it as "nsid".
                        UserPrefs.setUserSid(accessToken.getToken());
                        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // If the Graph call returns no object, no server request
                                        // is made and the listener is told the login failed.
                                        if (object != null) {
                                            SDKLoggerUtil.getLogger().e(TAG, "JSONObject:" + object);
                                            // optString returns an empty string for a missing
                                            // field, so an empty id or name is still saved and
                                            // sent.
                                            String userid = object.optString("id");
                                            String name = object.optString("name");
                                            SDKLoggerUtil.getLogger().e(TAG, "name:%s,userid:%s", name, userid);
                                            UserPrefs.setUserId(userid);
                                            UserPrefs.setUserName(name);
                                            FacebookLoginHelper.this.loginResult.setAccounts(name);
                                            // The server request runs only after UserPrefs holds
                                            // the id and token it reads.
                                            requestFacebookLogin();
                                        } else {
                                            FacebookLoginHelper.this.loginResult.setImpResultStatus("onError:");
                                            FacebookLoginHelper.this.loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                                            notifyLoginResult();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Limits the Graph reply to the fields read in onCompleted.
                        parameters.putString("fields", PROFILE_FIELDS);
                        graphRequest.setParameters(parameters);
                        // Runs asynchronously, so this method returns before onCompleted runs.
                        graphRequest.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // 登录取消
                        FacebookLoginHelper.this.loginResult.setImpResultStatus("onCancel");
                        FacebookLoginHelper.this.loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_CANCEL);
                        FacebookLoginHelper.this.loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        FacebookLoginHelper.this.loginResult.setBindUser(false);
                        // The toast needs a live activity. The listener is notified either way, as
                        // far as notifyLoginResult allows.
                        if (activity != null && !activity.isFinishing()) {
                            String logStr = activity.getString(R.string.yr_sdk_login_cancel);
                            SDKLoggerUtil.getLogger().e(TAG, logStr);
                            Toast.makeText(activity, logStr, Toast.LENGTH_SHORT).show();
                        }
                        notifyLoginResult();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        FacebookLoginHelper.this.loginResult.setImpResultStatus("onError:");
                        FacebookLoginHelper.this.loginResult.setErrorInfo(error.getMessage());
                        FacebookLoginHelper.this.loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                        FacebookLoginHelper.this.loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        FacebookLoginHelper.this.loginResult.setBindUser(false);
                        // 登录出错
                        if (activity != null && !activity.isFinishing()) {
                            String logStr = activity.getString(R.string.yr_sdk_login_error);
                            Toast.makeText(activity, logStr, Toast.LENGTH_SHORT).show();
                            SDKLoggerUtil.getLogger().e(TAG, logStr + error.getMessage());
                        }
                        notifyLoginResult();
                    }
                });
    }


    /**
     * Sends the Facebook id and token saved by the Graph callback. The reply arrives in
     * onHttpResult under FACEBOOK_LOGIN_TAG, and a progress dialog is shown on the stored
     * activity.
     */
    public void requestFacebookLogin() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("appId", GameSDKConfig.getInstance().getAppId());
        httpParams.put("type", YRGameSDKManager.REQUEST_TYPE);
        httpParams.put("nuid", UserPrefs.getUserId());
        httpParams.put("nsid", UserPrefs.getUserSid());
        httpParams.put("userType", "2");
        httpParams.put("channelId", GameSDKConfig.getInstance().getChannelId());
        httpParams.put("ext", "");
        HttpParams requestParams = ParamsSigner.sign(httpParams);
        RequestBuilder.create().params(new String[]{FACEBOOK_LOGIN_TAG}).showDialog(activity, false).requestParams(requestParams).postWithListener(ApiUrls.GUEST_URL, this);
    }

    public void resumeLogin() {
        // With no saved sid, or when login() was never called, this opens Facebook's own login;
        // otherwise the saved sid goes to the server first.
        if (Utility.isNullOrEmpty(sid)) {
            requestReadPermissions();
        } else {
            //直接校验
            SDKLoggerUtil.getLogger().e(TAG, "requestSessionVerifySid");
            verifySid(sid);
        }
    }

    private void requestReadPermissions() {
        if (null != activity && activity instanceof Activity) {
            // Marks the pending activity result as a Facebook login in SuperTool before Facebook
            // starts its activity.
            SuperTool.getInstance().setActivityResultType(GameSDKConfig.ActivityResultType.FACEBOOK_LOGIN);
            List<String> permissionNeeds = Arrays.asList("public_profile");
            SDKLoggerUtil.getLogger().e(TAG, "LoginFaceBook");
            LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "not set activity");
        }
    }

    public void logout() {
        if (null != activity && activity instanceof Activity) {
            SDKLoggerUtil.getLogger().e("logout facebook");
            getLoginManager().logOut();
        } else {
            SDKLoggerUtil.getLogger().e(TAG, "not set activity");
        }
    }

    /**
     * Caches the LoginManager singleton on first use.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Facebook delivers onSuccess, onCancel and onError only through this forwarding.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onHttpResult(String response, int requestCode, String[] tags, String errorMsg) {
        // Each branch below picks its work from tags[0], the tag set when the request was built.
        if (ServerResponseChecker.isSuccess(response, requestCode, errorMsg)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) {
                    if (VERIFY_SID_TAG.equals(tags[0])) {
                        // Verification fills in the result only when MemberStore knows the saved
                        // user name. Otherwise the listener still gets loginResult exactly as
                        // registerFacebookCallback created it.
                        Member member = MemberStore.getInstance().getMemberByName(UserPrefs.getUserName());
                        if (null != member) {
                            loginResult.setBindUser(member.isOtherUserBinding());
                            loginResult.setAccounts(member.getUserName());
                            loginResult.setUserSID(sid);
                            loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                            loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                            loginResult.setImpResultStatus("onSuccess");
                            // getString throws when "uid" is absent, which sends control to the
                            // catch block as a failed login.
                            String uid = jsonObject.getString("uid");
                            if (!TextUtils.isEmpty(uid)) {
                                UserPrefs.setUserId(uid);
                                UserPrefs.setFbUserId(uid);
                            }
                            UserPrefs.setFbUserSid(sid);
                        }
                    } else if (FACEBOOK_LOGIN_TAG.equals(tags[0])) {
                        // Both keys must be present, or getString throws. If either value is
                        // empty, saving the member is skipped but the login is still marked
                        // successful.
                        String account = jsonObject.getString("account");
                        String flag = jsonObject.getString("flag");
                        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(flag)) {
                            UserPrefs.setUserName(account);
                            boolean isOtherUserBinding = false;
                            // Only the exact string "1" means the account is bound elsewhere; any
                            // other flag means not bound.
                            if (flag.equals("1")) {
                                isOtherUserBinding = true;
                            }
                            MemberStore.getInstance().saveMember(account, "", MemberStore.TYPE_THIRD_PARTY, isOtherUserBinding);
                            loginResult.setBindUser(isOtherUserBinding);
                            loginResult.setAccounts(account);
                        }
                        loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                        loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                        loginResult.setImpResultStatus("onSuccess");
                        String uid = jsonObject.getString("uid");
                        if (!TextUtils.isEmpty(uid)) {
                            UserPrefs.setUserId(uid);
                            UserPrefs.setFbUserId(uid);
                        }
                        // This local sid hides the field. The server-issued value replaces the
                        // Facebook token saved earlier, while the field keeps the value read in
                        // login().
                        String sid = jsonObject.getString("sid");
                        if (!TextUtils.isEmpty(sid)) {
                            UserPrefs.setUserSid(sid);
                            UserPrefs.setFbUserSid(sid);
                            loginResult.setUserSID(sid);
                        }
                    }
                    // Both tags reach this point. When the activity is alive, an AppsFlyer LOGIN
                    // event is tracked and a success toast is shown.
                    if (activity != null && !activity.isFinishing()) {
                        String logStr = activity.getString(R.string.yr_sdk_loginsuccess);
                        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.LOGIN, null);
                        SDKLoggerUtil.getLogger().e(TAG, logStr);
                        Toast.makeText(activity, logStr, Toast.LENGTH_SHORT).show();
                    }
                    notifyLoginResult();
                }
            } catch (Exception e) {
                // A reply without the expected fields fails the login.
                loginResult.setImpResultStatus("onError:");
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                loginResult.setErrorInfo(e.getMessage());
                notifyLoginResult();
            }
        } else {
            // A rejected sid does not notify the listener here. The new Facebook login started
            // below reports through the Facebook callbacks instead.
            if (VERIFY_SID_TAG.equals(tags[0])) {
                //服务器校验sid失败，登出facebook后重新登录
                logout();
                requestReadPermissions();
            } else {
                // A server failure on the login request fails the result with a fixed error text.
                loginResult.setImpResultStatus("onError:");
                loginResult.setErrorInfo("sever fail");
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.FACEBOOK);
                loginResult.setBindUser(false);
                // 登录出错
                if (activity != null && !activity.isFinishing()) {
                    String logStr = activity.getString(R.string.yr_sdk_login_error);
                    Toast.makeText(activity, logStr, Toast.LENGTH_SHORT).show();
                }
                notifyLoginResult();
            }
        }
    }

    /**
     * Nothing is delivered if the activity or the listener is null. The listener gets the shared
     * loginResult object itself, on the UI thread.
     */
    private void notifyLoginResult() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (behaviorListener != null) {
                        behaviorListener.onLogin(loginResult);
                    }
                }
            });

        }
    }
}
