/*
 * Changes the given user's password. The upper field takes the old password and the lower one the
 * new password, and on success the stored member gets the new password.
 */
package dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;

import com.yr.gamesdk.R;

import app.net.ApiUrls;

import storage.MemberStore;

/**
 * 修改密码窗口
 */
public class ChangePasswordDialog extends BaseDialog {
    private static final String CHANGE_PASSWORD = "ChangePassword";
    private final String userName;

    public ChangePasswordDialog(Activity activity, String userName) {
        super(activity, activity.getString(R.string.yr_sdk_chage_password));
        this.userName = userName;
        showFields(R.string.yr_sdk_login_oldpwd_hint, R.string.yr_sdk_login_newpwd_hint);
        // The account field is reused for the old password, so its input is masked like a
        // password.
        account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        showButton(R.string.yr_sdk_chage_password);
    }

    @Override
    public void onClick(View v) {
        // Both fields get the same password-blank message, since both hold passwords here.
        if (filled(R.string.yr_sdk_login_input_pwd_blank, R.string.yr_sdk_login_input_pwd_blank)) {
            // The flags keep only the new password, read at click time, for onSuccess to store;
            // the old password is sent as password and the new one as newPassword.
            post(ApiUrls.CHANGE_PASSWORD_URL, new String[]{CHANGE_PASSWORD, text(password)},
                    "account", userName, "password", text(account), "newPassword", text(password));
        }
    }

    @Override
    protected void onSuccess(String[] flags) {
        MemberStore.getInstance().addMember(userName, flags[1]);
        toast(R.string.yr_sdk_passwordchangesuccess);
        destroy();
    }
}
