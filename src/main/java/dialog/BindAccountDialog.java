/*
 * Turns the current guest into an account. It posts the saved uid with the new account name and
 * password, and on success stores that pair and makes it the saved user name.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.yr.gamesdk.R;

import app.net.ApiUrls;

import storage.MemberStore;
import storage.UserPrefs;

/**
 * 游客绑定窗口：把当前游客变成帐号
 */
public class BindAccountDialog extends BaseDialog {
    /**
     * Used as flags[0]; since it is neither ACCOUNT nor GUEST, the answer goes to onSuccess
     * instead of the login path.
     */
    private static final String BIND_GUEST = "BindGuest";

    public BindAccountDialog(Activity activity) {
        super(activity, activity.getString(R.string.yr_sdk_bind_titile));
        showFields(R.string.yr_sdk_login_hint, R.string.yr_sdk_login_pwd_hint);
        showButton(R.string.yr_sdk_account_bind);
    }

    @Override
    public void onClick(View v) {
        if (filled(R.string.yr_sdk_login_input_user_blank, R.string.yr_sdk_login_input_pwd_blank)) {
            post(ApiUrls.BIND_GUEST_URL, new String[]{BIND_GUEST, text(account), text(password)},
                    "uid", UserPrefs.getUserId(), "account", text(account), "password", text(password));
        }
    }

    @Override
    protected void onSuccess(String[] flags) {
        // flags[1] and flags[2] are the name and password read when the button was clicked, so
        // later edits to the fields do not change what is stored.
        MemberStore.getInstance().addMember(flags[1], flags[2]);
        UserPrefs.setUserName(flags[1]);
        toast(R.string.yr_sdk_accountbindsuccess);
        destroy();
    }
}
