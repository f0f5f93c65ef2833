/*
 * Account center built on BaseDialog's shared layout and titled with the saved user name. It shows
 * change password for account members, binding for guests and switch account for everyone, and
 * routes each click to the matching dialog.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.Member;
import com.yr.gamesdk.manager.YRGameSDKManager;

import storage.MemberStore;
import storage.UserPrefs;

/**
 * 帐户中心：显示当前帐号；帐号可修改密码，游客可绑定帐号；切换帐号
 */
public class AccountCenterDialog extends BaseDialog {

    public AccountCenterDialog(Activity activity) {
        super(activity, UserPrefs.getUserName());
        // The member is found by the saved user name; if none is stored, or its type is neither
        // account nor guest, only switch account appears.
        Member member = MemberStore.getInstance().getMemberByName(UserPrefs.getUserName());
        if (member != null && member.getUserType() == MemberStore.TYPE_ACCOUNT) {
            show(R.id.yr_sdk_login_item_iv_change_pwd);
        } else if (member != null && member.getUserType() == MemberStore.TYPE_GUEST) {
            show(R.id.yr_sdk_ll_binding);
            show(R.id.yr_sdk_re_tourist_account_binding);
        }
        show(R.id.yr_sdk_re_switch_account);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yr_sdk_login_item_iv_change_pwd:
                new ChangePasswordDialog(activity, UserPrefs.getUserName());
                break;
            case R.id.yr_sdk_re_tourist_account_binding:
                new BindAccountDialog(activity);
                break;
            case R.id.yr_sdk_re_switch_account:
                // Logs out before LoginDialog opens; the new dialog's constructor closes this one
                // through BaseDialog.destroy.
                YRGameSDKManager.getInstance().logout();
                new LoginDialog(activity);
                break;
        }
    }
}
