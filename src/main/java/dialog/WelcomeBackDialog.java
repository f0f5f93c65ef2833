/*
 * Greets the returning member and, after a short delay, logs them in the way their stored type
 * calls for. A click on switch account cancels the pending login and opens LoginDialog.
 */
package dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.Member;

import app.net.ApiUrls;

import storage.MemberStore;

/**
 * 欢迎回来窗口：稍候自动登录上次登录的帐号，可切换帐号
 */
public class WelcomeBackDialog extends BaseDialog {
    /**
     * The delay is in milliseconds, so the user has 2 seconds to switch accounts.
     */
    private static final long AUTO_LOGIN_DELAY = 2000;

    private final Member member;
    /**
     * The Handler is created on the constructing thread, which needs a Looper; the UI thread has
     * one.
     */
    private final Handler handler = new Handler();
    private final Runnable autoLogin = new Runnable() {
        @Override
        public void run() {
            // Skips the login if the dialog was closed in the meantime, e.g. by another SDK dialog
            // replacing it through destroy.
            if (!dialog.isShowing()) {
                return;
            }
            // Guests and third-party members use their own login paths; any other type logs in
            // with the stored name and password.
            switch (member.getUserType()) {
                case MemberStore.TYPE_GUEST:
                    guestLogin();
                    break;
                case MemberStore.TYPE_THIRD_PARTY:
                    facebookLogin();
                    break;
                default:
                    accountLogin(ApiUrls.LOGIN_URL, member.getUserName(), member.getUserPassword());
            }
        }
    };

    public WelcomeBackDialog(Activity activity, Member member) {
        super(activity, activity.getString(R.string.yr_sdk_welcome_titile, member.getUserName()));
        this.member = member;
        show(R.id.yr_sdk_re_switch_account);
        handler.postDelayed(autoLogin, AUTO_LOGIN_DELAY);
    }

    @Override
    public void onClick(View v) {
        // Removes the pending login before LoginDialog opens, so it cannot fire afterwards.
        handler.removeCallbacks(autoLogin);
        new LoginDialog(activity);
    }
}
