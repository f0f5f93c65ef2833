/*
 * Main login window. It fills the fields from the last logged-in member and routes clicks to
 * account login, guest login, Facebook login, registration or a drop-down of saved members.
 * Account and guest answers are finished by BaseDialog.onHttpResult, and registration replaces
 * this dialog with RegisterDialog through BaseDialog's single-dialog rule.
 */
package dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yr.gamesdk.R;
import com.yr.gamesdk.bean.Member;

import app.net.ApiUrls;

import storage.MemberStore;

import java.util.List;

/**
 * 登录窗口：帐号登录、游客登录、Facebook登录，以及注册入口
 */
public class LoginDialog extends BaseDialog {

    public LoginDialog(Activity activity) {
        super(activity, activity.getString(R.string.yr_sdk_login_tile));
        showFields(R.string.yr_sdk_login_hint, R.string.yr_sdk_login_pwd_hint);
        show(R.id.yr_sdk_login_item_iv_more_use);
        showButton(R.string.yr_sdk_login);
        show(R.id.yr_sdk_ll_fb_login);
        show(R.id.yr_sdk_ll_btn_contains);
        show(R.id.yr_sdk_tv_tourist_login);
        show(R.id.yr_sdk_tv_use_register);
        // On a first run there may be no last member, and the fields then stay empty.
        Member member = MemberStore.getInstance().getLastLoginAccount();
        if (member != null) {
            fill(member);
        }
    }

    private void fill(Member member) {
        account.setText(member.getUserName());
        // Fills in the stored password as well, so a saved member can log in with a single tap on
        // the button.
        password.setText(member.getUserPassword());
    }

    @Override
    public void onClick(View v) {
        // Unmatched ids, such as the field rows and the button container that show also made
        // clickable, fall through and do nothing.
        switch (v.getId()) {
            case R.id.yr_sdk_login_item_iv_more_use:
                showMembers(v);
                break;
            case R.id.yr_sdk_re_system_login:
                if (filled(R.string.yr_sdk_login_input_user_blank, R.string.yr_sdk_login_input_pwd_blank)) {
                    // The trimmed text is sent, so leading or trailing spaces in a name or
                    // password are dropped.
                    accountLogin(ApiUrls.LOGIN_URL, text(account), text(password));
                }
                break;
            case R.id.yr_sdk_tv_tourist_login:
                guestLogin();
                break;
            case R.id.yr_sdk_tv_use_register:
                new RegisterDialog(activity);
                break;
            case R.id.yr_sdk_ll_fb_login:
                facebookLogin();
                break;
        }
    }

    /**
     * 下拉显示已保存的帐号：点击一行填入帐号密码，点击删除图标移除该帐号
     */
    private void showMembers(View anchor) {
        // With no saved members, no popup is shown at all.
        List<Member> members = MemberStore.getInstance().getUsableMembers();
        if (members == null || members.isEmpty()) {
            return;
        }
        ListView listView = (ListView) LayoutInflater.from(activity).inflate(R.layout.yr_sdk_float_pwd_listview, null);
        // The width spans the account field plus the arrow that was tapped, e.g. 600 px + 80 px =
        // 680 px, so the list lines up with both.
        final PopupWindow popupWindow = new PopupWindow(listView, account.getWidth() + anchor.getWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(new ArrayAdapter<Member>(activity, R.layout.yr_sdk_use_option_item, members) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one, which is why the text and
                // both listeners are set again each time a row is bound.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(activity).inflate(R.layout.yr_sdk_use_option_item, parent, false);
                final Member member = getItem(position);
                ((TextView) row.findViewById(R.id.option_item_text)).setText(member.getUserName());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the fields and closes the popup, but does not log in; the user
                        // still taps the login button.
                        fill(member);
                        popupWindow.dismiss();
                    }
                });
                row.findViewById(R.id.iv_option_item_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the member from storage and from the adapter, which refreshes
                        // the list; the popup stays open even once the list is empty.
                        MemberStore.getInstance().removeMember(member.getUserName());
                        remove(member);
                    }
                });
                return row;
            }
        });
        // The popup hangs under the account field, not under the arrow that opened it.
        popupWindow.showAsDropDown(account);
    }
}
