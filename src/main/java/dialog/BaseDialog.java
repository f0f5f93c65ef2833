/*
 * Shared base of the SDK dialogs. The constructor closes any open SDK dialog, inflates the common
 * layout and records the new dialog as the open one; subclasses then reveal parts with show, which
 * also routes those parts' clicks to the subclass's onClick. Requests go through post, which adds
 * the app fields and signs the params, and the answer reaches onHttpResult, where flags[0] picks
 * the handling. ACCOUNT and GUEST answers update saved user data and are reported to the game's
 * login listener; any other flag reaches onSuccess, and only when the request succeeded.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.LoginResult;
import com.yr.gamesdk.config.GameSDKConfig;
import com.yr.gamesdk.imp.GameSDKUserBehaviorListener;
import com.yr.gamesdk.manager.YRGameSDKManager;
import com.yr.gamesdk.utils.DialogUtil;
import com.yr.gamesdk.utils.FacebookLoginHelper;
import com.yr.gamesdk.utils.ParamsSigner;

import app.net.ApiUrls;
import app.net.RequestBuilder;
import app.net.ServerResponseChecker;

import http.HttpParams;
import http.HttpResultListener;

import storage.MemberStore;
import storage.UserPrefs;

/**
 * Base of the SDK's dialogs. Each shows the parts it needs of one layout,
 * yr_sdk_activity_dialog_login, whose optional parts start hidden; at most one is open at a time.
 * Account and guest logins end here for every dialog.
 */
public abstract class BaseDialog implements View.OnClickListener, HttpResultListener {
    /**
     * The single open SDK dialog, static so that any dialog or destroy() can close it; it is null
     * when none is open.
     */
    private static Dialog openDialog;

    protected final Activity activity;
    protected final Dialog dialog;
    protected final EditText account;
    protected final EditText password;
    private final View view;

    BaseDialog(Activity activity, CharSequence title) {
        // Closes the previous SDK dialog first, so a new dialog replaces the old one instead of
        // stacking on it; the new one is recorded at the end.
        destroy();
        this.activity = activity;
        // Every subclass shares this layout, and its optional parts stay hidden until show reveals
        // them.
        view = LayoutInflater.from(activity).inflate(R.layout.yr_sdk_activity_dialog_login, null);
        ((TextView) view.findViewById(R.id.yr_sdk_tv_title)).setText(title);
        account = (EditText) view.findViewById(R.id.yr_sdk_login_item_login_ed_use);
        password = (EditText) view.findViewById(R.id.yr_sdk_login_item_login_ed_pwd);
        dialog = DialogUtil.createWidthAdjustedDialog(activity, view);
        openDialog = dialog;
    }

    /**
     * 关闭当前打开的SDK弹窗
     */
    public static void destroy() {
        if (openDialog != null) {
            openDialog.dismiss();
            openDialog = null;
        }
    }

    /**
     * Shows a part of the layout and makes it clickable.
     */
    protected View show(int id) {
        // The id must exist in this layout, or findViewById returns null and setVisibility throws.
        View v = view.findViewById(id);
        v.setVisibility(View.VISIBLE);
        // Every shown part, input rows included, sends its clicks to this dialog's onClick, so
        // subclasses switch on the view id.
        v.setOnClickListener(this);
        return v;
    }

    protected void showFields(int accountHint, int passwordHint) {
        show(R.id.yr_sdk_re_account);
        show(R.id.yr_sdk_login_item_login_ed_pwd);
        account.setHint(accountHint);
        password.setHint(passwordHint);
    }

    /**
     * The dialog's main button, yr_sdk_re_system_login.
     */
    protected void showButton(int text) {
        ((TextView) show(R.id.yr_sdk_re_system_login)).setText(text);
    }

    /**
     * Whether both fields hold text; the first blank one is told to the user.
     */
    protected boolean filled(int accountBlank, int passwordBlank) {
        // Text is trimmed, so a field holding only spaces counts as blank; the account field is
        // checked first, so only one toast appears.
        if (text(account).isEmpty()) {
            toast(accountBlank);
        } else if (text(password).isEmpty()) {
            toast(passwordBlank);
        } else {
            return true;
        }
        return false;
    }

    protected static String text(EditText field) {
        return field.getText().toString().trim();
    }

    protected void toast(int text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the app's fields and the given key/value pairs, signed, to url; the answer comes back
     * to onHttpResult with these flags.
     */
    protected void post(String url, String[] flags, String... keyValues) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("appId", GameSDKConfig.getInstance().getAppId());
        httpParams.put("type", YRGameSDKManager.REQUEST_TYPE);
        httpParams.put("channelId", GameSDKConfig.getInstance().getChannelId());
        httpParams.put("ext", "");
        // keyValues alternate key and value, so ("uid", "7", "account", "a") puts two entries; an
        // odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            httpParams.put(keyValues[i], keyValues[i + 1]);
        }
        // Signing comes after every put, so the signature covers all the fields added above.
        RequestBuilder.create().params(flags).showDialog(activity, false)
                .requestParams(ParamsSigner.sign(httpParams)).postWithListener(url, this);
    }

    protected void accountLogin(String url, String userName, String userPassword) {
        // The flags carry ACCOUNT, the user name and the password; after a successful login
        // onHttpResult reads flags[2] to store the password with the account.
        post(url, new String[]{GameSDKUserBehaviorListener.LoginType.ACCOUNT.name(), userName, userPassword},
                "account", userName, "password", userPassword);
    }

    /**
     * Logs in as the guest of this device's id.
     */
    protected void guestLogin() {
        // Sends the advertising id held in GameSDKConfig as deviceId. The flags hold only GUEST,
        // so nothing after flags[0] is read for a guest.
        post(ApiUrls.GUEST_URL, new String[]{GameSDKUserBehaviorListener.LoginType.GUEST.name()},
                "userType", "1", "deviceId", GameSDKConfig.getInstance().getAdvertisingId());
    }

    protected void facebookLogin() {
        // Closes the open SDK dialog first, since this login goes through neither post nor
        // onHttpResult.
        destroy();
        FacebookLoginHelper.getInstance().login(activity);
        FacebookLoginHelper.getInstance().resumeLogin();
    }

    @Override
    public void onHttpResult(String result, int code, String[] flags, String errMsg) {
        // Computed once for both branches; ServerResponseChecker decides from the body, the HTTP
        // code and the error text.
        boolean success = ServerResponseChecker.isSuccess(result, code, errMsg);
        if (flags[0].equals(GameSDKUserBehaviorListener.LoginType.ACCOUNT.name())
                || flags[0].equals(GameSDKUserBehaviorListener.LoginType.GUEST.name())) {
            LoginResult loginResult = new LoginResult();
            // valueOf cannot fail here, because flags[0] has just been matched against ACCOUNT or
            // GUEST.
            loginResult.setLoginType(GameSDKUserBehaviorListener.LoginType.valueOf(flags[0]));
            if (success) {
                JSONObject answer = JSON.parseObject(result);
                String userName = answer.getString("account");
                UserPrefs.setUserName(userName);
                UserPrefs.setUserId(answer.getString("uid"));
                UserPrefs.setUserSid(answer.getString("sid"));
                // Accounts are stored with the password from flags[2]; guests are saved as
                // TYPE_GUEST without a password.
                if (loginResult.getLoginType() == GameSDKUserBehaviorListener.LoginType.ACCOUNT) {
                    MemberStore.getInstance().addMember(userName, flags[2]);
                } else {
                    MemberStore.getInstance().saveMember(userName, "", MemberStore.TYPE_GUEST, false);
                }
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_SUCCEED);
                loginResult.setImpResultStatus("onSuccess");
                loginResult.setAccounts(userName);
                loginResult.setUserSID(answer.getString("sid"));
                toast(R.string.yr_sdk_loginsuccess);
                // The dialog closes only on success, so after a failure the user can edit the
                // fields and try again.
                destroy();
            } else {
                loginResult.setLoginStatus(GameSDKUserBehaviorListener.Status.LOGIN_TYPE_FAIRLY);
                loginResult.setImpResultStatus("onError:");
                // With no body the transport error text is reported; otherwise the server's msg
                // field is used, which needs the body to be JSON.
                loginResult.setErrorInfo(result == null ? errMsg : JSON.parseObject(result).getString("msg"));
            }
            // The listener is called for success and failure alike, after the saves above, so the
            // game already sees the saved user data when it learns of a success.
            YRGameSDKManager.getInstance().getSdkUserBehaviorListener().onLogin(loginResult);
        } else if (success) {
            // Subclasses see only successes; a failed request that is not a login calls nothing
            // here.
            onSuccess(flags);
        }
    }

    /**
     * A request other than a login succeeded.
     */
    protected void onSuccess(String[] flags) {
    }
}
