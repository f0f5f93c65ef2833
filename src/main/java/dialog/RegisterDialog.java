/*
 * Quick registration. The back arrow returns to LoginDialog, the terms link opens the contract
 * page in a web dialog, and the main button registers through accountLogin. A successful
 * registration is therefore handled exactly like an account login.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.yr.gamesdk.R;
import com.yr.gamesdk.utils.FloatViewUtil;

import app.net.ApiUrls;

/**
 * 快速注册窗口：注册成功即以新帐号登录
 */
public class RegisterDialog extends BaseDialog {

    public RegisterDialog(Activity activity) {
        super(activity, activity.getString(R.string.yr_sdk_register_titile));
        show(R.id.yr_sdk_iv_title_left);
        showFields(R.string.yr_sdk_login_hint, R.string.yr_sdk_login_pwd_hint);
        show(R.id.ll_user_prot);
        show(R.id.tv_userProt);
        showButton(R.string.yr_sdk_register);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yr_sdk_iv_title_left:
                new LoginDialog(activity);
                break;
            case R.id.tv_userProt:
                FloatViewUtil.showWeb(activity, ApiUrls.CONTRACT_URL);
                break;
            case R.id.yr_sdk_re_system_login:
                // The terms box is checked before the fields, so an unticked box shows only the
                // license toast and sends nothing.
                if (!((CheckBox) dialog.findViewById(R.id.yr_sdk_cb_user_prot)).isChecked()) {
                    toast(R.string.yr_sdk_readlicesse);
                } else if (filled(R.string.yr_sdk_login_input_user_blank, R.string.yr_sdk_login_input_pwd_blank)) {
                    accountLogin(ApiUrls.REGISTER_FAST_URL, text(account), text(password));
                }
                break;
        }
    }
}
